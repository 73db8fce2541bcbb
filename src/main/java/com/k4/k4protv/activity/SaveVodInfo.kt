/*
 * Builds a recent-movie record from the activity's current-movie fields and the detail values
 * passed in by reference. It then writes the record through the database handler to either the
 * OneStream table or the regular one, chosen by the current app type. Each reference element is
 * cast to String?, so null passes through but a non-string value throws ClassCastException.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.model.RecentMoviesInfoModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import kotlin.jvm.internal.Ref

/**
 * Saves movie information to the local database.
 */
internal suspend fun ImportDataActivity.saveVodInfo(
    movieDirector: Ref.ObjectRef<Any?>,
    backdropPathFinal:  Ref.ObjectRef<Any?>,
    cast:  Ref.ObjectRef<Any?>,
    description:  Ref.ObjectRef<Any?>,
    genre:  Ref.ObjectRef<Any?>,
    releaseDate:  Ref.ObjectRef<Any?>,
    youtubeTrailer:  Ref.ObjectRef<Any?>,
    rating: Ref.ObjectRef<Any?>,
    finalDuration:  Ref.ObjectRef<Any?>,
    duration:  Ref.LongRef,
    videoQualityName:  Ref.ObjectRef<Any?>,
    channelLayout: Ref.ObjectRef<Any?>
) {
        val recentMoviesInfoModel = RecentMoviesInfoModel()
        // The current-movie fields must be set on the activity before this call, because they are
        // copied as they stand.
        recentMoviesInfoModel.name = currentMovieInfoName
        recentMoviesInfoModel.director = movieDirector.element as String?
        recentMoviesInfoModel.backdropPath = backdropPathFinal.element as String?
        recentMoviesInfoModel.cast = cast.element as String?
        recentMoviesInfoModel.streamID = currentMovieInfoStreamID.toString()
        recentMoviesInfoModel.description = description.element as String?
        recentMoviesInfoModel.genre = genre.element as String?
        recentMoviesInfoModel.categoryID = currentMovieInfoCategoryID
        // In this group, lastModified takes the LongRef named duration as text (for example, 5400
        // becomes "5400"), while the duration field receives finalDuration.
        recentMoviesInfoModel.releaseDate = releaseDate.element as String?
        recentMoviesInfoModel.youtubeTrailer = youtubeTrailer.element as String?
        recentMoviesInfoModel.rating = rating.element as String?
        recentMoviesInfoModel.duration = finalDuration.element as String?
        recentMoviesInfoModel.lastModified = duration.element.toString()
        recentMoviesInfoModel.containerExtension = currentMovieContainerExtension
        // This fixed tag is the same "movies" key the VOD imports use for their status.
        recentMoviesInfoModel.type = "movies"
        recentMoviesInfoModel.videoQualityName = videoQualityName.element as String?
        recentMoviesInfoModel.audioQualityName = channelLayout.element as String?
        recentMoviesInfoModel.cover = currentMovieCover
        recentMoviesInfoModel.url = currentMovieURL
        recentMoviesInfoModel.num = currentMovieNum
        // A 1-Stream login's rows go to its own table, where the dashboard reads them.
        if (Common.getCurrentAPPType(this).contains(AppConst.TYPE_ONESTREAM_API)) {
            liveStreamDBHandlerActivity?.addToRecentMoviesSeriesInfoTableOneStream(recentMoviesInfoModel)
        } else {
            // With a null handler the safe call skips the write, so nothing is saved and no error
            // is raised.
            liveStreamDBHandlerActivity?.addToRecentMoviesSeriesInfoTable(recentMoviesInfoModel)
        }
}
