/*
 * Two Retrofit calls: a TV search with the query string as a URL parameter, and a show's credits
 * with its id filled into the path.
 */
package com.k4.k4protv.webrequest

import com.k4.k4protv.callback.SearchTMDBTVShowsCallback
import com.k4.k4protv.callback.TMDBCastsCallback
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/** The TMDB calls (v3), against AppConst.TMDB_BASE_URL. */
interface TMDBApi {
    @GET("3/search/tv")
    fun searchTVShows(@Query("query") query: String?): Call<SearchTMDBTVShowsCallback>

    @GET("3/tv/{id}/credits")
    fun getTVShowCasts(@Path("id") id: Int): Call<TMDBCastsCallback>
}
