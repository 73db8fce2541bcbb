/*
 * Rebuilds the global movie favourites from a list of stream IDs, then redraws the movies adapter.
 * Each ID is looked up on the IO dispatcher, and a movie is kept only when its streamId equals the
 * requested ID. When any favourites remain, a favourites row model with category ID "-1" is filled
 * with those movies, with repeats removed by streamId.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.R
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.model.MoviesModelClass
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ViewAllVODActivity.refreshMovieFavorites(list: ArrayList<String>) {
    // Cleared first so favourites removed since the last refresh do not linger; an empty input
    // leaves the list empty.
    AppConst.movieFavouritesList.clear()

    withContext(Dispatchers.IO) {
        if (!list.isNullOrEmpty()) {
            for (favoriteMovieStreamId in list) {
                // A null handler or null result throws here and stops the whole refresh.
                val movie = Common.liveStreamDBHandler?.getSingleLiveMovieInfoFromDB(
                    favoriteMovieStreamId,
                    "movie"
                )!!

                if (favoriteMovieStreamId == movie.streamId) {
                    AppConst.movieFavouritesList.add(movie)
                }
            }
        }
    }

    if (AppConst.movieFavouritesList.isNotEmpty()) {
        // Only ever set to true here; an empty result does not reset it.
        AppConst.movieFavoritesRowShowing = true

        val favMoviesModelClass = MoviesModelClass()
        favMoviesModelClass.currentIndexPosition = 0
        favMoviesModelClass.liveStreamCategoryID = "-1"
        favMoviesModelClass.liveStreamCategoryName =
            getString(R.string.favorites_camel_case)

        val filteredLiveStreamsList = ArrayList<LiveStreamsDBModel>()

        // Keeps the first movie for each streamId: IDs A, B, A give A, B. Each movie is checked
        // against every one already kept.
        AppConst.movieFavouritesList.forEach liveStreamForEach@{ movie ->
            movie ?: return@liveStreamForEach

            var isUnique = true
            filteredLiveStreamsList.forEach filteredLiveStreamForEach@{ filteredLiveStream ->
                filteredLiveStream ?: return@filteredLiveStreamForEach

                if (filteredLiveStream.streamId == movie.streamId) {
                    isUnique = false
                }
            }

            if (isUnique) {
                filteredLiveStreamsList.add(movie)
            }
        }

        favMoviesModelClass.moviesList.addAll(filteredLiveStreamsList)
    }
    // Runs whether or not favourites were found, so an emptied list also redraws.
    allMoviesAdapter?.notifyDataSetChanged()
}
