package com.k4.k4protv.utils

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient
import com.k4.k4protv.callback.CustomKeyboardCallbackListener
import com.k4.k4protv.callback.GetEpisdoeDetailsCallback
import com.k4.k4protv.callback.SeasonsDetailCallback
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.database.MultiUserDBHandler
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.player.SmartersPlayerIJK
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Helpers shared by the screens.
 */
object Common {
    /**
     * Shared database handlers. Callers here reach them through ?., so while one is null its
     * database step is skipped.
     */
    var multiUserDBHandler: MultiUserDBHandler? = null
    var liveStreamDBHandler: LiveStreamDBHandler? = null
    /**
     * The one loader on screen. showProgressLoader replaces it, so at most one is held at a time.
     */
    private var progressDialog: ProgressDialog? = null

    private fun loginPrefs(context: Context) =
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    fun setUserID(userID: Int, context: Context) {
        loginPrefs(context).edit().putInt(AppConst.LOGIN_PREF_USER_ID, userID).apply()
    }

    /**
     * -1 when no user id has been saved.
     */
    fun getUserID(context: Context): Int = loginPrefs(context).getInt(AppConst.LOGIN_PREF_USER_ID, -1)

    fun setCurrentAPPType(type: String?, context: Context) {
        loginPrefs(context).edit().putString(AppConst.LOGIN_PREF_CURRENT_APP_TYPE, type).apply()
    }

    /**
     * Falls back to AppConst.TYPE_API both when nothing was saved and when null was saved.
     */
    fun getCurrentAPPType(context: Context): String =
        loginPrefs(context).getString(AppConst.LOGIN_PREF_CURRENT_APP_TYPE, AppConst.TYPE_API) ?: AppConst.TYPE_API

    fun setOneStreamToken(token: String, context: Context) {
        loginPrefs(context).edit().putString(AppConst.LOGIN_PREF_ONESTREAM_TOKEN, token).apply()
    }

    /**
     * Empty when no token has been saved.
     */
    fun getOneStreamToken(context: Context): String =
        loginPrefs(context).getString(AppConst.LOGIN_PREF_ONESTREAM_TOKEN, "") ?: ""

