/*
 * Imports the logged-in playlist's content into the local database in one coroutine: it checks the
 * login, then downloads live, movie and series categories and lists and the EPG, each step through
 * fetch and then a loader on the IO dispatcher. When live, movies and series all stay marked
 * empty, it stops at the no-content dialog; otherwise it fetches the info of the recently added
 * movies and series and opens the dashboard. The panel type read at start chooses between the
 * Xtream Codes calls, which take the username and password, and the OneStream calls, which take a
 * bearer token. The info of each recent item is passed to the saving code through the current*
 * fields and seasonsArray, which are overwritten item by item.
 */
package com.k4.k4protv.activity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.k4.k4protv.R
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.databinding.ActivityImportDataBinding
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.k4.k4protv.webrequest.PanelApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import retrofit2.Call

/**
 * Downloads the logged-in playlist's content (live, movies, series and the recently added ones
 * with their info) into the local database, then opens the dashboard. A panel with no content at
 * all ends in the no-content dialog.
 */
class ImportDataActivity : BaseActivity() {

    var binding: ActivityImportDataBinding? = null
    var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null
    /**
     * -1 until onCreate reads the user of the logged-in playlist.
     */
    var userID = -1
    var loginType: String? = null
    /**
     * These three flags start true; importAll reads them after the EPG step, and while all are
     * still true the import ends in the no-content dialog instead of the dashboard.
     */
    var isEmptyLive = true
    var isEmptySeries = true
    /**
     * Private, and written in the shown code only through setEmptyMovies.
     */
    private var emptyMovies = true

    private var username: String? = null
    private var password: String? = null
    /**
     * Empty until a OneStream token is obtained; it then holds "Bearer " plus the token and goes
     * with every OneStream call.
     */
    private var bearer = ""
    /**
     * Built in onCreate before importAll starts, so the null-safe calls below find it set.
     */
    private var api: PanelApi? = null

    /**
     * Iterated after the loadLastAdded… calls of the matching panel type, with each entry's info
     * fetched and saved in turn.
     */
    var lastAddedMoviesListXtreamCodes = ArrayList<LiveStreamsDBModel>()
    var lastAddedMoviesListOneStream = ArrayList<LiveStreamsDBModel>()
    var lastAddedSeriesListXtreamCodes = ArrayList<SeriesDBModel>()
    var lastAddedSeriesListOneStream = ArrayList<SeriesDBModel>()

    // The movie or series whose info is being saved
    var currentMovieInfoName: String? = null
    /**
     * With the rest of the current* fields, set just before each save call, which takes no movie
     * or series argument of its own; a later item overwrites the earlier one.
     */
    var currentMovieInfoStreamID: String? = null
    var currentMovieInfoCategoryID: String? = null
    var currentMovieContainerExtension: String? = null
    var currentMovieCover: String? = null
    var currentMovieURL: String? = null
    /**
     * The movie's num as a number, through Common.parseIntZero.
     */
    var currentMovieNum = 0
    var currentSeriesInfoName: String? = null
    var currentSeriesInfoDirector: String? = null
    var currentSeriesInfoBackdrop: String? = null
    var currentSeriesInfoCast: String? = null
    var currentSeriesInfoSeriesID: String? = null
    var currentSeriesInfoPlot: String? = null
    var currentSeriesInfoGenre: String? = null
    var currentSeriesInfoCategoryID: String? = null
    var currentSeriesReleaseDate: String? = null
    var currentSeriesInfoRating: String? = null
    var currentSeriesInfoCover: String? = null
    var currentSeriesInfoTrailer: String? = null
    var currentSeriesInfoLastModified: String? = null
    var currentSeriesNum = 0
    var currentSeriesInfoNameOneStream: String? = null
    var currentSeriesInfoDirectorOneStream: String? = null
    var currentSeriesInfoBackdropOneStream: String? = null
    var currentSeriesInfoCastOneStream: String? = null
    var currentSeriesInfoSeriesIDOneStream: String? = null
    var currentSeriesInfoPlotOneStream: String? = null
    var currentSeriesInfoGenreOneStream: String? = null
    var currentSeriesInfoCategoryIDOneStream: String? = null
    var currentSeriesReleaseDateOneStream: String? = null
    var currentSeriesInfoRatingOneStream: String? = null
    var currentSeriesInfoCoverOneStream: String? = null
    var currentSeriesInfoTrailerOneStream: String? = null
    var currentSeriesInfoLastModifiedOneStream: String? = null
    var currentSeriesInfoTmdbIDOneStream: String? = null
    var currentSeriesInfoEpisodeRuntimeOneStream: String? = null
    var currentSeriesNumOneStream = 0
    /**
     * Replaced for each recent series from its answer's "seasons" array, empty when the answer has
     * none, before getSeriesEpisodeInfo or getSeriesEpisodeInfoOneStream runs.
     */
    var seasonsArray = ArrayList<JsonElement>()

