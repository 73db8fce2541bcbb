/*
 * Replaces the stored series streams for the user and login type and reports success through a
 * shared boolean holder. The series import is then marked downloaded whatever the outcome.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.callback.GetSeriesStreamCallback
import com.k4.k4protv.utils.AppConst
import kotlin.jvm.internal.Ref

suspend fun ImportDataActivity.getSeriesStreams(callbackList: List<GetSeriesStreamCallback?>?, seriesStreamsSavedToDB: Ref.ObjectRef<Boolean>) {
    liveStreamDBHandlerActivity?.makeEmptySeriesStreams(userID, loginType)
    try {
        isEmptySeries = false
        // The cast to ArrayList throws for a null or other list type, and the catch then reports
        // false.
        val isAdded = liveStreamDBHandlerActivity?.addAllSeriesStreams(callbackList as ArrayList<GetSeriesStreamCallback>)
        // A null result (no handler) throws here too, so it also ends as false.
        if (isAdded!!) {
            seriesStreamsSavedToDB.element = true
        } else {
            seriesStreamsSavedToDB.element = false
        }
    } catch (e: Exception) {

        seriesStreamsSavedToDB.element = false

    }

    liveStreamDBHandlerActivity?.updateImportStatus("series", AppConst.DOWNLOADED_STATUS)
}
