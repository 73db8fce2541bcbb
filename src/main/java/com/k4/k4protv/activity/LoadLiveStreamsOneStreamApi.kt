/*
 * Follows the plain live-stream load for a OneStream response, where the try expression yields the
 * add result or false for savedToDb.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.callback.LiveStreamsCallbackOneStreamAPI
import com.k4.k4protv.utils.AppConst
import kotlin.jvm.internal.Ref

internal fun ImportDataActivity.loadLiveStreamsOneStreamApi(
    response: LiveStreamsCallbackOneStreamAPI,
    savedToDb: Ref.BooleanRef
) {
    liveStreamDBHandlerActivity?.makeEmptyLiveStreams(userID, loginType)
    isEmptyLive = false
    savedToDb.element =
        try {
            liveStreamDBHandlerActivity?.addAllAvailableChannelOneStreamAPI(response.liveStreamsList)!!
        } catch (e: Exception) {
            false
        }
    // Runs whether saving succeeded or not, so the live import is marked downloaded either way.
    liveStreamDBHandlerActivity?.updateImportStatus("live", AppConst.DOWNLOADED_STATUS)
}
