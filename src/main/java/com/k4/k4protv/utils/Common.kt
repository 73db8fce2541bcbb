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

    // Settings
    fun convertPixeltoDp(px: Int, context: Context): Int = (px / context.resources.displayMetrics.density).toInt()

    fun getNightMode(context: Context?): Boolean =
        ((context?.resources?.configuration?.uiMode ?: 0) and android.content.res.Configuration.UI_MODE_NIGHT_MASK) ==
            android.content.res.Configuration.UI_MODE_NIGHT_YES

    /** The PIN prompt; the right PIN of the logged-in user reports onSubmitButtonPressed to [listener]. */
    fun showPasswordDialog(
        context: Context?,
        listener: com.k4.k4protv.callback.CustomKeyboardCallbackListener,
        lifecycleScope: androidx.lifecycle.LifecycleCoroutineScope
    ) {
        if (context != null) PasswordPromptDialog(context, listener, lifecycleScope).show()
    }

    private fun settingsPrefs(context: Context) =
        context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    /** Saves the theme [themeName] (style [theme]); every screen started afterwards takes it. */
    fun setTheme(context: Context, theme: Int, themeName: String) {
        settingsPrefs(context).edit().putString(AppConst.SETTINGS_PREF_THEME, context.resources.getResourceEntryName(theme))
            .putString(AppConst.SETTINGS_PREF_THEME_NAME, themeName).apply()
    }

    /** The saved theme's style, 0 when none was chosen. */
    fun getSelectedTheme(context: Context): Int = settingsPrefs(context).getString(AppConst.SETTINGS_PREF_THEME, null)
        ?.let { context.resources.getIdentifier(it, "style", context.packageName) } ?: 0

    fun getSelectedThemeName(context: Context): String =
        settingsPrefs(context).getString(AppConst.SETTINGS_PREF_THEME_NAME, null) ?: "Default"
}
