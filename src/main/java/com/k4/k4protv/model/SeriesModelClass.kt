package com.k4.k4protv.model

/**
 * One row of the Series page: a series category and its series. The favourites row has the
 * category ID "-1".
 */
class SeriesModelClass {
    var liveStreamCategoryID: String? = null
    var liveStreamCategoryName: String? = null
    // How many series the category holds (shown as "name (count)")
    var liveStreamCounter: Int? = null
    // The row's place on the page: 0 the favourites row, 1, 2, … the categories in order
    var currentIndexPosition: Int? = null
    /**
     * Starts empty and is never null, so rows can be filled with add() without a check.
     */
    var seriesList = ArrayList<SeriesDBModel>()
}
