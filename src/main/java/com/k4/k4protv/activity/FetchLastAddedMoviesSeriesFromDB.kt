/*
 * Builds the dashboard's "recently added" data from the local database's last-added movies and
 * series, and refills the poster lists shared through AppConst. The two query results pass through
 * the trimming helpers. Each remaining row is then mapped into a RecentMoviesInfoModel, in a
 * richer or simpler shape depending on whether the app type is OneStream. The results are appended
 * to recentMoviesInfoModelList and pushed once to the view model. Afterwards a poster list is read
 * from the handler and split by type into the shared movie and series lists. Those splits then
 * refill homeFragmentPosterList with up to three of each.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.model.RecentMoviesInfoModel
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import java.util.ArrayList

internal fun DashboardTVActivity.fetchLastAddedMoviesSeriesFromDB() {
        // Both queries use the last-added category and the non-null assertion, so a missing DB handler
        // throws here instead of yielding an empty list.
        val allLiveStreamDBModel: ArrayList<LiveStreamsDBModel> = liveStreamDBHandlerActivity?.getAllLiveStreasWithCategoryId(LiveStreamDBHandler.CATEGORY_ID_LAST_ADDED, "movie", false)!!
        val allSeriesStreamModel: ArrayList<SeriesDBModel> = liveStreamDBHandlerActivity?.getAllSeriesStreamsWithCategoryId(LiveStreamDBHandler.CATEGORY_ID_LAST_ADDED, false)!!

        // Both lists go through the helpers before mapping. The getFirst15 results are nullable,
        // and the null checks below treat null like an empty list, so nothing is added.
        removeFirst6Movies(allLiveStreamDBModel)
        removeFirst6Series(allSeriesStreamModel)
        val first15Movies: ArrayList<LiveStreamsDBModel>? = getFirst15Movies(allLiveStreamDBModel)
        val first15Series: ArrayList<SeriesDBModel>? = getFirst15Series(allSeriesStreamModel)

        // Movies and series each have their own try, so an exception while mapping movies ends
        // that loop with the items already added kept, and the series block still runs. A null
        // context also throws inside this try and is silently swallowed.
        try {
            // The OneStream branch copies the row's own streamType, tmdbID, adult flag, genre and
            // links. The other branch maps fewer fields and sets a fixed type.
            if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_ONESTREAM_API)) {
                if (first15Movies != null && !first15Movies.isEmpty()) {
                    for (i in first15Movies.indices) {
                        val recentMoviesInfoModel = RecentMoviesInfoModel()
                        recentMoviesInfoModel.num = Common.parseIntZero(first15Movies[i].num)
                        recentMoviesInfoModel.name = first15Movies[i].name
                        recentMoviesInfoModel.type = first15Movies[i].streamType
                        recentMoviesInfoModel.streamID = first15Movies[i].streamId
                        recentMoviesInfoModel.tmdbID = first15Movies[i].tmdbID
                        recentMoviesInfoModel.cover = first15Movies[i].streamIcon
                        recentMoviesInfoModel.rating = first15Movies[i].ratingFromTen
                        recentMoviesInfoModel.adult = first15Movies[i].isAdult
                        recentMoviesInfoModel.categoryID = first15Movies[i].categoryId
                        recentMoviesInfoModel.genre = first15Movies[i].genre
                        recentMoviesInfoModel.url = first15Movies[i].links
                        recentMoviesInfoModel.containerExtension = first15Movies[i].contaiinerExtension
                        recentMoviesInfoModel.duration = first15Movies[i].movieDuraton.toString()
                        // Appends to the activity's list without clearing it first, so movies
                        // follow whatever the list already holds and come before the series added
                        // below.
                        recentMoviesInfoModelList.add(recentMoviesInfoModel)
                    }
                }
            } else {
                if (first15Movies != null && !first15Movies.isEmpty()) {
                    for (i in first15Movies.indices) {
                        val mLastMoviesList = RecentMoviesInfoModel()
                        mLastMoviesList.cover = first15Movies[i].streamIcon
                        mLastMoviesList.name = first15Movies[i].name
                        mLastMoviesList.streamID = first15Movies[i].streamId
                        mLastMoviesList.categoryID = first15Movies[i].categoryId
                        mLastMoviesList.containerExtension = first15Movies[i].contaiinerExtension
                        mLastMoviesList.num = Common.parseIntZero(first15Movies[i].num)
                        mLastMoviesList.duration = first15Movies[i].movieDuraton.toString()
                        mLastMoviesList.rating = first15Movies[i].ratingFromTen
                        // A fixed label is used here rather than the row's stream type, so the
                        // later filtering on "movie" matches every item from this branch.
                        mLastMoviesList.type = "movies"
                        recentMoviesInfoModelList.add(mLastMoviesList)
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        try {
            if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_ONESTREAM_API)) {
                if (first15Series != null && !first15Series.isEmpty()) {
                    for (i in first15Series.indices) {
                        val recentMoviesInfoModel = RecentMoviesInfoModel()
                        recentMoviesInfoModel.num = Common.parseIntZero(first15Series[i].num)
                        recentMoviesInfoModel.name = first15Series[i].name
                        // OneStream series use streamID as the stream id and copy streamType as
                        // the type. The other branch substitutes the numeric seriesID and a fixed
                        // "series" label.
                        recentMoviesInfoModel.streamID = first15Series[i].streamID
                        recentMoviesInfoModel.cover = first15Series[i].cover
                        recentMoviesInfoModel.description = first15Series[i].plot
                        recentMoviesInfoModel.cast = first15Series[i].cast
                        recentMoviesInfoModel.director = first15Series[i].director
                        recentMoviesInfoModel.genre = first15Series[i].genre
                        recentMoviesInfoModel.releaseDate = first15Series[i].releaseDate
                        recentMoviesInfoModel.lastModified = first15Series[i].last_modified
                        recentMoviesInfoModel.rating = first15Series[i].rating
                        recentMoviesInfoModel.categoryID = first15Series[i].categoryId
                        recentMoviesInfoModel.youtubeTrailer = first15Series[i].youTubeTrailer
                        recentMoviesInfoModel.backdropPath = first15Series[i].backdrop
                        recentMoviesInfoModel.type = first15Series[i].streamType
                        //Add to common movie list
                        recentMoviesInfoModelList.add(recentMoviesInfoModel)
                    }
                }
            } else {
                if (first15Series != null && !first15Series.isEmpty()) {
                    for (i in first15Series.indices) {
                        val mLastMoviesList = RecentMoviesInfoModel()
                        mLastMoviesList.num = Common.parseIntZero(first15Series[i].num)
                        mLastMoviesList.name = first15Series[i].name
                        // The seriesID, converted to text, fills streamID, so anything reading
                        // streamID gets the series id for items from this branch.
                        mLastMoviesList.streamID = first15Series[i].seriesID.toString()
                        mLastMoviesList.cover = first15Series[i].cover
                        mLastMoviesList.description = first15Series[i].plot
                        mLastMoviesList.cast = first15Series[i].cast
                        mLastMoviesList.director = first15Series[i].director
                        mLastMoviesList.genre = first15Series[i].genre
                        mLastMoviesList.releaseDate = first15Series[i].releaseDate
                        mLastMoviesList.lastModified = first15Series[i].last_modified
                        mLastMoviesList.rating = first15Series[i].rating
                        mLastMoviesList.categoryID = first15Series[i].categoryId
                        mLastMoviesList.youtubeTrailer = first15Series[i].youTubeTrailer
                        mLastMoviesList.backdropPath = first15Series[i].backdrop
                        mLastMoviesList.type = "series"
                        //Add to common movie list
                        recentMoviesInfoModelList.add(mLastMoviesList)
                    }
                }
            }
        } catch (ignored: Exception) {
        }
        // The view model receives the combined list once, after both loops: movies first, then
        // series, each group in the order the helpers returned it.
        viewModel.updateList(recentMoviesInfoModelList)

        // Unlike the calls above, this context!! is outside any try, so a null context throws here
        // and the poster lists are left untouched.
        if (Common.getCurrentAPPType(context!!).contains(AppConst.TYPE_ONESTREAM_API)) {
            // A null handler yields an empty list through the elvis operator, so the split below
            // adds nothing.
            AppConst.homeFragmentPosterList = liveStreamDBHandlerActivity?.lastAddedMoviesSeriesFromDBOneStream ?: ArrayList()
        } else {
            AppConst.homeFragmentPosterList = liveStreamDBHandlerActivity?.lastAddedMoviesSeriesFromDB ?: ArrayList()
        }

        // FILTERING MOVIES AND SERIES FROM LIST
        if (AppConst.homeFragmentPosterList.size > 0) {
            for (i in AppConst.homeFragmentPosterList.indices) {
                // The match is by substring. Types containing "movie" or "vod" (so "movies" and
                // "vod" alike) go to movies. Any other value, including a null type read as "",
                // goes to series.
                if (AppConst.homeFragmentPosterList[i].type.orEmpty().contains("movies") || AppConst.homeFragmentPosterList[i].type.orEmpty().contains("movie") || AppConst.homeFragmentPosterList[i].type.orEmpty().contains("vod")) {
                    // Both fragment lists are appended to here and never cleared in this function,
                    // so new entries follow whatever they already hold.
                    AppConst.moviesFragmentPosterList.add(AppConst.homeFragmentPosterList[i])
                } else {
                    AppConst.seriesFragmentPosterList.add(AppConst.homeFragmentPosterList[i])
                }
            }
        }

        // The list is cleared after the split so the same shared list can be refilled as the home
        // selection from the split lists.
        AppConst.homeFragmentPosterList.clear()

        // GETTING UP TO 3 MOVIES FROM LIST AND ADDING THEM TO THE HOME POSTER LIST
        // GETTING UP TO 3 SERIES FROM LIST AND ADDING THEM TO THE HOME POSTER LIST

        if (AppConst.moviesFragmentPosterList.size > 3) {
            for (i in 0..2) {
                AppConst.homeFragmentPosterList.add(AppConst.moviesFragmentPosterList[i])
            }
        } else {
            AppConst.homeFragmentPosterList.addAll(AppConst.moviesFragmentPosterList)
        }

        if (AppConst.seriesFragmentPosterList.size > 3) {
            for (i in 0..2) {
                AppConst.homeFragmentPosterList.add(AppConst.seriesFragmentPosterList[i])
            }
        } else {
            AppConst.homeFragmentPosterList.addAll(AppConst.seriesFragmentPosterList)
        }

}
