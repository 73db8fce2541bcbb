package com.k4.k4protv.model

/**
 * One movie or series of the "recently added" posters, with the details the dashboard shows.
 */
class RecentMoviesInfoModel {
    var name: String? = null
    var director: String? = null
    var backdropPath: String? = null
    var cast: String? = null
    var streamID: String? = null
    var description: String? = null
    var genre: String? = null
    var categoryID: String? = null
    var releaseDate: String? = null
    var rating: String? = null
    // "movies"/"movie"/"vod" for a movie, anything else ("series") for a series
    var type: String? = null
    var url: String? = null
    var seasons: Int? = null
    var cover: String? = null
    var youtubeTrailer: String? = null
    var lastModified: String? = null
    /**
     * This is an Int here but text in the database models, so convert it when copying.
     */
    var num: Int? = null
    var tmdbID: String? = null
    var duration: String? = null
    var containerExtension: String? = null
    var videoQualityName: String? = null
    var audioQualityName: String? = null
    /**
     * Kept as text, as in the other models, not as a Boolean.
     */
    var adult: String? = null
}
