package com.k4.k4protv.model

/** A movie or series episode on the "continue watching" list (times in seconds). */
class ContinueWatchingMoviesSeriesClass {
    // "movie"/"movies"/"vod" for a movie, "series" for an episode
    var streamType: String? = null
    var streamID: String? = null
    var seriesID: String? = null
    // the episode's id
    var id: String? = null
    var num: String? = null
    var name: String? = null
    var seriesName: String? = null
    var categoryID: String? = null
    var tmdbID: String? = null
    var genre: String? = null
    var url: String? = null
    var rating: String? = null
    var containerExtension: String? = null
    var streamIcon: String? = null
    var mainSeriesImage: String? = null
    var seriesCover: String? = null
    var movieImage: String? = null
    var episodeNumber: String? = null
    /**
     * This is an Int here, while FirebaseRecentSeriesEpisodesModel keeps the season as text, so
     * convert when copying between them.
     */
    var seasonNumber: Int? = null
    /**
     * Movie progress is held as Long seconds. The series times below are text and need parsing
     * before any arithmetic.
     */
    var movieElapsedTime: Long? = null
    var movieDuration: Long? = null
    var seriesElapsedTime: String? = null
    var seriesDurationSec: String? = null
    var timestamp: Long? = null
    // "true"/"false"
    var showInContinueWatchingList: String? = null
    var recentlyWatchedStatus: String? = null
    var adult: String? = null
    // Callers write `adult` and read `isAdult`: both are the same value.
    val isAdult: String?
        get() = adult
}
