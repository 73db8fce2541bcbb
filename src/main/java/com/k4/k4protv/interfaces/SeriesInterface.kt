package com.k4.k4protv.interfaces

import com.google.gson.JsonElement

/** What SeriesPresenter reports back: a series' seasons and episodes, for each login type. */
interface SeriesInterface {
    fun atStart()
    fun onFinish()
    fun onFailed(errorMessage: String?)
    fun getSeriesEpisodeInfo(response: JsonElement?)
    fun getSeriesEpisodeInfoOneStream(response: JsonElement?)
    /**
     * Receives the status message of an error answer or an empty body, or the throwable's message,
     * which may be null.
     */
    fun seriesError(error: String?)
    fun seriesErrorOneStream(error: String?)
}
