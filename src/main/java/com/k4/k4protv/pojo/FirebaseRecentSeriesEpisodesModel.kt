package com.k4.k4protv.pojo

/** One watched episode of a series, from the recents tree (times in seconds). */
class FirebaseRecentSeriesEpisodesModel {
    var seriesID: String? = null
    var episodeID: String? = null
    var episodeName: String? = null
    var episodeThumbnail: String? = null
    /**
     * The season is text here but an Int in ContinueWatchingMoviesSeriesClass.
     */
    var seasonNum: String? = null
    // "true" for the episode watched last in its series
    var isLastWatched: String? = null
    var episodeElapsedTime: Long? = null
    var episodeTotalDuration: Long? = null
}
