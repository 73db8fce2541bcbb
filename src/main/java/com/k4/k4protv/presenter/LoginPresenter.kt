/*
 * Sends three independent panel requests and forwards each outcome to the LoginInterface. Each
 * method creates its own PanelApi and enqueues one call. None of them calls atStart or onFinish,
 * so the screen manages its own loading state. validateLoginOneStream takes a token and sends it
 * as a Bearer header.
 */
package com.k4.k4protv.presenter

import android.content.Context
import com.k4.k4protv.R
import com.k4.k4protv.callback.LoginCallback
import com.k4.k4protv.callback.LoginCallbackOneStream
import com.k4.k4protv.callback.LoginCallbackOneStreamAuthToken
import com.k4.k4protv.interfaces.LoginInterface
import com.k4.k4protv.utils.Common
import com.k4.k4protv.webrequest.PanelApi
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Logs in to the playlist's panel and reports the answer to its screen.
 */
class LoginPresenter(private val loginInterface: LoginInterface, private val context: Context) {

    /**
     * A new PanelApi is created for each call, so each request uses whatever client
     * Common.retrofitObject returns at that moment.
     */
    private fun api(): PanelApi = Common.retrofitObject(context).create(PanelApi::class.java)

    fun validateLogin(username: String?, password: String?) {
        api().validateLogin(username, password).enqueue(object : Callback<LoginCallback> {
            override fun onResponse(call: Call<LoginCallback>, response: Response<LoginCallback>) {
                // onResponse runs for any HTTP status, and body() is null for a non-2xx answer.
                // That null reaches validateLogin unchecked, so the screen must test for it.
                loginInterface.validateLogin(response.body(), null)
            }

            override fun onFailure(call: Call<LoginCallback>, t: Throwable) {
                // Network and parse failures end here. The Throwable is dropped and only the
                // generic invalid-server-response text is shown.
                loginInterface.magFailedtoLogin(context.getString(R.string.invalid_server_response))
            }
        })
    }

    fun validateAndGetAuthTokenOneStream(username: String?, password: String?) {
        api().getAuthTokenOneStream(username, password).enqueue(object : Callback<LoginCallbackOneStreamAuthToken> {
            override fun onResponse(call: Call<LoginCallbackOneStreamAuthToken>, response: Response<LoginCallbackOneStreamAuthToken>) {
                // Success means a 2xx status. A 2xx answer with an empty body still goes to the
                // success callback, as null.
                if (response.isSuccessful) loginInterface.validateOneStreamAuthTokenSuccess(response.body())
                else loginInterface.validateOneStreamAuthTokenFailed(call.request().url.toString())
            }

            override fun onFailure(call: Call<LoginCallbackOneStreamAuthToken>, t: Throwable) {
                // A bad status and a failed call both report the request URL, so the screen cannot
                // tell them apart.
                loginInterface.validateOneStreamAuthTokenFailed(call.request().url.toString())
            }
        })
    }

    fun validateLoginOneStream(token: String?) {
        api().validateLoginOneStream("Bearer $token").enqueue(object : Callback<LoginCallbackOneStream> {
            override fun onResponse(call: Call<LoginCallbackOneStream>, response: Response<LoginCallbackOneStream>) {
                loginInterface.validateLoginOneStreamAPI(response.body())
            }

            override fun onFailure(call: Call<LoginCallbackOneStream>, t: Throwable) {
                // An error status (null body) and a failed call both reach
                // validateLoginOneStreamAPI as null.
                loginInterface.validateLoginOneStreamAPI(null)
            }
        })
    }
}
