/*
 * Plain mutable holder for one episode, with each field a var set after construction. Every field
 * but the watched percentage is nullable, durations and rating are kept as text, and season and
 * episode numbers are nullable Ints.
 */
package com.k4.k4protv.callback

/** One episode of a series, as parsed from the panel's series info. */
class GetEpisdoeDetailsCallback {
    var id: String? = null
    var title: String? = null
    var image: String? = null
    var directSource: String? = null
    var added: String? = null
    var links: String? = null
    var customSid: String? = null
    var containerExtension: String? = null
    var categoryId: String? = null
    var movieImage: String? = null
    var width: String? = null
    var audioChannel: String? = null
    var rating: String? = null
    var duration: String? = null
    var duration_sec: String? = null
    var desc: String? = null
    var seriesId: String? = null
    var mainSeriesImg: String? = null
    var series_num: String? = null
    var series_name: String? = null
    var elapsed_time: String? = null
    var seasonNumber: Int? = null
    var episodeNumber: Int? = null
    /**
     * Non-null and starts at 0, so an episode never given a value reads as 0 rather than null.
     */
    var episode_watched_percentage: Int = 0
}
