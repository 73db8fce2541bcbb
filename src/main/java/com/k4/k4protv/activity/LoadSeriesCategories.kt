/*
 * Calls makeEmptySeriesCategories, then adds the categories, returning null when
 * liveStreamDBHandlerActivity is null.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.callback.GetSeriesStreamCategoriesCallback
import java.util.ArrayList

internal fun ImportDataActivity.loadSeriesCategories(
    categories: List<GetSeriesStreamCategoriesCallback>
): Boolean? {
    liveStreamDBHandlerActivity?.makeEmptySeriesCategories(userID, loginType)
    // Callers must pass a java.util.ArrayList, because other List types fail this cast.
    return liveStreamDBHandlerActivity?.addSeriesCategories(categories as ArrayList<GetSeriesStreamCategoriesCallback>?)
}
