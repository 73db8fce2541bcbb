package com.k4.k4protv.utils

import com.k4.k4protv.model.AdultCategoryModel
import com.k4.k4protv.model.ContinueWatchingMoviesSeriesClass
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.model.RecentMoviesInfoModel
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.pojo.FirebaseRecentSeriesEpisodesModel

/**
 * Constants and shared state of the app.
 */
object AppConst {
    // Login types of a playlist (also the app type stored for the current user)
    const val TYPE_API = "api"
    /**
     * These login types are stored as text with saved users. Changing a value would stop existing
     * users from matching it.
     */
    const val TYPE_ONESTREAM_API = "onestream_api"

    const val DOWNLOADED_STATUS = "downloaded"

    // Shared preferences and their keys
    const val LOGIN_SHARED_PREFERENCE = "loginPrefs"
    const val SETTINGS_SHARED_PREFERENCE = "settingsPrefs"
    /**
     * These keys are already written on devices. Renaming one makes its saved value unreadable.
     */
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

    /**
     * A date-format pattern with a 24-hour clock, for example 14:05.
     */
    const val defaultTimeFormat = "HH:mm"

    // The posters of Home, Movies and Series, cleared at each login
    var homeFragmentPosterList = ArrayList<RecentMoviesInfoModel>()
    /**
     * Home's list is a var and may be replaced. The Movies and Series lists are vals, so they can
     * only be cleared in place.
     */
    val moviesFragmentPosterList = ArrayList<RecentMoviesInfoModel>()
    val seriesFragmentPosterList = ArrayList<RecentMoviesInfoModel>()
    var needToCheckAdultBlockStatus = true

    // The purchase switch: when on, playing needs the purchase (Common.getBillingP)
    val k12ee43cdsaceew32ljhlk1312c3c2DQff = true
    // The billing preferences (file name) and the purchase flag in them; the billing stand-in
    // (APPInPurchaseActivity) never sets it
    const val LOGIN_PREF_BILLING_P = "billingPrefs"
    /**
     * The purchase flag's key inside the billingPrefs file.
     */
    const val BILLING_P_PURCHASED = "purchased"
    // The favourites and recents tree (Firebase): <root>/<PARENT_PATH_*>/<CHILD_PATH_*>/<id>
    const val PARENT_PATH_FAV = "favourites"
    /**
     * For example, a movie favourite sits at <root>/favourites/movies/<id>.
     */
    const val PARENT_PATH_RECENT = "recent"
    const val CHILD_PATH_LIVE = "live"
    const val CHILD_PATH_MOVIES = "movies"
    const val CHILD_PATH_SERIES = "series"
    // Whether the account's root node is the MD5 form (set once the old layout is migrated)
    var useMD5forFirebaseEncryption = false
    // Favourites, recents and the continue-watching list read from the tree
    val movieFavouritesList = ArrayList<LiveStreamsDBModel>()
    val seriesFavouritesList = ArrayList<SeriesDBModel>()
    val movieRecentList = ArrayList<ContinueWatchingMoviesSeriesClass>()
    val seriesRecentList = ArrayList<FirebaseRecentSeriesEpisodesModel>()
    val continueWatchingMoviesSeriesListFromFirebase = ArrayList<ContinueWatchingMoviesSeriesClass>()
    // Stream ids whose favourite state changed while their page was hidden
    val moviesStreamIDsToNotify = ArrayList<String>()
    val seriesStreamIDsToNotify = ArrayList<String>()
    // Keys in the login preferences (SettingsActivity.sharedPrefs) and their defaults
    const val LOGIN_PREF_ACTIVE_SUBTITLES = "activeSubtitles"
    const val LOGIN_PREF_SORT = "sort"
    const val LOGIN_PREF_AUTOPLAY_VIDEOS = "autoplayVideos"
    const val LOGIN_PREF_AUTO_CLEAR_CACHE = "autoClearCache"
    const val LOGIN_PREF_USER_AGENT = "userAgent"
    const val LOGIN_PREF_SELECTED_LANGUAGE = "selectedLanguage"
    const val LOGIN_PREF_MEDIA_CODEC = "mediaCodec"
    const val LOGIN_PREF_BUFFER_SIZE = "bufferSize"
    const val LOGIN_PREF_NETWORK_SPEED = "networkSpeed"
    const val LOGIN_PREF_OPENSL_ES = "openSLES"
    const val LOGIN_PREF_OPENGL = "openGL"
    /**
     * These defaults apply when a key has no saved value. defaultNetworkSpeed is the text "false",
     * not a Boolean, matching how it is stored.
     */
    const val defaultActiveSubtitles = true
    const val defaultAutoPlayVideos = true
    const val defaultAutoClearCache = false
    const val USER_AGENT = "K4 Pro TV"
    const val DEFAULT_LANGUAGE = "English"
    const val defaultDecoder = "Hardware Decoder"
    const val defaultNetworkSpeed = "false"
    const val defaultBufferSize = 15
    // The theme, in the settings preferences: its style's resource name and its name in the list
    const val SETTINGS_PREF_THEME = "theme"
    const val SETTINGS_PREF_THEME_NAME = "themeName"
    // The speed test's server list (stubs/panel serves one on loopback at /speedtest/servers)
    var SPEED_TEST_SERVER_LIST_URL = "http://127.0.0.1:8088/speedtest/servers"
    // The watching history: movies and series to continue, and recently watched live channels
    val liveRecentList = ArrayList<LiveStreamsDBModel>()
    // A dashboard page fades in on resume while set; a screen opened over it (the TV guide) clears it.
    var shouldAnimateFragmentOnResume = true

