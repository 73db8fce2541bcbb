/*
 * Copies the activity's current series info fields into a new recent-movies record typed "series"
 * and saves it to the handler's recent-movies series table. Nothing is written when the handler is
 * null.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.model.RecentMoviesInfoModel

suspend fun ImportDataActivity.getSeriesEpisodeInfo() {
    val recentMoviesInfoModel = RecentMoviesInfoModel()

    recentMoviesInfoModel.name = currentSeriesInfoName
    recentMoviesInfoModel.director = currentSeriesInfoDirector
    recentMoviesInfoModel.backdropPath = currentSeriesInfoBackdrop
    recentMoviesInfoModel.cast = currentSeriesInfoCast
    recentMoviesInfoModel.streamID = currentSeriesInfoSeriesID
    recentMoviesInfoModel.description = currentSeriesInfoPlot
    recentMoviesInfoModel.genre = currentSeriesInfoGenre
    recentMoviesInfoModel.categoryID = currentSeriesInfoCategoryID
    recentMoviesInfoModel.releaseDate = currentSeriesReleaseDate
    recentMoviesInfoModel.rating = currentSeriesInfoRating
    recentMoviesInfoModel.type = "series"
    recentMoviesInfoModel.url = currentMovieURL
    // The season count is whatever seasonsArray holds at call time, so that list must be filled
    // before this runs.
    recentMoviesInfoModel.seasons = seasonsArray.size
    recentMoviesInfoModel.cover = currentSeriesInfoCover
    recentMoviesInfoModel.youtubeTrailer = currentSeriesInfoTrailer
    recentMoviesInfoModel.lastModified = currentSeriesInfoLastModified

    // num comes from currentSeriesNum.
    recentMoviesInfoModel.num = currentSeriesNum


    liveStreamDBHandlerActivity?.addToRecentMoviesSeriesInfoTable(recentMoviesInfoModel)
}
