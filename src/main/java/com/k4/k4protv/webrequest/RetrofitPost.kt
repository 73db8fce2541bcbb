package com.k4.k4protv.webrequest

import com.google.gson.JsonObject
import com.k4.k4protv.callback.GetAnnouncementsSBPPanelCallback
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/** The announcements panel's call: the signed request's fields, posted as one JSON object. */
interface RetrofitPost {
    /**
     * The path has no leading slash, so Retrofit appends it to the base URL's own path.
     */
    @POST("announcements")
    fun getAnnouncementsSBPPanel(@Body body: JsonObject): Call<GetAnnouncementsSBPPanelCallback>
}
