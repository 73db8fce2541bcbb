package com.k4.k4protv.webrequest

import com.k4.k4protv.callback.LoginCallback
import com.k4.k4protv.callback.LoginCallbackOneStream
import com.k4.k4protv.callback.LoginCallbackOneStreamAuthToken
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** The panel's calls: the Player API (player_api.php) and the 1-Stream API (api/…, token). */
interface PanelApi {
    @GET("player_api.php")
    fun validateLogin(@Query("username") username: String?, @Query("password") password: String?): Call<LoginCallback>

    @FormUrlEncoded
    @POST("api/auth/token")
    fun getAuthTokenOneStream(@Field("username") username: String?, @Field("password") password: String?): Call<LoginCallbackOneStreamAuthToken>

    @GET("api/account")
    fun validateLoginOneStream(@Header("Authorization") bearer: String): Call<LoginCallbackOneStream>
}
