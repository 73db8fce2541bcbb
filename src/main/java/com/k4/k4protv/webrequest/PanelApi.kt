/*
 * Declares the Retrofit endpoints of the two panel kinds. The Player API calls pass username and
 * password as query parameters, mostly to player_api.php with an action. The 1-Stream calls send a
 * token from api/auth/token as the Authorization header. Each method returns an unexecuted Call,
 * and all paths are relative to the base URL the caller's Retrofit was built with.
 */
package com.k4.k4protv.webrequest

import com.google.gson.JsonElement
import com.k4.k4protv.callback.EPGCallbackOneStream
import com.k4.k4protv.callback.GetSeriesStreamCallback
import com.k4.k4protv.callback.GetSeriesStreamCallbackOneStream
import com.k4.k4protv.callback.GetSeriesStreamCategoriesCallback
import com.k4.k4protv.callback.LiveStreamCategoriesCallback
import com.k4.k4protv.callback.LiveStreamCategoriesCallbackOneStream
import com.k4.k4protv.callback.LiveStreamsCallback
import com.k4.k4protv.callback.LiveStreamsCallbackOneStreamAPI
import com.k4.k4protv.callback.LoginCallback
import com.k4.k4protv.callback.LoginCallbackOneStream
import com.k4.k4protv.callback.LoginCallbackOneStreamAuthToken
import com.k4.k4protv.callback.VODSingleStreamInfoCallback
import com.k4.k4protv.callback.VodCategoriesCallback
import com.k4.k4protv.callback.VodInfoCallback
import com.k4.k4protv.callback.VodStreamsCallback
import com.k4.k4protv.callback.VodStreamsCallbackOneStream
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming

/** The panel's calls: the Player API (player_api.php) and the 1-Stream API (api/…, token). */
interface PanelApi {
    /**
     * No action is sent here, unlike the catalogue calls below; the answer is read as
     * LoginCallback.
     */
    @GET("player_api.php")
    fun validateLogin(@Query("username") username: String?, @Query("password") password: String?): Call<LoginCallback>

    /**
     * The credentials go in a form-encoded body instead of the URL. The answer is read as the
     * auth-token type the later 1-Stream calls depend on.
     */
    @FormUrlEncoded
    @POST("api/auth/token")
    fun getAuthTokenOneStream(@Field("username") username: String?, @Field("password") password: String?): Call<LoginCallbackOneStreamAuthToken>

    /**
     * Retrofit sends the header value exactly as given, so the caller must supply any scheme
     * prefix along with the token.
     */
    @GET("api/account")
    fun validateLoginOneStream(@Header("Authorization") bearer: String): Call<LoginCallbackOneStream>

    /**
     * The action is fixed in the relative URL's query string, and Retrofit appends username and
     * password after it.
     */
    @GET("player_api.php?action=get_live_categories")
    fun getLiveCategories(@Query("username") username: String?, @Query("password") password: String?): Call<List<LiveStreamCategoriesCallback>>

    @GET("player_api.php?action=get_live_streams")
    fun getLiveStreams(@Query("username") username: String?, @Query("password") password: String?): Call<List<LiveStreamsCallback>>

    @GET("player_api.php?action=get_vod_categories")
    fun getVodCategories(@Query("username") username: String?, @Query("password") password: String?): Call<List<VodCategoriesCallback>>

    @GET("player_api.php?action=get_vod_streams")
    fun getVodStreams(@Query("username") username: String?, @Query("password") password: String?): Call<List<VodStreamsCallback>>

    @GET("player_api.php?action=get_series_categories")
    fun getSeriesCategories(@Query("username") username: String?, @Query("password") password: String?): Call<List<GetSeriesStreamCategoriesCallback>>

    @GET("player_api.php?action=get_series")
    fun getSeries(@Query("username") username: String?, @Query("password") password: String?): Call<List<GetSeriesStreamCallback>>

    @GET("player_api.php?action=get_vod_info")
    fun getVodInfo(@Query("username") username: String?, @Query("password") password: String?, @Query("vod_id") vodId: String?): Call<VodInfoCallback>

    /**
     * The answer is kept as a raw JsonElement rather than a callback type, so the caller must
     * parse its shape itself.
     */
    @GET("player_api.php?action=get_series_info")
    fun getSeriesInfo(@Query("username") username: String?, @Query("password") password: String?, @Query("series_id") seriesId: String?): Call<JsonElement>

    /**
     * Live, VOD and series categories on 1-Stream all share this one answer type.
     */
    @GET("api/live/categories")
    fun getLiveCategoriesOneStream(@Header("Authorization") bearer: String): Call<LiveStreamCategoriesCallbackOneStream>

    @GET("api/live/streams")
    fun getLiveStreamsOneStream(@Header("Authorization") bearer: String): Call<LiveStreamsCallbackOneStreamAPI>

    @GET("api/vod/categories")
    fun getVodCategoriesOneStream(@Header("Authorization") bearer: String): Call<LiveStreamCategoriesCallbackOneStream>

    @GET("api/vod/streams")
    fun getVodStreamsOneStream(@Header("Authorization") bearer: String): Call<VodStreamsCallbackOneStream>

    @GET("api/series/categories")
    fun getSeriesCategoriesOneStream(@Header("Authorization") bearer: String): Call<LiveStreamCategoriesCallbackOneStream>

    @GET("api/series")
    fun getSeriesOneStream(@Header("Authorization") bearer: String): Call<GetSeriesStreamCallbackOneStream>

    /**
     * The item is picked by the id query parameter, sent alongside the token header.
     */
    @GET("api/vod/info")
    fun getVodInfoOneStream(@Header("Authorization") bearer: String, @Query("id") id: String?): Call<VODSingleStreamInfoCallback>

    /**
     * This call also answers with a raw JsonElement, left to the caller to parse, as getSeriesInfo
     * does.
     */
    @GET("api/series/info")
    fun getSeriesInfoOneStream(@Header("Authorization") bearer: String, @Query("id") id: String?): Call<JsonElement>

    /** The programme guide of the Player API: an XMLTV document, read as it arrives. */
    @Streaming
    @GET("xmltv.php")
    fun getXMLTV(@Query("username") username: String?, @Query("password") password: String?): Call<ResponseBody>

    @GET("api/epg")
    fun getEPGOneStream(@Header("Authorization") bearer: String): Call<EPGCallbackOneStream>
}
