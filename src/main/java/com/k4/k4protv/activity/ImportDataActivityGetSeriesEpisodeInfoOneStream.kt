/*
 * Builds the same kind of "series" record as getSeriesEpisodeInfo, but from the OneStream copies
 * of the current series fields. It also sets the TMDB ID and episode runtime, leaves url unset,
 * and saves the record through the OneStream insert.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.model.RecentMoviesInfoModel

suspend fun ImportDataActivity.getSeriesEpisodeInfoOneStream() {
    val recentMoviesInfoModel = RecentMoviesInfoModel()

    recentMoviesInfoModel.name = currentSeriesInfoNameOneStream
    recentMoviesInfoModel.director = currentSeriesInfoDirectorOneStream
    recentMoviesInfoModel.backdropPath = currentSeriesInfoBackdropOneStream
    recentMoviesInfoModel.cast = currentSeriesInfoCastOneStream
    recentMoviesInfoModel.streamID = currentSeriesInfoSeriesIDOneStream
    recentMoviesInfoModel.description = currentSeriesInfoPlotOneStream
    recentMoviesInfoModel.genre = currentSeriesInfoGenreOneStream
    recentMoviesInfoModel.categoryID = currentSeriesInfoCategoryIDOneStream
    recentMoviesInfoModel.releaseDate = currentSeriesReleaseDateOneStream
    recentMoviesInfoModel.rating = currentSeriesInfoRatingOneStream
    recentMoviesInfoModel.type = "series"
    // seasonsArray is shared with the non-OneStream path, so the count reflects whatever that list
    // holds when this is called.
    recentMoviesInfoModel.seasons = seasonsArray.size
    recentMoviesInfoModel.cover = currentSeriesInfoCoverOneStream
    recentMoviesInfoModel.youtubeTrailer = currentSeriesInfoTrailerOneStream
    recentMoviesInfoModel.lastModified = currentSeriesInfoLastModifiedOneStream
    recentMoviesInfoModel.tmdbID = currentSeriesInfoTmdbIDOneStream
    // The episode runtime is stored as the record's duration.
    recentMoviesInfoModel.duration = currentSeriesInfoEpisodeRuntimeOneStream
    recentMoviesInfoModel.num = currentSeriesNumOneStream

    // A null handler skips the insert.
    liveStreamDBHandlerActivity?.addToRecentMoviesSeriesInfoTableOneStream(recentMoviesInfoModel)
}
