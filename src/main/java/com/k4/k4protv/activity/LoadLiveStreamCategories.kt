/*
 * Calls makeEmptyLiveCategory for userID and loginType, then returns the addLiveCategories result,
 * or null when no handler exists.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.callback.LiveStreamCategoriesCallback

internal fun ImportDataActivity.loadLiveStreamCategories(
    list: List<LiveStreamCategoriesCallback>
): Boolean? {
    liveStreamDBHandlerActivity?.makeEmptyLiveCategory(userID, loginType)
    return liveStreamDBHandlerActivity?.addLiveCategories(list)
}
