package com.k4.k4protv.model

/**
 * One live channel or movie row of the local database (LiveStreamDBHandler).
 */
class LiveStreamsDBModel {
    var num: String? = null
    var name: String? = null
    // "live" or "movie"
    var streamType: String? = null
    var streamId: String? = null
    var streamIcon: String? = null
    var categoryId: String? = null
    var tmdbID: String? = null
    var ratingFromTen: String? = null
    var genre: String? = null
    // The misspellings are the names the callers use.
    var contaiinerExtension: String? = null
    /**
     * This is a Long, while RecentMoviesInfoModel and SearchMoviesSeriesModelClass hold their
     * durations as text.
     */
    var movieDuraton: Long? = null
    var url: String? = null
    var links: String? = null
    var adult: String? = null

    // Callers write `adult` and read `isAdult`: both are the same value.
    val isAdult: String?
        get() = adult
}
