package com.k4.k4protv.fragment

import com.k4.k4protv.model.ContinueWatchingMoviesSeriesClass
import com.k4.k4protv.pojo.FirebaseRecentSeriesEpisodesModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common

/**
 * Maps the recents tree's series (HomeFragmentRecentSeriesLoader parsed it: per series, its
 * episodes' fields, its "timestamp" and its "showInContinueWatchingList") to continue-watching
 * entries, with the series' name, poster, category and rating from the local database. The
 * episodes also replace AppConst.seriesRecentList.
 *
 * An episode node (key: the episode id) holds "name", "thumbnail", "season", "timeline" and
 * "duration" (seconds), "container_extension" and "lastWatched" ("true" for the series' last one).
 */
fun loadRecentSeriesEpisodes(
    recentSeriesEpisodesClassMap: MutableMap<String, Any>,
    recentSeriesEpisodesModelList: MutableList<FirebaseRecentSeriesEpisodesModel>,
    fragment: HomeFragment,
    recentEpisodesOrderMap: MutableMap<String, Any>,
    recentSeries: MutableMap<String, Any>,
    continueWatchingMoviesSeriesClassList: MutableList<ContinueWatchingMoviesSeriesClass>
) {
    // The local database is asked once per series. A null result leaves seriesName, categoryID,
    // rating and num null, and the image then comes only from the episode's thumbnail.
    for ((seriesID, episodes) in recentSeriesEpisodesClassMap) {
        val seriesFromDB = fragment.liveStreamDBHandlerFragment?.getSeriesStreamsWithSeriesId(seriesID)
        // Each series value must be a map of episode ID to field map. Anything else throws
        // ClassCastException here, before seriesRecentList is touched.
        for ((episodeID, fields) in episodes as Map<*, *>) {
            val episode = fields as Map<*, *>
            val model = FirebaseRecentSeriesEpisodesModel().apply {
                this.seriesID = seriesID
                this.episodeID = episodeID.toString()
                episodeName = episode["name"]?.toString()
                episodeThumbnail = episode["thumbnail"]?.toString()
                seasonNum = episode["season"]?.toString()
                isLastWatched = episode["lastWatched"]?.toString()
                // A timeline or duration that isn't a number (a string, say) comes out null rather
                // than throwing.
                episodeElapsedTime = (episode["timeline"] as? Number)?.toLong()
                episodeTotalDuration = (episode["duration"] as? Number)?.toLong()
            }
            recentSeriesEpisodesModelList.add(model)
            continueWatchingMoviesSeriesClassList.add(ContinueWatchingMoviesSeriesClass().apply {
                streamType = "series"
                this.seriesID = seriesID
                id = model.episodeID
                episodeNumber = model.episodeID
                name = model.episodeName
                seriesName = seriesFromDB?.name
                // An empty thumbnail counts as missing, so the series cover is used instead.
                mainSeriesImage = if (model.episodeThumbnail.isNullOrEmpty()) seriesFromDB?.cover else model.episodeThumbnail
                seasonNumber = Common.parseIntZero(model.seasonNum)
                movieElapsedTime = model.episodeElapsedTime
                movieDuration = model.episodeTotalDuration
                containerExtension = episode["container_extension"]?.toString()
                categoryID = seriesFromDB?.categoryId
                rating = seriesFromDB?.rating
                num = seriesFromDB?.num
                recentlyWatchedStatus = model.isLastWatched
                // The visibility flag and the timestamp belong to the series, so all its episodes
                // carry the same ones.
                showInContinueWatchingList = recentSeries[seriesID]?.toString()
                timestamp = (recentEpisodesOrderMap[seriesID] as? Number)?.toLong()
            })
        }
    }
    // The list passed in is appended to, never cleared here, so anything it already held also ends
    // up in seriesRecentList.
    AppConst.seriesRecentList.clear()
    AppConst.seriesRecentList.addAll(recentSeriesEpisodesModelList)
}
