package com.k4.k4protv.utils

import com.k4.k4protv.model.RecentMoviesInfoModel

/**
 * Constants and shared state of the app.
 */
object AppConst {
    // Login types of a playlist (also the app type stored for the current user)
    const val TYPE_API = "api"
    const val TYPE_ONESTREAM_API = "onestream_api"

    const val DOWNLOADED_STATUS = "downloaded"

    // Shared preferences and their keys
    const val LOGIN_SHARED_PREFERENCE = "loginPrefs"
    const val SETTINGS_SHARED_PREFERENCE = "settingsPrefs"
    const val LOGIN_PREF_USERNAME = "username"
    const val LOGIN_PREF_PASSWORD = "password"
    const val LOGIN_PREF_SERVER_URL = "serverUrl"
    const val LOGIN_PREF_SERVER_URL_MAG = "serverUrlMAG"
    const val LOGIN_PREF_SERVER_PORT = "serverPort"
    const val LOGIN_PREF_EXP_DATE = "expDate"
    const val LOGIN_PREF_IS_TRIAL = "isTrial"
    const val LOGIN_PREF_ACTIVE_CONS = "activeCons"
    const val LOGIN_PREF_CREATE_AT = "createdAt"
    const val LOGIN_PREF_MAX_CONNECTIONS = "maxConnections"
    const val LOGIN_PREF_SERVER_PROTOCOL = "serverProtocol"
    const val LOGIN_PREF_SERVER_HTTPS_PORT = "serverPortHttps"
    const val LOGIN_PREF_SERVER_RTMP_PORT = "serverPortRtmp"
    const val LOGIN_PREF_SERVER_TIME_ZONE = "serverTimeZone"
    const val LOGIN_PREF_ALLOWED_FORMAT = "allowedFormat"
    const val LOGIN_PREF_TIME_FORMAT = "timeFormat"
    const val LOGIN_PREF_PLAYLIST_ICON = "playlistIcon"
    const val LOGIN_PREF_PLAYLIST_NAME = "playlistName"
    const val LOGIN_PREF_USER_ID = "userID"
    const val LOGIN_PREF_CURRENT_APP_TYPE = "currentAppType"
    const val LOGIN_PREF_ONESTREAM_TOKEN = "oneStreamToken"

    const val defaultTimeFormat = "HH:mm"

    // The posters of Home, Movies and Series, cleared at each login
    var homeFragmentPosterList = ArrayList<RecentMoviesInfoModel>()
    val moviesFragmentPosterList = ArrayList<RecentMoviesInfoModel>()
    val seriesFragmentPosterList = ArrayList<RecentMoviesInfoModel>()
    var needToCheckAdultBlockStatus = true

    // Dashboard
    // The purchase switch: when on, playing needs the purchase (Common.getBillingP)
    val k12ee43cdsaceew32ljhlk1312c3c2DQff = true
    // The billing preferences (file name) and the purchase flag in them; the billing stand-in
    // (APPInPurchaseActivity) never sets it
    const val LOGIN_PREF_BILLING_P = "billingPrefs"
    const val BILLING_P_PURCHASED = "purchased"
    // The favourites and recents tree (Firebase): <root>/<PARENT_PATH_*>/<CHILD_PATH_*>/<id>
    const val PARENT_PATH_FAV = "favourites"
    const val PARENT_PATH_RECENT = "recent"
    const val CHILD_PATH_LIVE = "live"
    const val CHILD_PATH_MOVIES = "movies"
    const val CHILD_PATH_SERIES = "series"
    // Whether the account's root node is the MD5 form (set once the old layout is migrated)
    var useMD5forFirebaseEncryption = false
    // Favourites, recents and the continue-watching list read from the tree
    val movieFavouritesList = ArrayList<com.k4.k4protv.model.LiveStreamsDBModel>()
    val seriesFavouritesList = ArrayList<com.k4.k4protv.model.SeriesDBModel>()
    val movieRecentList = ArrayList<com.k4.k4protv.model.ContinueWatchingMoviesSeriesClass>()
    val seriesRecentList = ArrayList<com.k4.k4protv.pojo.FirebaseRecentSeriesEpisodesModel>()
    val continueWatchingMoviesSeriesListFromFirebase = ArrayList<com.k4.k4protv.model.ContinueWatchingMoviesSeriesClass>()
    // Stream ids whose favourite state changed while their page was hidden
    val moviesStreamIDsToNotify = ArrayList<String>()
    val seriesStreamIDsToNotify = ArrayList<String>()
    // Categories whose content is blocked (adult), and the Home row of continue watching
    val adultCategoryIDList = ArrayList<com.k4.k4protv.model.AdultCategoryModel?>()
    var rowIndexContinueWatching = 0
}
