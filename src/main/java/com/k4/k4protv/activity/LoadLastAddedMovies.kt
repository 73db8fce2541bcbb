/*
 * Copies the handler's last-added movies into the activity; a null handler throws.
 */
package com.k4.k4protv.activity

/**
 * Load last added movies.
 */
internal suspend fun ImportDataActivity.loadLastAddedMovies() {
    lastAddedMoviesListXtreamCodes = liveStreamDBHandlerActivity?.getLastAddedMovies()!!
}
