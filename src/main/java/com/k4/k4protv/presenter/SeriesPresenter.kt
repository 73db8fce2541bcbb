/*
 * Each route has its own pair of success and error callbacks, so a screen that handles both login
 * types can tell which request answered. Neither route calls atStart, onFinish or onFailed. Each
 * method builds a fresh PanelApi and enqueues a single call.
 */
package com.k4.k4protv.presenter

import android.content.Context
import com.google.gson.JsonElement
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.utils.Common
import com.k4.k4protv.webrequest.PanelApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Asks the playlist's panel for a series' seasons and episodes: get_series_info of the Player API,
 * or the 1-Stream series info with the token. The answer (the JSON as sent) goes to the screen.
 */
class SeriesPresenter(private val context: Context, private val seriesInterface: SeriesInterface) {

    /**
     * The PanelApi is built from the client that Common.retrofitObject gives for this context.
     */
    private fun api(): PanelApi = Common.retrofitObject(context).create(PanelApi::class.java)

    fun getSeriesEpisode(username: String?, password: String?, seriesId: String?) {
        api().getSeriesInfo(username, password, seriesId).enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                // A 2xx answer without a body counts as an error here, so getSeriesEpisodeInfo
                // only ever receives a non-null JsonElement. In that case seriesError gets the
                // status message instead.
                if (response.isSuccessful && response.body() != null) seriesInterface.getSeriesEpisodeInfo(response.body())
                else seriesInterface.seriesError(response.message())
            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                // Transport and parse failures pass the exception's message, which may be null.
                seriesInterface.seriesError(t.message)
            }
        })
    }

    fun getSeriesEpisodeInfoOneStream(seriesId: String?, token: String?) {
        // The token is sent as "Bearer <token>", and the series id is passed as is.
        api().getSeriesInfoOneStream("Bearer $token", seriesId).enqueue(object : Callback<JsonElement> {
            override fun onResponse(call: Call<JsonElement>, response: Response<JsonElement>) {
                // This follows the same null-body rule as getSeriesEpisode, but routes to the
                // OneStream callbacks.
                if (response.isSuccessful && response.body() != null) seriesInterface.getSeriesEpisodeInfoOneStream(response.body())
                else seriesInterface.seriesErrorOneStream(response.message())
            }

            override fun onFailure(call: Call<JsonElement>, t: Throwable) {
                seriesInterface.seriesErrorOneStream(t.message)
            }
        })
    }
}
