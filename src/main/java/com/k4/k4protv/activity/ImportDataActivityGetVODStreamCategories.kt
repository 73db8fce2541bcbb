/*
 * Clears the movie categories for this user and login type, then returns the result of adding the
 * given list, or null without a handler.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.callback.VodCategoriesCallback

suspend fun ImportDataActivity.getVODStreamCategories(vodCategoriesCallback: List<VodCategoriesCallback>): Boolean? {
    liveStreamDBHandlerActivity?.makeEmptyMovieCategory(userID, loginType)
    return liveStreamDBHandlerActivity?.addMovieCategories(vodCategoriesCallback)
}
