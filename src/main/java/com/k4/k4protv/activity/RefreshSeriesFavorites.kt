/*
 * Rebuilds the global series favourites from a list of series IDs, then redraws the adapter.
 * Lookups run on the IO dispatcher, and a series is kept only when its seriesID, as text, equals
 * the requested ID. When any remain, a favourites row model with category ID "-1" is filled with
 * them, with repeated seriesIDs dropped.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.R
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.model.SeriesModelClass
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ViewAllVODActivity.refreshSeriesFavorites(list: ArrayList<String>) {
    // Emptied before lookup so stale favourites are not carried over.
    AppConst.seriesFavouritesList.clear()

    withContext(Dispatchers.IO) {
        if (!list.isNullOrEmpty()) {
            for (favoriteSeriesId in list) {
                val series = Common.liveStreamDBHandler?.getSeriesStreamsWithSeriesId(
                    favoriteSeriesId
                )!!

                // IDs arrive as strings, so "12" matches a seriesID of 12.
                if (favoriteSeriesId == series.seriesID.toString()) {
                    AppConst.seriesFavouritesList.add(series)
                }
            }
        }
    }

    if (AppConst.seriesFavouritesList.isNotEmpty()) {
        // Never set back to false in this function.
        AppConst.seriesFavoritesRowShowing = true

        val favSeriesModelClass = SeriesModelClass()
        favSeriesModelClass.currentIndexPosition = 0
        favSeriesModelClass.liveStreamCategoryID = "-1"
        favSeriesModelClass.liveStreamCategoryName =
            getString(R.string.favorites_camel_case)

        val filteredSeriesList = ArrayList<SeriesDBModel>()

        // First series per seriesID wins: IDs 7, 9, 7 leave 7, 9.
        AppConst.seriesFavouritesList.forEach seriesForEach@{ series ->
            series ?: return@seriesForEach

            var isUnique = true
            filteredSeriesList.forEach filteredSeriesForEach@{
                it ?: return@filteredSeriesForEach

                if (it.seriesID == series.seriesID) {
                    isUnique = false
                }
            }

            if (isUnique) {
                filteredSeriesList.add(series)
            }
        }

        favSeriesModelClass.seriesList.addAll(filteredSeriesList)
    }
    // Called even with no favourites, so the cleared state is shown.
    allMoviesAdapter?.notifyDataSetChanged()
}
