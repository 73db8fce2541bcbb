package com.k4.k4protv.activity

import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.utils.AppConst
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The movies of the view-all grid (run on IO): for the favourites category ("-1") the shared
 * favourites list itself, so the grid follows applyFavorites; else the category's movies from
 * the local database.
 */
@Suppress("UNCHECKED_CAST")
internal fun loadMovies(activity: ViewAllVODActivity): ArrayList<Any> {
    // The shared list itself is returned, not a copy, so later refreshes reach the grid.
    if (activity.currentlySelectedCategoryID == "-1") return AppConst.movieFavouritesList as ArrayList<Any>
    val moviesList = Ref.ObjectRef<ArrayList<LiveStreamsDBModel>?>()
    activity.fetchMovies(moviesList)
    // A copy of the list that fetchMovies stored.
    return ArrayList(moviesList.element!!)
}

/** The series of the view-all grid, as [loadMovies]. */
@Suppress("UNCHECKED_CAST")
internal fun loadSeries(activity: ViewAllVODActivity): ArrayList<Any> {
    if (activity.currentlySelectedCategoryID == "-1") return AppConst.seriesFavouritesList as ArrayList<Any>
    val seriesList = Ref.ObjectRef<ArrayList<SeriesDBModel>?>()
    activity.fetchSeries(seriesList)
    return ArrayList(seriesList.element!!)
}

/** One refresh of the shared favourites lists at a time: each empties its list, then refills it on IO. */
private val favoritesLock = Mutex()

/**
 * The favourites tree's ids of [type] ("movie" or "series"), newest first: refreshes the shared
 * favourites list of that type and redraws the grid. A favourites grid of that type that had
 * nothing to show yet (its list was empty or being refilled when it loaded) is loaded now.
 */
internal suspend fun applyFavorites(activity: ViewAllVODActivity, favorites: ArrayList<String?>, type: String) {
    // Null ids are dropped before the refresh.
    val ids = ArrayList(favorites.filterNotNull())
    val isMovie = type == "movie"
    // Held for the whole refresh, so two refreshes never empty and refill a list at the same time.
    favoritesLock.withLock {
        if (isMovie) activity.refreshMovieFavorites(ids) else activity.refreshSeriesFavorites(ids)
    }
    // Runs only when no adapter exists yet, the favourites category is open and the type matches
    // the grid's. Otherwise the grid already holds the shared list.
    if (activity.allMoviesAdapter == null && activity.currentlySelectedCategoryID == "-1" &&
        isMovie == (activity.streamType == "movie")
    ) {
        if (isMovie) activity.fetchMovies() else activity.fetchSeries()
    }
}
