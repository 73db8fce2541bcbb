/*
 * Clears the stored series categories for this user and login type, then returns the handler's
 * result of saving the callback's category list.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.callback.LiveStreamCategoriesCallbackOneStream

suspend fun ImportDataActivity.getSeriesCategoriesOneStream(callback: LiveStreamCategoriesCallbackOneStream): Boolean? {
    liveStreamDBHandlerActivity?.makeEmptySeriesCategories(userID, loginType)
    return liveStreamDBHandlerActivity?.addSeriesCategoriesOneStream(callback.getCategoryList())
}
