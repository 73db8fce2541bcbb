/*
 * Calls makeEmptyLiveStreams and clears isEmptyLive, adds the streams through the handler and
 * writes the outcome into savedToDb, then marks the live import downloaded.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.callback.LiveStreamsCallback
import com.k4.k4protv.utils.AppConst
import kotlin.jvm.internal.Ref

internal fun ImportDataActivity.loadLiveStreams(
    liveStreamsCallbacks: List<LiveStreamsCallback>,
    savedToDb: Ref.ObjectRef<Boolean>
) {
    liveStreamDBHandlerActivity?.makeEmptyLiveStreams(userID, loginType)
    isEmptyLive = false
    try {
        // A missing handler throws here and is recorded as not saved
        savedToDb.element = liveStreamDBHandlerActivity?.addAllAvailableChannel(liveStreamsCallbacks)!!
    } catch (e: Exception) {
        // An exception from adding leaves savedToDb false, yet the status update below still runs.
        savedToDb.element = false
    }
    liveStreamDBHandlerActivity?.updateImportStatus("live", AppConst.DOWNLOADED_STATUS)
}
