package com.k4.k4protv.callback

/** One season of a series, as parsed from the panel's series info. */
class SeasonsDetailCallback {
    var airDate: String? = null
    var name: String? = null
    var overview: String? = null
    var cover: String? = null
    var coverBig: String? = null
    /**
     * Nullable Ints, so an unset value is null rather than 0.
     */
    var episodeCount: Int? = null
    var id: Int? = null
    var seasonNumber: Int? = null
}