    const val TYPE_M3U = "m3u"
    // The position of the focused result (set by the search adapters)
    var CURRENT_ITEM_INDEX = 0
    // While set, the search page's views take no focus when the page resumes
    var blockMasterSearchFocusFirstTime = false
    // Categories whose content is blocked (adult) until the parental PIN is given
    val adultCategoryIDList = ArrayList<AdultCategoryModel?>()
    val liveFavouritesList = ArrayList<LiveStreamsDBModel>()
    // Where the movie/series info screen was opened from, and which item to refresh on return
    var moviesFragmentResumedFrom = ""
    /**
     * -1 means there is no clicked item to refresh.
     */
    var moviesClickedIndex = -1
    var moviesCategoryIDToNotify = ""
    var seriesFragmentResumedFrom = ""
    var seriesClickedIndex = -1
    var seriesCategoryIDToNotify = ""

    // The announcements panel: its address (AppSync's remote setting replaces it; stubs/panel serves
    // one on loopback at /sbp/), the app's account there and the salt of the request key (placeholders
    // to be set for a real panel), and the action that asks for the announcements
    var SBP_PANEL_BASE_URL = "http://127.0.0.1:8088/sbp/"
    const val SBP_PANEL_API_USERNAME = "YOUR_SBP_PANEL_API_USERNAME"
    const val SBP_PANEL_API_PASSWORD = "YOUR_SBP_PANEL_API_PASSWORD"
    const val SBP_PANEL_SALT = "YOUR_SBP_PANEL_SALT"
    const val FIREBASE_ACTION_GET_ANNOUNCEMENTS = "getAnnouncements"

    var movieFavoritesRowShowing = false
    var seriesFavoritesRowShowing = false
    // "true" when a favourite changed while the view-all screen's popup was shown
    var shouldCheckFavoriteStatusOfMoviesInVODAllActPopUp = "false"
    var shouldCheckFavoriteStatusOfSeriesInVODAllActPopUp = "false"

    // The player keeps the episode (and its season) it plays here, and sends this local broadcast
    // when it returns, so the series screen refreshes its resume button and progress
    const val LOGIN_PREF_CURRENTLY_PLAYING_VIDEO = "currentlyPlayingVideo"
    const val LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_SEASON = "currentlyPlayingVideoSeason"
    /**
     * The sender and the receiver must use this exact action string. The package prefix keeps it
     * apart from other apps' actions.
     */
    const val ACTION_UPDATE_RECENTLY_PLAYED_EPISODE_INFO = "com.k4.k4protv.UPDATE_RECENTLY_PLAYED_EPISODE_INFO"
    // Whether the player saves an episode to the recents only after 10 seconds of it
    val shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds = true
    // Set when a series' favourite changes, so the other screens re-read it (with the ids below)
    var shouldCheckFavoriteStatusInSeries = false
    // TMDB (v3 API), for the cast of a series; the runner and the tests point it at the stand-in
    var TMDB_BASE_URL = "https://api.themoviedb.org/"
    // The Home row of continue watching
    var rowIndexContinueWatching = 0
}
