/*
 * Loads the series for the currently selected category into the caller's reference holder,
 * replacing its previous element.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.utils.Common
import kotlin.jvm.internal.Ref

fun ViewAllVODActivity.fetchSeries(seriesList: Ref.ObjectRef<ArrayList<SeriesDBModel>?>) {
    // Throws when the database handler is unset or yields null.
    seriesList.element = Common.liveStreamDBHandler?.getAllSeriesStreamsWithCategoryId(
        currentlySelectedCategoryID,
        false
    )!!
}
