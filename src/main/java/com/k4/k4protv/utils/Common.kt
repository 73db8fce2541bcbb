package com.k4.k4protv.utils

import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.widget.Toast
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.database.MultiUserDBHandler
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Helpers shared by the screens.
 */
object Common {
    var multiUserDBHandler: MultiUserDBHandler? = null
    var liveStreamDBHandler: LiveStreamDBHandler? = null
    private var progressDialog: ProgressDialog? = null

    private fun loginPrefs(context: Context) =
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    fun setUserID(userID: Int, context: Context) {
        loginPrefs(context).edit().putInt(AppConst.LOGIN_PREF_USER_ID, userID).apply()
    }

    fun getUserID(context: Context): Int = loginPrefs(context).getInt(AppConst.LOGIN_PREF_USER_ID, -1)

    fun setCurrentAPPType(type: String?, context: Context) {
        loginPrefs(context).edit().putString(AppConst.LOGIN_PREF_CURRENT_APP_TYPE, type).apply()
    }

    fun getCurrentAPPType(context: Context): String? =
        loginPrefs(context).getString(AppConst.LOGIN_PREF_CURRENT_APP_TYPE, AppConst.TYPE_API)

    fun setOneStreamToken(token: String, context: Context) {
        loginPrefs(context).edit().putString(AppConst.LOGIN_PREF_ONESTREAM_TOKEN, token).apply()
    }

    fun getOneStreamToken(context: Context): String =
        loginPrefs(context).getString(AppConst.LOGIN_PREF_ONESTREAM_TOKEN, "") ?: ""

    /** Retrofit for the panel of the logged-in playlist (the server URL the user typed); answers come on the main thread. */
    fun retrofitObject(context: Context): Retrofit {
        var url = loginPrefs(context).getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "") ?: ""
        if (!url.endsWith("/")) url += "/"
        return Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build()
    }

    fun parseIntZero(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0

    fun showProgressLoader(context: Context, message: String) {
        dismissProgressLoader()
        progressDialog = ProgressDialog(context).apply {
            setMessage(message)
            setCancelable(false)
            show()
        }
    }

    fun dismissProgressLoader() {
        try {
            progressDialog?.dismiss()
        } catch (e: Exception) {
        }
        progressDialog = null
    }

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun getColorAccordingToTheme(context: Context?, attrRes: Int): Int {
        val value = TypedValue()
        context?.theme?.resolveAttribute(attrRes, value, true)
        return value.data
    }

    /** A 1-Stream date such as "2024-05-01T10:00:00Z"; null when it does not parse. */
    fun convertOneStreamDateTimeStringToHumanReadableDate(dateTime: String?): Date? = try {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(dateTime!!)
    } catch (e: Exception) {
        null
    }

    // TV guide
    /** An XMLTV time such as "20240501100000 +0000" in ms; 0 when it does not parse. */
    fun epgTimeConverter(time: String?, context: Context?): Long = try {
        SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(time!!)!!.time
    } catch (e: Exception) {
        0L
    }
}
