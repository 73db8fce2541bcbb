/*
 * Runs the handler's empty and delete calls for userID, covering live, VOD and series data, EPG,
 * passwords, import status and recent items, then calls deleteUserAPI on multiUserDBHandler.
 */
package com.k4.k4protv.activity

import android.content.Context
import com.k4.k4protv.utils.Common

internal fun ImportDataActivity.clearUserDataForNoContent(context: Context) = try {
    // The app type scopes the EPG, password and import-status deletions, and a null value throws
    // before any deletion.
    val appType = Common.getCurrentAPPType(context)!!
    liveStreamDBHandlerActivity?.makeEmptyLiveCategory(userID, loginType)
    liveStreamDBHandlerActivity?.makeEmptyLiveStreams(userID, loginType)
    liveStreamDBHandlerActivity?.makeEmptyMovieCategory(userID, loginType)
    liveStreamDBHandlerActivity?.makeEmptyVODStreams(userID, loginType)
    liveStreamDBHandlerActivity?.makeEmptySeriesCategories(userID, loginType)
    liveStreamDBHandlerActivity?.makeEmptySeriesStreams(userID, loginType)
    liveStreamDBHandlerActivity?.makeEmptyEPGWithUserID(userID, appType)
    liveStreamDBHandlerActivity?.deleteAllEPGSources(userID, appType)
    liveStreamDBHandlerActivity?.deleteFromParentalPasswordSkipStatus(userID)
    liveStreamDBHandlerActivity?.deleteDataForUser(userID)
    liveStreamDBHandlerActivity?.deletePasswordDataForUser(userID, appType)
    liveStreamDBHandlerActivity?.deleteImportStatusForUser(userID, appType)
    liveStreamDBHandlerActivity?.deleteFromRecentMoviesSeriesInfoTable(userID)
    liveStreamDBHandlerActivity?.deleteFromRecentMoviesSeriesInfoTableOneStream(userID)
    Common.multiUserDBHandler?.deleteUserAPI(userID)
} catch (e: Exception) {
    // A failure partway through leaves the earlier deletions done and skips the rest, and the
    // function still returns Unit.
    Unit
}
