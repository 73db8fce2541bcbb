package com.k4.k4protv.model

/**
 * One series row of the local database (LiveStreamDBHandler).
 */
class SeriesDBModel {
    var num: String? = null
    var name: String? = null
    /**
     * Both ids exist here. SearchMoviesSeriesModelClass puts the series id of a series in its
     * streamID.
     */
    var streamID: String? = null
    var seriesID: String? = null
    // "series"
    var streamType: String? = null
    var cover: String? = null
    var plot: String? = null
    var cast: String? = null
    var director: String? = null
    var genre: String? = null
    var releaseDate: String? = null
    var last_modified: String? = null
    var rating: String? = null
    var categoryId: String? = null
    var youTubeTrailer: String? = null
    // The first backdrop image URL
    var backdrop: String? = null
}
