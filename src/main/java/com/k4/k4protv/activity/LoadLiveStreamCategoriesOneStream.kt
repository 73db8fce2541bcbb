/*
 * Calls makeEmptyLiveCategory, then adds only the categoryList carried in a OneStream response,
 * returning null when liveStreamDBHandlerActivity is null.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.callback.LiveStreamCategoriesCallbackOneStream

internal fun ImportDataActivity.loadLiveStreamCategoriesOneStream(response: LiveStreamCategoriesCallbackOneStream): Boolean? {
    liveStreamDBHandlerActivity?.makeEmptyLiveCategory(userID, loginType)
    return liveStreamDBHandlerActivity?.addLiveCategoriesOneStream(response.categoryList)
}
