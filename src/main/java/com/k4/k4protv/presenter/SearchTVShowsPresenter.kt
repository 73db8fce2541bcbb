/*
 * Each public method builds its own client and enqueues one request. The two requests are
 * independent, and neither one calls atStart or onFinish. getTVShowsCast needs the numeric TMDB id
 * of a show. A 2xx answer goes to the matching result method even if its body is null.
 */
package com.k4.k4protv.presenter

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.k4.k4protv.callback.SearchTMDBTVShowsCallback
import com.k4.k4protv.callback.TMDBCastsCallback
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.webrequest.TMDBApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Asks TMDB (AppConst.TMDB_BASE_URL) for a TV show by its name and for a show's cast. The answers
 * go to the screen on the main thread; a failed call or an error status goes to onFailed.
 */
class SearchTVShowsPresenter(private val context: Context, private val searchTVShowsInterface: SearchTVShowsInterface) {

    /**
     * A new Retrofit, converter and Handler are built on every call and nothing is cached, so a
     * change to AppConst.TMDB_BASE_URL applies from the next request on.
     */
    private fun api(): TMDBApi = Retrofit.Builder().baseUrl(AppConst.TMDB_BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build().create(TMDBApi::class.java)

    fun getTVShowsInfo(title: String?) {
        api().searchTVShows(title).enqueue(object : Callback<SearchTMDBTVShowsCallback> {
            override fun onResponse(call: Call<SearchTMDBTVShowsCallback>, response: Response<SearchTMDBTVShowsCallback>) {
                // For an error status, onFailed gets the HTTP reason phrase from
                // response.message(), which is empty over HTTP/2.
                if (response.isSuccessful) searchTVShowsInterface.getTVShowsInfo(response.body())
                else searchTVShowsInterface.onFailed(response.message())
            }

            override fun onFailure(call: Call<SearchTMDBTVShowsCallback>, t: Throwable) {
                // t.message can be null, which onFailed accepts.
                searchTVShowsInterface.onFailed(t.message)
            }
        })
    }

    fun getTVShowsCast(tmdbId: Int) {
        api().getTVShowCasts(tmdbId).enqueue(object : Callback<TMDBCastsCallback> {
            override fun onResponse(call: Call<TMDBCastsCallback>, response: Response<TMDBCastsCallback>) {
                // This uses the same split as the search: a 2xx body, possibly null, goes to
                // getTVShowCasts.
                if (response.isSuccessful) searchTVShowsInterface.getTVShowCasts(response.body())
                else searchTVShowsInterface.onFailed(response.message())
            }

            override fun onFailure(call: Call<TMDBCastsCallback>, t: Throwable) {
                searchTVShowsInterface.onFailed(t.message)
            }
        })
    }
}
