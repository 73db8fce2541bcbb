/*
 * Copies the handler's OneStream last-added series into the activity; a null handler throws.
 */
package com.k4.k4protv.activity

/**
 * Load last added series.
 */
internal suspend fun ImportDataActivity.loadLastAddedSeriesOneStream() {
    lastAddedSeriesListOneStream = liveStreamDBHandlerActivity?.getLastAddedSeriesOneStream()!!
}