    /** Retrofit for the panel of the logged-in playlist (the server URL the user typed); answers come on the main thread. */
    fun retrofitObject(context: Context): Retrofit {
        var url = loginPrefs(context).getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "") ?: ""
        if (!url.endsWith("/")) url += "/"
        return Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build()
    }

    /**
     * Null, blank, non-numeric or out-of-Int-range text gives 0, and " 12 " gives 12.
     */
    fun parseIntZero(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0

    fun showProgressLoader(context: Context, message: String) {
        // Closes the previous loader first, so none is left showing with no reference to close it.
        dismissProgressLoader()
        progressDialog = ProgressDialog(context).apply {
            setMessage(message)
            // The user cannot dismiss it. Only dismissProgressLoader closes it.
            setCancelable(false)
            show()
        }
    }

    fun dismissProgressLoader() {
        // dismiss may throw once the dialog's window is gone. The error is swallowed so the
        // reference below is still cleared.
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
        // With a null context or an attribute that does not resolve, value stays empty and 0 is
        // returned.
        context?.theme?.resolveAttribute(attrRes, value, true)
        return value.data
    }

    /** A 1-Stream date such as "2024-05-01T10:00:00Z"; null when it does not parse. */
    fun convertOneStreamDateTimeStringToHumanReadableDate(dateTime: String?): Date? = try {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. The 'Z' is
        // a literal, so the time is read as UTC. Null input throws at !! and gives null.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(dateTime!!)
    } catch (e: Exception) {
        null
    }

    /**
     * The account's node in the favourites/recents tree: its server and username, as a valid key,
     * or (useMD5) the MD5 of them in hex.
     */
    fun getFirebaseRootNodeAddress(context: Context?, useMD5: Boolean): String {
        val prefs = loginPrefs(context!!)
        val account = (prefs.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "") ?: "") + "|" +
            (prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: "")
        if (!useMD5) return account.replace(Regex("[.#$\\[\\]/:|]"), "_")
        // Kotlin's toByteArray is UTF-8. Each byte becomes two lower-case hex digits, 32
        // characters in all.
        return MessageDigest.getInstance("MD5").digest(account.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    /** Whether the app is purchased: the billing stand-in answers unpaid unless a test set it. */
    fun getBillingP(billingPrefs: android.content.SharedPreferences?): Boolean? =
        billingPrefs?.getBoolean(AppConst.BILLING_P_PURCHASED, false) ?: false

    // What the player plays: the movie list, and the series' episodes and seasons
    var vodList: ArrayList<LiveStreamsDBModel>? = null
    var episodeList: ArrayList<GetEpisdoeDetailsCallback>? = null
    var currentSeasonEpisodeList: ArrayList<GetEpisdoeDetailsCallback>? = null
    var seasonsList: ArrayList<SeasonsDetailCallback>? = null

    /**
     * Each setter stores a copy, so later changes to the caller's list do not reach the player's
     * list.
     */
    fun setVodList(list: List<LiveStreamsDBModel>) {
        vodList = ArrayList(list)
    }

    fun setEpisodeList(list: List<GetEpisdoeDetailsCallback>) {
        episodeList = ArrayList(list)
    }

    fun setCurrentSeasonEpisodeList(list: List<GetEpisdoeDetailsCallback>) {
        currentSeasonEpisodeList = ArrayList(list)
    }

    fun setSeasonsList(list: List<SeasonsDetailCallback>) {
        seasonsList = ArrayList(list)
    }

    /** Plays a movie: the player screen, with the stream's URL (the panel's, when none is given). */
    fun playWithPlayerVOD(context: Context?, from: String?, streamId: String?, streamType: String?, containerExtension: String?,
                          num: String?, name: String?, url: String?, duration: Int) {
        // A null or empty url falls back to the panel URL built from the saved login.
        val videoUrl = if (url.isNullOrEmpty()) panelStreamUrl(context!!, "movie", streamId, containerExtension) else url
        context!!.startActivity(Intent(context, SmartersPlayerIJK::class.java)
            .putExtra(SmartersPlayerIJK.EXTRA_TYPE, streamType).putExtra(SmartersPlayerIJK.EXTRA_STREAM_ID, streamId)
            .putExtra(SmartersPlayerIJK.EXTRA_TITLE, name).putExtra(SmartersPlayerIJK.EXTRA_URL, videoUrl))
    }

    /** Plays an episode, as playWithPlayerVOD does a movie. */
    fun playWithPlayerSeries(context: Context?, from: String?, episodeId: String?, type: String?, containerExtension: String?,
                             episodeIndex: String?, episodeName: String?, seasonsList: Any?, url: String?) {
        // Same fallback as for movies, under "series".
        val videoUrl = if (url.isNullOrEmpty()) panelStreamUrl(context!!, "series", episodeId, containerExtension) else url
        context!!.startActivity(Intent(context, SmartersPlayerIJK::class.java)
            .putExtra(SmartersPlayerIJK.EXTRA_TYPE, type).putExtra(SmartersPlayerIJK.EXTRA_STREAM_ID, episodeId)
            .putExtra(SmartersPlayerIJK.EXTRA_TITLE, episodeName).putExtra(SmartersPlayerIJK.EXTRA_URL, videoUrl))
    }

    /** The Player API's stream URL: <server>/<movie|series>/<username>/<password>/<id>.<ext>. */
    private fun panelStreamUrl(context: Context, kind: String, id: String?, extension: String?): String {
        val prefs = loginPrefs(context)
        val server = (prefs.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "") ?: "").trimEnd('/')
        return "$server/$kind/${prefs.getString(AppConst.LOGIN_PREF_USERNAME, "")}/" +
            "${prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "")}/$id.$extension"
    }

    /**
     * Seconds since the epoch, truncated: 1500 ms gives 1. A null date gives null.
     */
    fun convertDateToTimeStamp(date: Date?): Long? = date?.time?.div(1000)

    /** The app's label. */
    fun getApplicationName(context: Context?): String? =
        context?.applicationInfo?.loadLabel(context.packageManager)?.toString()

    /** The hidden values of the licence check are not to be had here: none decodes. */
    fun ukde(value: String?): String? = ""

    /**
     * Truncates: 301 px at density 2.0 gives 150.
     */
    fun convertPixeltoDp(px: Int, context: Context): Int = (px / context.resources.displayMetrics.density).toInt()

    /**
     * Only the night bits of uiMode count. A null context counts as not night.
     */
    fun getNightMode(context: Context?): Boolean =
        ((context?.resources?.configuration?.uiMode ?: 0) and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES

    /** The PIN prompt; the right PIN of the logged-in user reports onSubmitButtonPressed to [listener]. */
    fun showPasswordDialog(
        context: Context?,
        listener: CustomKeyboardCallbackListener,
        lifecycleScope: LifecycleCoroutineScope
    ) {
        // A null context shows nothing and tells the listener nothing.
        if (context != null) PasswordPromptDialog(context, listener, lifecycleScope).show()
    }

    private fun settingsPrefs(context: Context) =
        context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    /** Saves the theme [themeName] (style [theme]); every screen started afterwards takes it. */
    fun setTheme(context: Context, theme: Int, themeName: String) {
        // Stores the resource entry name, not the id, because ids are not stable between builds.
        // getSelectedTheme looks the name up again.
        settingsPrefs(context).edit().putString(AppConst.SETTINGS_PREF_THEME, context.resources.getResourceEntryName(theme))
            .putString(AppConst.SETTINGS_PREF_THEME_NAME, themeName).apply()
    }

    /** The saved theme's style, 0 when none was chosen. */
    fun getSelectedTheme(context: Context): Int = settingsPrefs(context).getString(AppConst.SETTINGS_PREF_THEME, null)
        ?.let { context.resources.getIdentifier(it, "style", context.packageName) } ?: 0

    /**
     * "Default" when no name has been saved.
     */
    fun getSelectedThemeName(context: Context): String =
        settingsPrefs(context).getString(AppConst.SETTINGS_PREF_THEME_NAME, null) ?: "Default"

    /** Whether the screen's layout direction (from the locale) is right to left. */
    fun isSelectedLocaleRTL(context: Context?): Boolean =
        context?.resources?.configuration?.layoutDirection == View.LAYOUT_DIRECTION_RTL

    /** An XMLTV time such as "20240501100000 +0000" in ms; 0 when it does not parse. */
    fun epgTimeConverter(time: String?, context: Context?): Long = try {
        // "Z" reads numeric offsets such as "+0000". Null or unparsable text gives 0.
        SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(time!!)!!.time
    } catch (e: Exception) {
        0L
    }

    /** Whether a programme from [start] to [stop] (ms) is on air now. */
    fun isEventVisible(start: Long, stop: Long, context: Context?): Boolean =
        System.currentTimeMillis() in start until stop

    /** The share (0-100) of a programme from [start] to [stop] (ms) still to run. */
    fun getPercentageLeft(start: Long, stop: Long, context: Context?): Int {
        // A zero or negative length gives 0, which also keeps the division below from dividing by
        // zero.
        if (stop <= start) return 0
        // Clamped, so a programme not yet started gives 100 and one that has ended gives 0. 30 of
        // 60 minutes left gives 50.
        val left = (stop - System.currentTimeMillis()).coerceIn(0, stop - start)
        return (left * 100 / (stop - start)).toInt()
    }

    /** Animates the next layout change of [layout] (a ConstraintSet applied right after). */
    fun animationCompleteCallback(layout: ConstraintLayout?) {
        // Must run before the constraints change, so that change is animated over 300 ms.
        if (layout != null) TransitionManager.beginDelayedTransition(layout, ChangeBounds().setDuration(300))
    }

    /** Keeps focus out of [view] and its children, until unBlockFocus. */
    fun blockFocus(view: View?) {
        (view as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }

    /**
     * Non-ViewGroups are left as they are.
     */
    fun unBlockFocus(view: View?) {
        (view as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
    }

    /** The screen-view event; there is no analytics service here, so it is only logged. */
    fun logFirebaseAnalytics(screenName: String, screenClass: String) {
        // Written at error level, as everything through SmartersLog is.
        SmartersLog.e("analytics", "$screenName ($screenClass)")
    }

    // The random number of the announcements request (its "r" field and part of its key)
    var randomNumber: String? = null
    var jsonObj: JSONObject? = null
    /**
     * One client for the whole app, built on first use.
     */
    private var awsAppSyncClient: AWSAppSyncClient? = null

    /** The MD5 of [text] (UTF-8) in lower-case hex. */
    fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }

    /** The device's id, which the announcements panel gets as "deviceid". */
    fun getSBPPanelAnnouncementsToken(context: Context?): String? =
        context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) }

    /** The AppSync client of the app's remote settings (one for the app). */
    fun getAWSAppSyncClient(context: Context): AWSAppSyncClient? {
        // Built from the application context, so it holds no activity. Only the first caller's
        // context is used.
        if (awsAppSyncClient == null) {
            awsAppSyncClient = AWSAppSyncClient.builder()
                .context(context.applicationContext).build()
        }
        return awsAppSyncClient
    }

    /** Retrofit for the announcements panel (AppConst.SBP_PANEL_BASE_URL); answers come on the main thread. */
    fun retrofitObjectSBPPanelAnnouncements(context: Context): Retrofit? {
        var url = AppConst.SBP_PANEL_BASE_URL
        // Same trailing-slash rule as retrofitObject.
        if (!url.endsWith("/")) url += "/"
        return Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }.build()
    }

    /** The Player API's live stream URL: <server>/live/<username>/<password>/<id>.ts. */
    fun liveStreamUrl(context: Context, streamId: String?): String = panelStreamUrl(context, "live", streamId, "ts")

    /**
     * The Player API's catch-up URL of a programme: <server>/timeshift/<username>/<password>/
     * <minutes>/<start, yyyy-MM-dd:HH-mm>/<id>.ts.
     */
    fun catchUpStreamUrl(context: Context, streamId: String?, minutes: Long, start: String): String =
        panelStreamUrl(context, "timeshift", "$minutes/$start/$streamId", "ts")
}
