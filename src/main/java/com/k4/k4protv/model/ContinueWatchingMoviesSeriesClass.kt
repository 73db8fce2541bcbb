package com.k4.k4protv.model

/** A movie or series on the "continue watching" list. */
class ContinueWatchingMoviesSeriesClass {
    var streamType: String? = null
    // "true" when a series entry is shown on the list
    var showInContinueWatchingList: String? = null
}
