package com.k4.k4protv.activity

import com.k4.k4protv.utils.Common

/**
 * Fills the activity's related series with the series of its category from the local database;
 * with no valid category the list is left empty. Runs off the main thread.
 */
fun relatedSeriesFetch(isValidCategoryID: Boolean, activity: SeriesInfoActivity) {
    if (isValidCategoryID) {
        // With a valid category the list is always replaced. A missing handler gives an empty list
        // rather than keeping the old one.
        activity.relatedSeriesList =
            Common.liveStreamDBHandler?.getAllSeriesStreamsWithCategoryId(activity.categoryID, false) ?: ArrayList()
    }
}
