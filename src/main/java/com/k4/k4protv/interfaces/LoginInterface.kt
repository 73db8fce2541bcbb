/*
 * Callbacks that a login screen implements. Several of them receive a nullable body, so an
 * implementation has to handle a null answer as well as a parsed one.
 */
package com.k4.k4protv.interfaces

import com.k4.k4protv.callback.LoginCallback
import com.k4.k4protv.callback.LoginCallbackOneStream
import com.k4.k4protv.callback.LoginCallbackOneStreamAuthToken

/** What LoginPresenter reports back to its screen. */
interface LoginInterface {
    fun atStart()
    fun onFinish()
    fun onFailed(failedText: String?)
    /**
     * LoginPresenter passes the raw response body here, which is null for an error status, and
     * always passes null for allowed_out_format.
     */
    fun validateLogin(callback: LoginCallback?, allowed_out_format: String?)
    fun validateloginMultiDNS(callback: LoginCallback?, allowed_out_format: String?, dummy_channels: ArrayList<String>?)
    fun reValidateLogin(callback: LoginCallback?, allowed_out_format: String?, listSize: Int, listOfUrls: ArrayList<String>?)
    /**
     * LoginPresenter passes a localised error message here, not a URL.
     */
    fun magFailedtoLogin(urlString: String?)
    fun magFailedtoLoginMultiDNS(list: ArrayList<String>?, macaddtess: String?)
    fun stopLoaderMultiDNS(list: ArrayList<String>?, macaddtess: String?)
    fun stopLoader(macaddtess: String?)
    /**
     * This receives null when the request failed or the server gave an error status.
     */
    fun validateLoginOneStreamAPI(callback: LoginCallbackOneStream?)
    fun validateOneStreamAuthTokenSuccess(callback: LoginCallbackOneStreamAuthToken?)
    /**
     * This receives the request URL for both a bad status and a failed call.
     */
    fun validateOneStreamAuthTokenFailed(urlString: String?)
    fun validateLoginActivation(userCreds: String?, pass: String?)
    fun validateLoginActivationFailed(serverMessage: String?)
}
