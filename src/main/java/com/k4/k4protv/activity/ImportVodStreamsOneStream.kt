/*
 * Clears the user's stored movies and inserts the movie list carried by the OneStream callback. It
 * reports success through the shared reference, then marks the movie import as downloaded.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.callback.VodStreamsCallbackOneStream
import com.k4.k4protv.utils.AppConst
import kotlin.jvm.internal.Ref

internal suspend fun ImportDataActivity.importVodStreamsOneStream(
    vodStreamsSavedToDB: Ref.ObjectRef<Boolean>,
    vodStreamsCallbacks: VodStreamsCallbackOneStream
) {
        liveStreamDBHandlerActivity?.makeEmptyVODStreams(userID, loginType)
        setEmptyMovies(false)
        try {
            vodStreamsSavedToDB.element =
                liveStreamDBHandlerActivity?.addAllAvailableMoviesOneStreamAPI(vodStreamsCallbacks.vodStreamsList)!!
        } catch (e: Exception) {
            // A missing handler or a failed insert counts as not saved
            vodStreamsSavedToDB.element = false
        }
        // This runs even after a failed insert, so the status reads downloaded regardless.
        liveStreamDBHandlerActivity?.updateImportStatus(
            "movies",
            AppConst.DOWNLOADED_STATUS
        )
}