    /**
     * The one shown way to write the private movies flag.
     */
    fun setEmptyMovies(empty: Boolean) {
        emptyMovies = empty
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityImportDataBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        liveStreamDBHandlerActivity = Common.liveStreamDBHandler
        // The user and panel type are read once here; importAll takes its branch from loginType.
        userID = Common.getUserID(this)
        loginType = Common.getCurrentAPPType(this)
        // Missing credentials read as empty strings and then simply fail the login check.
        val prefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        username = prefs.getString(AppConst.LOGIN_PREF_USERNAME, "")
        password = prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "")
        api = Common.retrofitObject(this).create(PanelApi::class.java)
        // The import runs in the activity's lifecycleScope, so it is cancelled if the activity is
        // destroyed before it ends.
        lifecycleScope.launch { importAll() }
    }

    /**
     * Called from importAll between its IO blocks, so the text is set on the main thread.
     */
    private fun progress(text: Int) {
        binding?.tvProgress?.text = getString(text)
    }

    /** The answer's body, or null when the panel cannot be reached or answers otherwise. */
    private suspend fun <T> fetch(call: Call<T>?): T? = withContext(Dispatchers.IO) {
        try {
            call?.execute()?.body()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Order: login check, live, movies, series, EPG, the empty check, recently added, dashboard; a
     * failed fetch skips only its own step.
     */
    private suspend fun importAll() {
        val oneStream = loginType == AppConst.TYPE_ONESTREAM_API
        if (oneStream) {
            // A missing or empty token ends the import in loginFailed.
            val token = fetch(api?.getAuthTokenOneStream(username, password))?.authTokenOneStream
            if (token.isNullOrEmpty()) return loginFailed()
            Common.setOneStreamToken(token, this)
            bearer = "Bearer $token"
        } else if (fetch(api?.validateLogin(username, password))?.userLoginInfo?.auth != 1) {
            return loginFailed()
        }
        // Holders for the loaders, which take Ref holders; each starts false.
        val liveSaved = Ref.ObjectRef<Boolean>().apply { element = false }
        val moviesSaved = Ref.ObjectRef<Boolean>().apply { element = false }
        val seriesSaved = Ref.ObjectRef<Boolean>().apply { element = false }
        progress(R.string.importing_live)
        if (oneStream) {
            fetch(api?.getLiveCategoriesOneStream(bearer))?.let { withContext(Dispatchers.IO) { loadLiveStreamCategoriesOneStream(it) } }
            // A missing or empty live list skips the loader, so isEmptyLive keeps its value.
            fetch(api?.getLiveStreamsOneStream(bearer))?.takeIf { !it.liveStreamsList.isNullOrEmpty() }?.let {
                // This loader takes a BooleanRef, so its result is copied into liveSaved.
                val saved = Ref.BooleanRef()
                withContext(Dispatchers.IO) { loadLiveStreamsOneStreamApi(it, saved) }
                liveSaved.element = saved.element
            }
        } else {
            fetch(api?.getLiveCategories(username, password))?.let { withContext(Dispatchers.IO) { loadLiveStreamCategories(it) } }
            // The Xtream Codes answers are plain lists; an empty one skips the loader.
            fetch(api?.getLiveStreams(username, password))?.takeIf { it.isNotEmpty() }?.let {
                withContext(Dispatchers.IO) { loadLiveStreams(it, liveSaved) }
            }
        }
        progress(R.string.importing_movies)
        if (oneStream) {
            fetch(api?.getVodCategoriesOneStream(bearer))?.let { withContext(Dispatchers.IO) { getVODStreamCategoriesOneStream(it) } }
            fetch(api?.getVodStreamsOneStream(bearer))?.takeIf { !it.vodStreamsList.isNullOrEmpty() }?.let {
                withContext(Dispatchers.IO) { importVodStreamsOneStream(moviesSaved, it) }
            }
        } else {
            fetch(api?.getVodCategories(username, password))?.let { withContext(Dispatchers.IO) { getVODStreamCategories(it) } }
            fetch(api?.getVodStreams(username, password))?.takeIf { it.isNotEmpty() }?.let {
                withContext(Dispatchers.IO) { importVodStreams(it, moviesSaved) }
            }
        }
        progress(R.string.importing_series)
        if (oneStream) {
            fetch(api?.getSeriesCategoriesOneStream(bearer))?.let { withContext(Dispatchers.IO) { getSeriesCategoriesOneStream(it) } }
            fetch(api?.getSeriesOneStream(bearer))?.takeIf { !it.seriesStreamsList.isNullOrEmpty() }?.let {
                withContext(Dispatchers.IO) { getSeriesStreamsOneStreamAPI(seriesSaved, it) }
            }
        } else {
            // The answers are copied into ArrayList, the type these loaders take.
            fetch(api?.getSeriesCategories(username, password))?.let { withContext(Dispatchers.IO) { loadSeriesCategories(ArrayList(it)) } }
            fetch(api?.getSeries(username, password))?.takeIf { it.isNotEmpty() }?.let {
                withContext(Dispatchers.IO) { getSeriesStreams(ArrayList(it), seriesSaved) }
            }
        }
        // The EPG is imported for both panel types, and before the empty check, so it is stored
        // even when the playlist ends in the no-content dialog.
        progress(R.string.importing_epg)
        if (oneStream) {
            fetch(api?.getEPGOneStream(bearer))?.let { withContext(Dispatchers.IO) { loadEPGOneStream(it) } }
        } else {
            fetch(api?.getXMLTV(username, password))?.let { withContext(Dispatchers.IO) { loadXMLTV(it) } }
        }
        // All three categories empty means nothing to show: the dialog takes over and the
        // dashboard is not opened.
        if (isEmptyLive && emptyMovies && isEmptySeries) return showNoContentDialog()
        progress(R.string.importing_recently_added)
        if (oneStream) importRecentlyAddedOneStream() else importRecentlyAdded()
        startActivity(Intent(this, DashboardTVActivity::class.java))
        finish()
    }

    /** The newest movies and series with their info from the panel, kept for the dashboard. */
    private suspend fun importRecentlyAdded() {
        // The old rows are cleared and the lists loaded in one IO block, before any info is
        // fetched.
        withContext(Dispatchers.IO) {
            // an earlier import's rows go first (the dashboard reads them in row order)
            liveStreamDBHandlerActivity?.deleteFromRecentMoviesSeriesInfoTable(userID)
            loadLastAddedMovies()
            loadLastAddedSeries()
        }
        for (movie in lastAddedMoviesListXtreamCodes) {
            // A movie whose info does not come is skipped, and the loop goes on.
            val info = fetch(api?.getVodInfo(username, password, movie.streamId))?.info ?: continue
            setCurrentMovie(movie)
            // Only the first backdrop is kept; a missing durationSec saves as 0.
            saveMovieInfo(info.director, info.backdropPath?.firstOrNull(), info.cast, info.plot, info.genre,
                info.releasedate, info.youtubeTrailer, info.rating, info.duration, (info.durationSec ?: 0).toLong())
        }
        for (series in lastAddedSeriesListXtreamCodes) {
            // The answer must be a JSON object with an "info" object, or the series is skipped.
            val answer = fetch(api?.getSeriesInfo(username, password, series.seriesID))?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            val info = answer.get("info")?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            currentSeriesInfoName = info.text("name")
            currentSeriesInfoDirector = info.text("director")
            currentSeriesInfoBackdrop = info.getAsJsonArray("backdrop_path")?.firstOrNull()?.asString
            currentSeriesInfoCast = info.text("cast")
            currentSeriesInfoSeriesID = series.seriesID
            currentSeriesInfoPlot = info.text("plot")
            currentSeriesInfoGenre = info.text("genre")
            currentSeriesInfoCategoryID = info.text("category_id")
            currentSeriesReleaseDate = info.text("releaseDate")
            currentSeriesInfoRating = info.text("rating")
            currentSeriesInfoCover = info.text("cover")
            currentSeriesInfoTrailer = info.text("youtube_trailer")
            currentSeriesInfoLastModified = info.text("last_modified")
            currentSeriesNum = Common.parseIntZero(series.num)
            // A series without a "seasons" array gets an empty list.
            seasonsArray = ArrayList(answer.getAsJsonArray("seasons")?.toList() ?: emptyList())
            withContext(Dispatchers.IO) { getSeriesEpisodeInfo() }
        }
    }

    /**
     * Mirrors importRecentlyAdded with the OneStream calls, table and fields; the info uses
     * camelCase keys.
     */
    private suspend fun importRecentlyAddedOneStream() {
        withContext(Dispatchers.IO) {
            liveStreamDBHandlerActivity?.deleteFromRecentMoviesSeriesInfoTableOneStream(userID)
            loadLastAddedMoviesOneStream()
            loadLastAddedSeriesOneStream()
        }
        for (movie in lastAddedMoviesListOneStream) {
            val info = fetch(api?.getVodInfoOneStream(bearer, movie.streamId))?.info ?: continue
            setCurrentMovie(movie)
            // The OneStream info has no formatted duration, so null goes in its place, and
            // durationSecs is parsed from text.
            saveMovieInfo(info.director, info.backdropPath?.firstOrNull(), info.cast, info.plot, info.genre,
                info.releaseDate, info.youtubeTrailer, info.rating, null, Common.parseIntZero(info.durationSecs).toLong())
        }
        for (series in lastAddedSeriesListOneStream) {
            val answer = fetch(api?.getSeriesInfoOneStream(bearer, series.seriesID))?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            val info = answer.get("info")?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            currentSeriesInfoNameOneStream = info.text("name")
            currentSeriesInfoDirectorOneStream = info.text("director")
            currentSeriesInfoBackdropOneStream = info.getAsJsonArray("backdrop")?.firstOrNull()?.asString
            currentSeriesInfoCastOneStream = info.text("cast")
            currentSeriesInfoSeriesIDOneStream = series.seriesID
            currentSeriesInfoPlotOneStream = info.text("plot")
            currentSeriesInfoGenreOneStream = info.text("genre")
            currentSeriesInfoCategoryIDOneStream = info.text("categoryId")
            currentSeriesReleaseDateOneStream = info.text("releaseDate")
            currentSeriesInfoRatingOneStream = info.text("rating")
            currentSeriesInfoCoverOneStream = info.text("cover")
            currentSeriesInfoTrailerOneStream = info.text("youtubeTrailer")
            currentSeriesInfoLastModifiedOneStream = info.text("lastModified")
            currentSeriesInfoTmdbIDOneStream = info.text("tmdbId")
            currentSeriesInfoEpisodeRuntimeOneStream = info.text("episodeRunTime")
            currentSeriesNumOneStream = Common.parseIntZero(series.num)
            seasonsArray = ArrayList(answer.getAsJsonArray("seasons")?.toList() ?: emptyList())
            withContext(Dispatchers.IO) { getSeriesEpisodeInfoOneStream() }
        }
    }

    /**
     * A value that is missing, JSON null, an object or an array reads as null; only a primitive
     * gives its text.
     */
    private fun JsonObject.text(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString

    /**
     * Copies the movie's list fields into the current* fields before its info is saved.
     */
    private fun setCurrentMovie(movie: LiveStreamsDBModel) {
        currentMovieInfoName = movie.name
        currentMovieInfoStreamID = movie.streamId
        currentMovieInfoCategoryID = movie.categoryId
        currentMovieContainerExtension = movie.contaiinerExtension
        currentMovieCover = movie.streamIcon
        currentMovieURL = movie.url
        currentMovieNum = Common.parseIntZero(movie.num)
    }

    private suspend fun saveMovieInfo(
        director: String?, backdrop: String?, cast: String?, plot: String?, genre: String?, releaseDate: String?,
        trailer: String?, rating: String?, finalDuration: String?, durationSecs: Long
    ) {
        // saveVodInfo takes each value in a Ref holder, so each value is wrapped; its last two
        // arguments are always null here.
        fun ref(value: Any?) = Ref.ObjectRef<Any?>().apply { element = value }
        val duration = Ref.LongRef().apply { element = durationSecs }
        withContext(Dispatchers.IO) {
            saveVodInfo(ref(director), ref(backdrop), ref(cast), ref(plot), ref(genre), ref(releaseDate), ref(trailer),
                ref(rating), ref(finalDuration), duration, ref(null), ref(null))
        }
    }

    /**
     * Shows a toast, returns to the user list, and closes this screen, so nothing further is
     * imported.
     */
    private fun loginFailed() {
        Common.showToast(this, getString(R.string.invalid_playlist_credentials))
        startActivity(Intent(this, MultiUserActivity::class.java))
        finish()
    }

    /**
     * The dialog cannot be cancelled by Back or an outside touch, so its button is the only way
     * on; the shadow view dims the screen behind it.
     */
    private fun showNoContentDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
        CustomDialogNoContentAvailable(this).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    /**
     * Opens the routing screen in place of this one.
     */
    fun proceedToRoutingActivity() {
        startActivity(Intent(this, RoutingActivity::class.java))
        finish()
    }

    /**
     * Tells that the playlist has no content; its button removes the playlist's data and the
     * playlist, then goes to the routing screen.
     */
    inner class CustomDialogNoContentAvailable(context: Activity) : Dialog(context) {
        /**
         * The layout's retry button is hidden, and its logout button, relabelled OK, is the only
         * action.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_no_content_available)
            findViewById<TextView>(R.id.tv_title).text = context.getString(R.string.no_content_title)
            findViewById<TextView>(R.id.tv_message).text = context.getString(R.string.no_content_message)
            findViewById<View>(R.id.btn_retry).visibility = View.GONE
            findViewById<TextView>(R.id.tv_logout).text = context.getString(R.string.ok)
            val button = findViewById<LinearLayout>(R.id.btn_logout)
            // The focus starts on the only button, so one press of the select key reaches it.
            button.requestFocus()
            // lifecycleScope here is the activity's, as this is an inner class, so
            // dismissNoContentDialog runs on the activity's scope.
            button.setOnClickListener { lifecycleScope.launch { dismissNoContentDialog(this@CustomDialogNoContentAvailable) } }
        }
    }
}
