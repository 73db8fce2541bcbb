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

    fun getCurrentAPPType(context: Context): String =
        loginPrefs(context).getString(AppConst.LOGIN_PREF_CURRENT_APP_TYPE, AppConst.TYPE_API) ?: AppConst.TYPE_API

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

    // Dashboard
    /**
     * The account's node in the favourites/recents tree: its server and username, as a valid key,
     * or (useMD5) the MD5 of them in hex.
     */
    fun getFirebaseRootNodeAddress(context: Context?, useMD5: Boolean): String {
        val prefs = loginPrefs(context!!)
        val account = (prefs.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "") ?: "") + "|" +
            (prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: "")
        if (!useMD5) return account.replace(Regex("[.#$\\[\\]/:|]"), "_")
        return java.security.MessageDigest.getInstance("MD5").digest(account.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    /** Whether the app is purchased: the billing stand-in answers unpaid unless a test set it. */
    fun getBillingP(billingPrefs: android.content.SharedPreferences?): Boolean? =
        billingPrefs?.getBoolean(AppConst.BILLING_P_PURCHASED, false) ?: false

    // What the player plays: the movie list, and the series' episodes and seasons
    var vodList: ArrayList<com.k4.k4protv.model.LiveStreamsDBModel>? = null
    var episodeList: ArrayList<com.k4.k4protv.callback.GetEpisdoeDetailsCallback>? = null
    var currentSeasonEpisodeList: ArrayList<com.k4.k4protv.callback.GetEpisdoeDetailsCallback>? = null
    var seasonsList: ArrayList<com.k4.k4protv.callback.SeasonsDetailCallback>? = null

    fun setVodList(list: List<com.k4.k4protv.model.LiveStreamsDBModel>) {
        vodList = ArrayList(list)
    }

    fun setEpisodeList(list: List<com.k4.k4protv.callback.GetEpisdoeDetailsCallback>) {
        episodeList = ArrayList(list)
    }

    fun setCurrentSeasonEpisodeList(list: List<com.k4.k4protv.callback.GetEpisdoeDetailsCallback>) {
        currentSeasonEpisodeList = ArrayList(list)
    }

    fun setSeasonsList(list: List<com.k4.k4protv.callback.SeasonsDetailCallback>) {
        seasonsList = ArrayList(list)
    }

    /** Plays a movie: the player screen, with the stream's URL (the panel's, when none is given). */
    fun playWithPlayerVOD(context: Context?, from: String?, streamId: String?, streamType: String?, containerExtension: String?,
                          num: String?, name: String?, url: String?, duration: Int) {
        val videoUrl = if (url.isNullOrEmpty()) panelStreamUrl(context!!, "movie", streamId, containerExtension) else url
        context!!.startActivity(android.content.Intent(context, com.k4.k4protv.player.SmartersPlayerIJK::class.java)
            .putExtra(com.k4.k4protv.player.SmartersPlayerIJK.EXTRA_TYPE, streamType).putExtra(com.k4.k4protv.player.SmartersPlayerIJK.EXTRA_STREAM_ID, streamId)
            .putExtra(com.k4.k4protv.player.SmartersPlayerIJK.EXTRA_TITLE, name).putExtra(com.k4.k4protv.player.SmartersPlayerIJK.EXTRA_URL, videoUrl))
    }

    /** Plays an episode, as playWithPlayerVOD does a movie. */
    fun playWithPlayerSeries(context: Context?, from: String?, episodeId: String?, type: String?, containerExtension: String?,
                             episodeIndex: String?, episodeName: String?, seasonsList: Any?, url: String?) {
        val videoUrl = if (url.isNullOrEmpty()) panelStreamUrl(context!!, "series", episodeId, containerExtension) else url
        context!!.startActivity(android.content.Intent(context, com.k4.k4protv.player.SmartersPlayerIJK::class.java)
            .putExtra(com.k4.k4protv.player.SmartersPlayerIJK.EXTRA_TYPE, type).putExtra(com.k4.k4protv.player.SmartersPlayerIJK.EXTRA_STREAM_ID, episodeId)
            .putExtra(com.k4.k4protv.player.SmartersPlayerIJK.EXTRA_TITLE, episodeName).putExtra(com.k4.k4protv.player.SmartersPlayerIJK.EXTRA_URL, videoUrl))
    }

    /** The Player API's stream URL: <server>/<movie|series>/<username>/<password>/<id>.<ext>. */
    private fun panelStreamUrl(context: Context, kind: String, id: String?, extension: String?): String {
        val prefs = loginPrefs(context)
        val server = (prefs.getString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "") ?: "").trimEnd('/')
        return "$server/$kind/${prefs.getString(AppConst.LOGIN_PREF_USERNAME, "")}/" +
            "${prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "")}/$id.$extension"
    }

    fun convertDateToTimeStamp(date: Date?): Long? = date?.time?.div(1000)

    /** The app's label. */
    fun getApplicationName(context: Context?): String? =
        context?.applicationInfo?.loadLabel(context.packageManager)?.toString()

    /** The hidden values of the licence check are not to be had here: none decodes. */
    fun ukde(value: String?): String? = ""

    /**
     * The parental PIN prompt for blocked content (the settings issue writes it); until then it
     * asks nothing and reports a cancel, so blocked content stays closed.
     */
    fun showPasswordDialog(context: Context?, listener: com.k4.k4protv.callback.CustomKeyboardCallbackListener,
                           lifecycleScope: androidx.lifecycle.LifecycleCoroutineScope) {
        listener.onCancelButtonPressed()
    }
}
