/*
 * OneStream counterpart of getSeriesStreams: it clears the series streams, stores the callback's
 * list and writes the outcome into the shared holder. Series is then marked downloaded even if
 * saving failed.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.callback.GetSeriesStreamCallbackOneStream
import com.k4.k4protv.utils.AppConst
import kotlin.jvm.internal.Ref

suspend fun ImportDataActivity.getSeriesStreamsOneStreamAPI(seriesStreamsSavedToDB: Ref.ObjectRef<Boolean>, callback: GetSeriesStreamCallbackOneStream) {
    liveStreamDBHandlerActivity?.makeEmptySeriesStreams(userID, loginType)

    try {
        isEmptySeries = false
        // A null handler makes !! throw, which sets false.
        seriesStreamsSavedToDB.element =
            liveStreamDBHandlerActivity?.addAllSeriesStreamsOneStreamAPI(callback.getSeriesStreamsList())!!
    } catch (e: Exception) {
        seriesStreamsSavedToDB.element = false
    }

    liveStreamDBHandlerActivity?.updateImportStatus("series", AppConst.DOWNLOADED_STATUS)
}
