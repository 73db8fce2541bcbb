/*
 * Same as getVODStreamCategories, but the categories come from a OneStream callback, and the
 * function returns null when the handler is missing.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.callback.LiveStreamCategoriesCallbackOneStream

suspend fun ImportDataActivity.getVODStreamCategoriesOneStream(callback: LiveStreamCategoriesCallbackOneStream): Boolean? {
    liveStreamDBHandlerActivity?.makeEmptyMovieCategory(userID, loginType)
    return liveStreamDBHandlerActivity?.addMovieCategoriesOneStream(callback.getCategoryList())
}
