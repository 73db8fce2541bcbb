package com.k4.k4protv.model

/**
 * One search result: a live channel, a movie or a series (LiveStreamDBHandler's search queries),
 * as MasterSearchAdapter shows and opens it.
 */
class SearchMoviesSeriesModelClass {
    var name: String? = null
    var cover: String? = null
    // The stream id of a channel or movie, the series id of a series
    var streamID: String? = null
    var categoryID: String? = null
    // "live", "movie" or "series" (the stream type stored with the row)
    var type: String? = null
    var rating: String? = null
    var containerExtension: String? = null
    var num: String? = null
    var url: String? = null
    var duration: String? = null
    var tmdbID: String? = null
    /**
     * This model has a plain isAdult field with no adult counterpart, so set isAdult directly.
     */
    var isAdult: String? = null
    var genre: String? = null
    var description: String? = null
    var cast: String? = null
    var director: String? = null
    var releaseDate: String? = null
    var lastModified: String? = null
    var youtubeTrailer: String? = null
    var backdropPath: String? = null
    var epgChannelID: String? = null
    /**
     * The two playable links of a channel; either may be null.
     */
    var m3u8Link: String? = null
    var tsLink: String? = null
}
