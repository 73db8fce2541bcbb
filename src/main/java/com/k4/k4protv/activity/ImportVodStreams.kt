/*
 * Clears the user's stored movies and inserts the given stream entries. It reports success through
 * the shared reference, then marks the movie import as downloaded.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.callback.VodStreamsCallback
import com.k4.k4protv.utils.AppConst
import kotlin.jvm.internal.Ref

internal suspend fun ImportDataActivity.importVodStreams(
    vodStreamsCallbacksList: List<VodStreamsCallback>,
    vodStreamsSavedToDB: Ref.ObjectRef<Boolean>
) {
        liveStreamDBHandlerActivity?.makeEmptyVODStreams(userID, loginType)
        setEmptyMovies(false)
        try {
            vodStreamsSavedToDB.element =
                liveStreamDBHandlerActivity?.addAllAvailableMovies(vodStreamsCallbacksList)!!
        } catch (e: Exception) {
            // A missing handler or a failed insert counts as not saved
            vodStreamsSavedToDB.element = false
        }
        // This runs even after a failed insert, so the status reads downloaded either way.
        liveStreamDBHandlerActivity?.updateImportStatus(
            "movies",
            AppConst.DOWNLOADED_STATUS
        )
}
