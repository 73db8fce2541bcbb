/*
 * Shows one series' detail screen. Intent extras fill the header first. SeriesPresenter then
 * fetches the series JSON for the standard or OneStream app type, and the matching callback parses
 * seasons and episodes into shared lists that set_episode_data turns into the episode row and the
 * Watch/Resume target, using AppConst.seriesRecentList. Each callback then starts a cast lookup
 * through SearchTVShowsPresenter; the cast callback, onFailed and the series error callbacks all
 * end in startMovieTitleMarquee, which reveals the info, sets isAllInfoLoaded and loads related
 * series. screenNumber links onKeyDown to the screenNo*_dpad* methods, which swap ConstraintSets
 * and row focus, while favourites go through Firebase Realtime Database and
 * AppConst.seriesFavouritesList.
 */
package com.k4.k4protv.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.Fade
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.load
import coil.request.ImageRequest
import coil.size.Scale
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.JsonElement
import com.k4.k4protv.R
import com.k4.k4protv.adapter.CastAndCrewAdapter
import com.k4.k4protv.adapter.RelatedSeriesAdapter
import com.k4.k4protv.adapter.SeriesEpisodesAdapter
import com.k4.k4protv.adapter.SeriesSeasonsAdapter
import com.k4.k4protv.callback.GetEpisdoeDetailsCallback
import com.k4.k4protv.callback.SearchTMDBTVShowsCallback
import com.k4.k4protv.callback.SeasonsDetailCallback
import com.k4.k4protv.callback.TMDBCastsCallback
import com.k4.k4protv.callback.TMDBTVShowsInfoCallback
import com.k4.k4protv.callback.TMDBTrailerCallback
import com.k4.k4protv.databinding.ActivitySeriesInfoBinding
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.model.ContinueWatchingMoviesSeriesClass
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.pojo.FirebaseRecentSeriesEpisodesModel
import com.k4.k4protv.preference.IjkListPreference
import com.k4.k4protv.presenter.SearchTVShowsPresenter
import com.k4.k4protv.presenter.SeriesPresenter
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.k4.k4protv.utils.FileMediaDataSource
import com.k4.k4protv.utils.MeasureHelper
import com.k4.k4protv.utils.SurfaceRenderView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows one series: merges details from the series-info response into fields already set, builds
 * season and episode lists, and reflects favourite status.
 *
 * Focus moves between three vertical screens tracked by screenNumber, and each screen has its own
 * ConstraintSet applied to layout.
 *
 * Handles D-pad keys on four screens chosen by screenNumber: 0 is the action buttons and 1 to 3
 * are the lower sections. It also gets series callbacks.
 *
 * Series detail screen. Holds the full episode list of one series, the episodes of the selected
 * season, and the state the watch/resume button uses to start playback.
 */
class SeriesInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriesInterface {
    /**
     * Set only by getTVShowCasts, and only when the cast list is non-empty. The D-pad methods read
     * a null value here as "there is no cast row" and skip that section when moving up or down.
     */
    private var adapterCastAndCrew: CastAndCrewAdapter? = null
    /**
     * Replaced on every fetchRelatedSeries run. The favourite completion listeners call
     * notifySingleStreamID on it so the related row can redraw the one series whose favourite
     * state changed.
     */
    private var adapterRelatedSeries: RelatedSeriesAdapter? = null

    /**
     * Cloned in onCreate from the layout as first inflated, so applying it brings back the screen
     * 0 arrangement with the action buttons; screenNo1_dpadUP is the only method here that applies
     * it.
     */
    private var constraintSetMain = ConstraintSet()

    /**
     * Cloned from activity_series_info_2 and applied when the episode row takes focus, both going
     * down from screen 0 and coming back up from screen 2.
     */
    private var constraintSetEpisodes = ConstraintSet()

    /**
     * Cloned from activity_series_info_3 and applied for the cast row, on the way down from screen
     * 1 and back up from screen 3.
     */
    private var constraintSetCastAndCrew = ConstraintSet()

    /**
     * Cloned from activity_series_info_4 and applied for the related-series row, either below the
     * cast row or straight below the episode row when rvCastAndCrew has no adapter.
     */
    private var constraintSetRelatedMovies = ConstraintSet()

    /**
     * A new PopupWindow is built on every showSeasonsPopup call; dismissPopupWindow closes
     * whichever one is stored here at that moment.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Loaded in onCreate, with _rtl variants for right-to-left locales. A row heading runs
     * zoom_in_4 when its row gains focus and zoom_out_4 when it loses it; both stay null before
     * onCreate.
     */
    private var zoom_out_4: Animation? = null
    private var zoom_in_4: Animation? = null

    /**
     * Taken from the seriesID extra. It is sent with the episode request, matched against the
     * recently watched and favourites lists, and copied into every parsed episode as seriesId.
     */
    private var seriesID: String? = null
    private var streamType: String? = null

    /**
     * The name extra. It is the search term when no tmdb id is known, the exact string
     * getTVShowsInfo compares result names with, and it is copied into each episode as
     * series_name.
     */
    private var title: String? = null
    private var num: String? = null
    /**
     * Header fields from the intent. The response callbacks overwrite genre, plot, director and
     * release date only when they are blank, and director and release date also when they are
     * "N/A", so a real value from the intent is kept over the server's.
     */
    private var genre: String? = null
    /**
     * Poster URL from the cover extra; besides the poster view it becomes image and mainSeriesImg
     * on every parsed episode.
     */
    private var cover: String? = null
    private var plot: String? = null
    private var director: String? = null
    private var lastModified: String? = null
    private var releaseDate: String? = null
    /**
     * Set in initVerificationParams to the pattern yyyy/MM/dd HH:mm:ss. onPlayClick uses it to
     * format the install time and to parse both strings it hands to df().
     */
    private var fr: SimpleDateFormat? = null
    private var dt: Date? = null
    private var una: String? = null
    private var unad: String? = null
    private var ukd: String? = null
    private var elv: String? = null
    private var uk: String? = null
    /**
     * Target of the Watch/Resume button. episodeURLToPlay and the play_resume_button_* fields are
     * set together by set_episode_data, updateRecentWatchedProgressBar and updateSeason: they name
     * the last-watched episode of this series or, when there is none, the first episode in the
     * selected season's list. onPlayClick passes the id, extension, name and URL on to
     * Common.playWithPlayerSeries.
     */
    private var episodeURLToPlay: String? = null
    private var play_resume_button_episodeID: String = ""
    private var play_resume_button_containerExtension: String = ""
    private var play_resume_button_episodeName: String = ""

    /**
     * Episodes of the season in FirstSeasonNumber, in the order they appear in the full list. The
     * same list object is published as Common.currentSeasonEpisodeList, and the update methods
     * clear and refill it in place before calling notifyDataSetChanged.
     */
    private val singleSeasonEpisodes = ArrayList<GetEpisdoeDetailsCallback>()
    /**
     * Every parsed episode of every season, appended by episodeSetFromJson. Each parse attempt
     * clears it first, so it holds the result of the last shape that parsed.
     */
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()

    /**
     * set_episode_data assigns it the very same ArrayList as episdoeDetailsCallbacksList, not a
     * copy, so clearing or filling one changes the other.
     */
    private var episdoeDetailsCallbacksListRefined = ArrayList<GetEpisdoeDetailsCallback>()
    private var play_resume_button_streamIcon: String = ""

    private var layoutManagerSeasons: RecyclerView.LayoutManager? = null
    private var layoutManagerEpisodes: RecyclerView.LayoutManager? = null
    private var layoutManagerCastAndCrew: RecyclerView.LayoutManager? = null
    var layoutManagerRelatedMovies: RecyclerView.LayoutManager? = null
    /**
     * Position in seasonsArray that the seasons popup scrolls to after each layout.
     * setSeasonsAdapter derives it from FirstSeasonNumber, and dismissPopupWindow stores whatever
     * value it is given.
     */
    private var currentlySelectedSeasonIndex: Int = 0
    /**
     * Handed to RelatedSeriesAdapter in fetchRelatedSeries once the IO step has returned.
     */
    var relatedSeriesList: ArrayList<SeriesDBModel> = ArrayList<SeriesDBModel>()
    private var play_resume_button_seasonNumber: Int = 0
    /**
     * Category of the series, from the categoryID extra. fetchRelatedSeries and
     * addRemoveFavoriteButtonClicked dereference it with !!, so both rely on the extra having been
     * present. episodeSetFromJson copies it into each episode when it is non-null.
     */
    var categoryID: String? = null
    /**
     * Filled from the last-watched entry as elapsed seconds converted to milliseconds (95 becomes
     * 95000), or, for a first episode, from parseIntZero of that episode's elapsed_time text as
     * stored.
     */
    private var play_resume_button_seek_time: Int = 0
    private var fmw: String? = null

    /**
     * Kept between callbacks, so a response whose info has no backdrop_path array leaves the
     * earlier array in place. backdrop holds the entry picked at random, or the backdrop extra,
     * and is also given to CastAndCrewAdapter.
     */
    private var jsonArrayBackdrop: JSONArray? =null
    private var backdrop: String? =null

    private var loginPreferencesSharedPref_billing_p: SharedPreferences? = null
    private var df: DateFormat? = null
    private val series_cover: String = ""
    private var seriesRating: String? = null

    private var seriesPresenter: SeriesPresenter? = null
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null

    private var videoQualityList = ArrayList<kotlin.String?>()

    private var audioChannelList = ArrayList<kotlin.String?>()
    /**
     * Starts true and is only ever set to false, in onPlayClick. Once that check fails, every
     * later Play press does nothing for this activity instance. Its value at that moment is also
     * passed to each new SeriesEpisodesAdapter.
     */
    private var rq = true

    private var oneStreamToken:String= ""
    /**
     * Defaults to the standard API type until onCreate reads the configured type. It selects the
     * request in initializeSeriesSeasonsRequest and decides how episodeSetFromJson reads the added
     * field.
     */
    private var currentAppType: String = AppConst.TYPE_API
    /**
     * TMDB id of the show, from the intent or the response. The standard-API callback overwrites
     * it with info.tmdb whenever that key is present; the OneStream callback fills it from
     * info.tmdb_id only when it is blank. A non-empty value at the end of either callback skips
     * the title search and asks for cast directly.
     */
    private var tmdbID: String? = null

    /**
     * Season number whose episodes are listed. set_episode_data starts it at the first parsed
     * episode's season and moves it to the last-watched episode's season. updateSeason sets it to
     * the season picked in the popup, and updateRecentlyPlayedSeriesEpisodeInfo can load it from
     * preferences.
     */
    private var FirstSeasonNumber: Int = 0

    // others
    private var context: Context? = null

    // these are shared preferences
    private var loginPreferencesSharedPref: SharedPreferences? = null

    // these aer adapters
    private var adapterEpisodes: SeriesEpisodesAdapter? = null
    /**
     * Rebuilt every time the seasons popup opens, over the shared seasonsArray.
     */
    private var adapterSeasons: SeriesSeasonsAdapter? = null

    // these are callbacks
    private val seasonsDetailCallbacks1 = ArrayList<SeasonsDetailCallback>()
    /**
     * Distinct season numbers in order of first appearance among the parsed episodes, rebuilt by
     * set_episode_data. Its size becomes the "N Seasons" text, and more than one entry shows the
     * seasons arrow. An episode without a season number adds -1 as a season of its own.
     */
    private val seasonsArray = ArrayList<Int>()

    // this is cover
    private var episodeCover: String = ""

    /**
     * Database root, set in onCreate or through setRef. If it is null, the favourite write and
     * delete fail on !! inside their try blocks, so nothing is written and the icon is not
     * updated.
     */
    private var ref: DatabaseReference? = null
    /**
     * Set in onCreate right after inflation. Almost every access uses ?., so code that runs
     * without a binding simply does nothing.
     */
    var binding: ActivitySeriesInfoBinding? = null
        private set
    private var hideCastsSection = false

    /**initialize the object userName*/
    private var userName: String = ""

    /**initialize the object password */
    private var password: String = ""

    /**
     * Minimum gap in ms between D-pad presses that onKeyDown enforces. With 0, the test now - last
     * < 0 holds only if the clock moves backwards, so presses are not throttled.
     */
    private val DpadPauseTime = 0
    private val DpadPauseTimeLeftRight = 0

    /**
     * False until startMovieTitleMarquee runs. While it is false, onKeyDown consumes every key and
     * onPlayClick ignores clicks.
     */
    private var isAllInfoLoaded : Boolean = false

    /**
     * When rvCastAndCrew has no adapter, screenNo1_dpadDown shows the related row with the value
     * 2. With neither episodes nor cast, screenNo0_dpadDown focuses the related row while the
     * value is still 1.
     */
    var screenNumber = 0

    /**
     * Time of the last D-pad press that onKeyDown accepted; the vertical and horizontal keys share
     * this one timestamp.
     */
    private var DPADLastPressTimeVOD: Long = 0

    /**
     * True from onCreate until the first onResume, which clears it instead of refreshing the
     * related row.
     */
    private var isOnCreateCalled : Boolean = false

    /**
     * Handles the standard-API series response. It fills blank header fields and the backdrop from
     * info, then parses seasons and episodes into the shared lists, and afterwards runs
     * set_episode_data and starts the cast lookup. Those last steps run even for a null, "[]" or
     * unparsable result. tmdbID has to be read from info before the final branch chooses between
     * asking for cast by id and searching by title.
     */
    override fun getSeriesEpisodeInfo(result: JsonElement?) {
        if (result != null) {
            try {
                // A literal [] body means there is no series data. Parsing is skipped, but the
                // steps after the try blocks still run.
                if (result.toString() != "[]") {

                    var jsonObject: JSONObject? = null
                    try {
                        // On a parse failure jsonObject stays null, so every has() check below is
                        // false and nothing is filled or parsed.
                        jsonObject = JSONObject(result.toString())
                    } catch (e: Exception) {
                    }

                    var jsonArrayStr: String? = null
                    try {
                        // Android's JSONObject.getString turns an array or object value into its
                        // JSON text. These strings only test whether the key is present and
                        // compare it with "[]"; the lists themselves are read again below with
                        // typed getters.
                        jsonArrayStr = if (jsonObject != null && jsonObject.has("seasons")) {
                            jsonObject.getString("seasons")
                        } else {
                            null
                        }
                    } catch (e: Exception) {
                    }

                    var jsonArray2Str: String? = null
                    try {
                        jsonArray2Str =
                            if (jsonObject != null && jsonObject.has("episodes")) {
                                jsonObject.getString("episodes")
                            } else {
                                null
                            }
                    } catch (e: Exception) {
                    }

                    try {
                        var isInfoOK = false
                        var infoString: JSONObject? = null
                        try {
                            // isInfoOK still ends true when info is missing or is not an object.
                            // infoString then stays null, and every has() check below is false.
                            if (jsonObject != null && jsonObject.has("info")) {

                                if (jsonObject.get("info") is JSONObject) {
                                    val jsonObj = jsonObject.getJSONObject("info")
                                    if (jsonObj != null) {
                                        infoString = jsonObj
                                    } else {
                                        infoString = JSONObject()
                                    }
                                }
                            }

                            isInfoOK = true
                        } catch (e: Exception) {

                            isInfoOK = false
                        }

                        if (isInfoOK){

                            try {

                                if (infoString?.has("backdrop_path") == true) {
                                    // Only an array is taken. A backdrop_path given as a string
                                    // leaves jsonArrayBackdrop as it was.
                                    if (infoString?.get("backdrop_path") is JSONArray){
                                        jsonArrayBackdrop = infoString?.getJSONArray("backdrop_path")
                                    }
                                }
                                try{
                                    // Show one of the backdrops at random
                                    if (jsonArrayBackdrop != null && jsonArrayBackdrop!!.length() > 0){
                                        val random = Random()
                                        // nextInt(n) returns 0 to n-1, so with three backdrops any
                                        // of indexes 0, 1 and 2 can be shown, and each response
                                        // may pick a different one.
                                        val index = random.nextInt(jsonArrayBackdrop!!.length())
                                        backdrop = jsonArrayBackdrop!!.get(index).toString()

                                        val imageView = binding?.ivMovieBackdrop

                                        // context is null only before onCreate; the image view
                                        // itself comes from the binding.
                                        if (context != null && imageView != null){
                                            val imageLoader = Coil.imageLoader(imageView.context)
                                            // Placeholder, error and fallback use the same theme
                                            // drawable, so a missing or failing URL just shows the
                                            // plain background. The request asks for a 750 ms
                                            // crossfade and a bitmap that is not hardware-backed.
                                            val request = ImageRequest.Builder(imageView.context)
                                                .data(backdrop)
                                                .target(imageView)
                                                .placeholder(R.drawable.shape_default_theme_color_bg)
                                                .error(R.drawable.shape_default_theme_color_bg)
                                                .fallback(R.drawable.shape_default_theme_color_bg)
                                                .scale(Scale.FILL)
                                                .crossfade(750)
                                                .allowHardware(false)
                                                .allowConversionToBitmap(true)
                                                .listener(object : ImageRequest.Listener {})
                                                .build()
                                            imageLoader.enqueue(request)
                                        }
                                    }

                                } catch (_: Exception) {
                                }

                                try {
                                    // Only replace a release date that is empty or "N/A"
                                    if (releaseDate?.isEmpty() == true || releaseDate == "N/A") {
                                        // This path reads the key releaseDate, while the OneStream
                                        // callback reads release_date.
                                        if (infoString?.has("releaseDate") == true) {
                                            releaseDate = infoString?.getString("releaseDate")
                                            if (releaseDate?.length == 0) {
                                                releaseDate = ""
                                            }

                                            // Makes the view visible again, undoing the GONE that
                                            // loadIntentsData sets for an empty extra.
                                            binding?.tvMovieReleaseDate?.text = releaseDate
                                            binding?.tvMovieReleaseDate?.visibility = View.VISIBLE
                                        }
                                    }
                                } catch (_: Exception) {
                                }

                                try {
                                    // Same rule as the release date: a null director (no extra) is
                                    // left alone, and a blank or "N/A" one is replaced.
                                    if (director?.isEmpty() == true || director == "N/A") {
                                        if (infoString?.has("director") == true) {
                                            director = infoString?.getString("director")
                                            if (director?.length == 0) {
                                                director = ""
                                            }

                                            // Only the text changes. Views that loadIntentsData
                                            // hid for an empty extra stay INVISIBLE.
                                            binding?.tvMovieDirector?.text = director
                                        }
                                    }
                                } catch (_: Exception) {
                                }
                                try {
                                    // Unlike the OneStream path, any tmdb value here replaces an
                                    // id that came from the intent.
                                    if (infoString?.has("tmdb") == true) {
                                        tmdbID = infoString?.getString("tmdb")
                                    }
                                } catch (e: Exception) {
                                }
                            } catch (e: Exception) {
                            }
                        }

                        if (jsonArrayStr != null && jsonArrayStr != "[]") {
                            // Seasons may come as an array or as an object keyed by season
                            try {
                                // The array shape is tried first. If seasons is an object,
                                // getJSONArray throws and the next block handles it. If it is an
                                // array, the next block's getJSONObject throws before its clear()
                                // runs, so the seasons read here are kept.
                                val jsonArray: JSONArray? = jsonObject?.getJSONArray("seasons")

                                seasonsDetailCallbacks1.clear()
                                val jsonArrayLength = jsonArray!!.length()
                                for (i in 0..<jsonArrayLength) {

                                    // Entries that are not objects are skipped without leaving a
                                    // placeholder.
                                    if (jsonArray[i] is JSONObject) {
                                        val obj = jsonArray[i] as JSONObject

                                        seasonSetFromJson1(obj)
                                    }
                                }

                            } catch (e: Exception) {
                            }

                            try {
                                val jsonObjectSeasons: JSONObject? = jsonObject?.getJSONObject("seasons")
                                val itr: MutableIterator<*>? = jsonObjectSeasons?.keys()

                                seasonsDetailCallbacks1.clear()

                                while (itr?.hasNext() == true) {
                                    val jsonKey: String = itr.next().toString()
                                    // The key is not used for the season data, because
                                    // seasonSetFromJson2 reads the season number from inside the
                                    // object. Values are parsed in the key order of the object as
                                    // read.
                                    val isJSONObject = jsonObjectSeasons!!.get(jsonKey) is JSONObject

                                    if (isJSONObject) {
                                        seasonSetFromJson2(jsonObjectSeasons, jsonKey)

                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }

                        // episodes is either an array whose items are arrays of episode objects,
                        // or an object such as {"1":[...], "2":[...]} that maps each key to such
                        // an array.
                        if (jsonArray2Str != null && jsonArray2Str != "[]") {
                            try {
                                try {
                                    val jsonArray2 =
                                        if (jsonObject != null) jsonObject.getJSONArray("episodes") else null

                                    episdoeDetailsCallbacksList.clear()
                                    for (s in 0..<jsonArray2!!.length()) {
                                        // Items that are not arrays are skipped.
                                        val isjsonArray = jsonArray2[s] is JSONArray
                                        if (isjsonArray) {

                                            val jsonArray2Obj =
                                                JSONArray(jsonArray2[s].toString())
                                            episodeSetFromJson(jsonArray2Obj, jsonArray2Obj.length())

                                        }
                                    }
                                } catch (e: Exception) {
                                }

                                // When episodes was an array, getJSONObject throws here before
                                // clear() below has run, so the episodes from the array pass stay
                                // in the list.
                                val jsonObject2: JSONObject? = jsonObject?.getJSONObject("episodes")

                                episdoeDetailsCallbacksList.clear()
                                val itr2 = jsonObject2?.keys()

                                // Episodes are appended season by season in key order, and
                                // set_episode_data takes its starting season from the first one
                                // appended.
                                while (itr2?.hasNext() == true) {
                                    val jsonKey: String = itr2.next().toString()
                                    val isJSONObject2 = jsonObject2!!.get(jsonKey) is JSONArray

                                    if (isJSONObject2) {
                                        val jsonObjectInner2 =
                                            JSONArray(jsonObject2.get(jsonKey).toString())

                                        episodeSetFromJson(jsonObjectInner2, jsonObjectInner2.length())

                                    }
                                }

                            } catch (e: Exception) {
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            } catch (_: Exception) {
            }
        }

        // Runs whatever happened above; when no episodes were parsed it changes nothing.
        set_episode_data()

        // Three distinct seasons give "3 Seasons".
        if (seasonsArray.isNotEmpty()){
            binding?.tvMovieDuration?.text = "${seasonsArray.size} Seasons"
        }

        // Without an id, the title search runs and getTVShowsInfo picks the match; with an id, the
        // cast request goes out directly.
        if (tmdbID.isNullOrEmpty()){
            searchTVShowsPresenter?.getTVShowsInfo(title)
        }else{
            searchTVShowsPresenter?.getTVShowsCast(Common.parseIntZero(tmdbID ?: ""))
        }
    }

    companion object {
        private fun updateRecentWatchedProgressBarLambda(activity: SeriesInfoActivity, positionToSelect: Ref.IntRef) {
            activity.binding?.rvEpisodes?.requestFocus()
            activity.binding?.rvEpisodes?.setSelectedPosition(positionToSelect.element)
        }
    }

    /**
     * Replaces the database root that favourite writes and deletes are built on; onCreate assigns
     * it as well.
     */
    fun setRef(ref: DatabaseReference?) {
        this.ref = ref
    }

    /**
     * OneStream counterpart of getSeriesEpisodeInfo. It fills genre, plot, release date and
     * director from info only where they are blank, and takes tmdb_id only when no id is known
     * yet. It parses seasons and episodes in either the array shape or the keyed-object shape,
     * with the second tried in the catch. It ends with set_episode_data and the cast lookup
     * whatever the response was.
     */
    override fun getSeriesEpisodeInfoOneStream(jsonObject: JsonElement?) {
        var info: JSONObject? = null
        var seasonsExist: kotlin.String? = null
        var episodesExist: kotlin.String? = null
        try {
            if (jsonObject != null) {
                if (!(jsonObject.toString() == "[]")) {
                    try {
                        info = JSONObject(jsonObject.toString())
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        // getString throws when the key is absent, which leaves seasonsExist null
                        // and skips the seasons step.
                        seasonsExist = info?.getString("seasons")
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        episodesExist = info?.getString("episodes")
                    } catch (e: java.lang.Exception) {
                    }
                    var infoObj: JSONObject? = null
                    var infoAvailable = true
                    try {
                        // An absent info key also throws here. infoObj then stays null, so each
                        // field step below reads null and changes nothing.
                        infoObj = info?.getJSONObject("info")
                    } catch (e: java.lang.Exception) {
                        // "info" present but not an object: none of its fields are applied
                        infoAvailable = false
                    }
                    if (infoAvailable) {
                        try {
                            // Throws when backdrop_path is absent or not an array, which skips the
                            // random pick below even when an earlier array is held.
                            val array: JSONArray? = infoObj?.getJSONArray("backdrop_path")
                            if (array != null) {
                                jsonArrayBackdrop =
                                    info?.getJSONObject("info")?.getJSONArray("backdrop_path")
                            }
                            if (jsonArrayBackdrop != null) {
                                if ((jsonArrayBackdrop?.length() ?: 0) > 0) {
                                    val rand = Random()
                                    // With an array of 4, nextInt returns 0 to 3.
                                    val randNo: kotlin.Int =
                                        rand.nextInt(jsonArrayBackdrop?.length() ?: 0)
                                    val ab = jsonArrayBackdrop?.get(randNo).toString()
                                    backdrop = ab

                                    if (context != null) {
                                        val iv: ImageView? = binding?.ivMovieBackdrop
                                        iv?.let {
                                            Coil.imageLoader(it.context).enqueue(
                                                ImageRequest.Builder(it.context).data(ab).target(
                                                    it
                                                ).placeholder(
                                                    R.drawable.shape_default_theme_color_bg
                                                ).error(
                                                    R.drawable.shape_default_theme_color_bg
                                                ).fallback(
                                                    R.drawable.shape_default_theme_color_bg
                                                ).scale(Scale.FILL).crossfade(
                                                    750
                                                ).allowHardware(false)
                                                    .allowConversionToBitmap(true).listener(
                                                        object : ImageRequest.Listener {}
                                                    ).build()
                                            )
                                        }
                                    }
                                }
                            }
                        } catch (e: java.lang.Exception) {
                        }
                    }
                    try {
                        val v: kotlin.String? = infoObj?.getString("genre")
                        if (v != null) {
                            // Only a null or empty genre is replaced. This shows the genre title
                            // view, while tvMovieGenre keeps whatever visibility loadIntentsData
                            // gave it.
                            if ((genre).isNullOrEmpty()) {
                                genre = v
                                if (genre?.isEmpty() == true) {
                                    genre = ""
                                }
                                binding?.tvMovieGenre?.text = genre
                                binding?.tvMovieGenreTitle?.visibility = View.VISIBLE
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        val v: kotlin.String? = infoObj?.getString("plot")
                        if (v != null) {
                            // A plot from the intent is kept; the response text is used only when
                            // the plot was null or empty.
                            if ((plot).isNullOrEmpty()) {
                                plot = v
                                if (plot?.isEmpty() == true) {
                                    plot = ""
                                }
                                binding?.tvMovieDesc?.text = plot
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        val v: kotlin.String? = infoObj?.getString("release_date")
                        if (v != null) {
                            // Unlike the standard-API path, a null release date (no extra) is also
                            // filled here, and the view is made visible.
                            if (releaseDate.isNullOrEmpty() || releaseDate == "N/A") {
                                releaseDate = v
                                if (releaseDate?.isEmpty() == true) {
                                    releaseDate = ""
                                }
                                binding?.tvMovieReleaseDate?.text = releaseDate
                                binding?.tvMovieReleaseDate?.visibility = View.VISIBLE
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        val v: kotlin.String? = infoObj?.getString("director")
                        if (v != null) {
                            if (director.isNullOrEmpty() || director == "N/A") {
                                director = v
                                // An "N/A" director from the response is blanked rather than
                                // shown.
                                if (director?.isEmpty() == true || director == "N/A") {
                                    director = ""
                                }
                                binding?.tvMovieDirector?.text = director
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        // tmdb_id may be numeric or text. A number such as 4821 becomes "4821"
                        // through toInt, and text is kept as it is. An id already known from the
                        // intent is not replaced.
                        var v = infoObj?.get("tmdb_id")
                        if (v != null) {
                            if ((tmdbID).isNullOrEmpty()) {
                                if (v is Number) {
                                    tmdbID = v.toInt().toString()
                                } else {
                                    tmdbID = v.toString()
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        if (seasonsExist != null) {
                            if (seasonsExist != "[]") {
                                // seasons come either as an array or as an object keyed by season
                                try {
                                    // The array shape is tried first. When seasons is an object,
                                    // getJSONArray throws and the catch reads it as an object
                                    // keyed by season. Each attempt clears the list before filling
                                    // it.
                                    val data: JSONArray? = info?.getJSONArray("seasons")
                                    seasonsDetailCallbacks1.clear()
                                    for (j in 0 until data!!.length()) {
                                        val adr = data[j]
                                        if (adr is JSONObject) {
                                            seasonSetFromJson1(adr)
                                        }
                                    }
                                } catch (e: java.lang.Exception) {
                                    try {
                                        val data: JSONObject? = info?.getJSONObject("seasons")
                                        seasonsDetailCallbacks1.clear()
                                        val seasonsesIterator: MutableIterator<kotlin.String?>? =
                                            data?.keys()
                                        while (seasonsesIterator!!.hasNext()) {
                                            val seasonKey =
                                                seasonsesIterator.next()
                                            if (data!!.get(seasonKey) is JSONObject) {
                                                seasonSetFromJson2(data, seasonKey!!)
                                            }
                                        }
                                    } catch (e: java.lang.Exception) {
                                    }
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }

                    try {
                        if (episodesExist != null) {
                            if (episodesExist != "[]") {
                                // episodes come either as an array or as an object keyed by season
                                try {
                                    // The array shape is tried first. When it throws, the object
                                    // shape is parsed in the catch itself, outside any inner try,
                                    // so a failure there ends the episode step through the outer
                                    // catch.
                                    val data: JSONArray? = info?.getJSONArray("episodes")
                                    episdoeDetailsCallbacksList.clear()
                                    for (j in 0 until data!!.length()) {
                                        val adr = data[j]
                                        if (adr is JSONArray) {
                                            val array = JSONArray(adr.toString())
                                            episodeSetFromJson(array, array.length())
                                        }
                                    }
                                } catch (e: Exception) {
                                    val data: JSONObject? = info?.getJSONObject("episodes")
                                    episdoeDetailsCallbacksList.clear()
                                    val seasonsesIterator: MutableIterator<kotlin.String?>? =
                                        data?.keys()
                                    while (seasonsesIterator!!.hasNext()) {
                                        val seasonKey =
                                            seasonsesIterator.next()
                                        // Values that are not arrays are skipped.
                                        if (data!!.get(seasonKey) is JSONArray) {
                                            val array = JSONArray(data.get(seasonKey).toString())

                                            episodeSetFromJson(array, array.length())
                                        }
                                    }
                                }
                            }
                        }

                    } catch (e: Exception) {
                    }

                }
            }
        } catch (e: java.lang.Exception) {
        }
        // Runs even for a null or "[]" response; with no parsed episodes it has no effect.
        set_episode_data()
        if (seasonsArray.isNotEmpty()) {
            binding?.tvMovieDuration?.text = "" + seasonsArray.size + " Seasons"
        }
        // Same choice as the standard-API path: a known id asks for cast directly, otherwise the
        // title search runs.
        if (!tmdbID.isNullOrEmpty())
            searchTVShowsPresenter?.getTVShowsCast(Common.parseIntZero(tmdbID ?: ""))
        else
            searchTVShowsPresenter?.getTVShowsInfo(title)
    }

    /**
     * Back on screen 0 closes the activity. From any lower row, screenNo1_dpadUP restores the main
     * layout; it only subtracts one, so screenNumber is then forced to 0. From screen 3 the value
     * goes 3, then 2, then 0.
     */
    private fun backPressed() {
        try {
            if (screenNumber == 0) {
                finish()
            } else if (screenNumber > 0) {
                screenNo1_dpadUP()

                screenNumber = 0
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Scans the shared AppConst.seriesFavouritesList for this seriesID and sets the heart icon and
     * its label to match. It runs once, from onCreate; later changes are shown by the Firebase
     * completion listeners.
     */
    private fun checkFavoriteStatus() {
        var isSeriesFav = "false"
        for (favData in AppConst.seriesFavouritesList) {
            if (favData.seriesID == seriesID) {
                isSeriesFav = "true"
                break
            }
        }
        if (isSeriesFav == "true") {
            binding?.ivAddToFav?.setImageResource(R.drawable.add_to_fav_heart)
            binding?.tvAddToFav?.text = getString(R.string.remove_fav)
        } else {
            binding?.ivAddToFav?.setImageResource(R.drawable.icon_add_to_fav)
            binding?.tvAddToFav?.text = getString(R.string.add_fav)
        }
    }

    /**
     * Registered in onCreate for ACTION_UPDATE_RECENTLY_PLAYED_EPISODE_INFO. The intent's extras
     * are not read: any matching broadcast triggers a refresh of the resume state.
     */
    private val localBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateRecentlyPlayedSeriesEpisodeInfo()
        }
    }

    /**
     * Loads related series on lifecycleScope, so the work is cancelled with the activity.
     * startMovieTitleMarquee calls it, and each call starts a new fetch and builds a new
     * RelatedSeriesAdapter for rvRelatedSeries.
     */
    private fun fetchRelatedSeries() {
        lifecycleScope.launch(Dispatchers.Main) {
            // --- PREPARATION ---
            var isValidCategoryID = false
            // An empty category hides the heading and the row straight away. The fetch still runs,
            // with isValidCategoryID set to false.
            if (categoryID!!.isNotEmpty()) {
                isValidCategoryID = true
            }
            if (!isValidCategoryID) {
                binding?.tvRelatedMovies?.visibility = View.GONE
                binding?.rvRelatedSeries?.visibility = View.GONE
            }
            // --- DATA FETCH (IO) ---
            withContext(Dispatchers.IO) {
                // Runs off the main thread and must fill relatedSeriesList before the adapter
                // below is built.
                relatedSeriesFetch( isValidCategoryID,this@SeriesInfoActivity)

            }

            // Any failure while wiring the list, including a null context, is swallowed and
            // leaves the row without an adapter.
            try {
                // show the fetched related series
                adapterRelatedSeries = RelatedSeriesAdapter(
                    context!!,
                    relatedSeriesList,
                    loginPreferencesSharedPref,
                    lifecycleScope
                )

                // The row is set up only when the binding has it. DpadRecyclerView keeps the
                // focused item at 45% of the row width, plus an offset from
                // Common.convertPixeltoDp(35, ...).
                if (binding?.rvRelatedSeries != null) {
                    binding?.rvRelatedSeries?.setExtraLayoutSpaceStrategy(RelatedSeriesLayoutStrategy(
                        this@SeriesInfoActivity))
                    val offset = Common.convertPixeltoDp(35, this@SeriesInfoActivity)
                    val edge = ParentAlignment.Edge.MIN
                    val alignment  =  ParentAlignment(edge,offset,0.45f, true, false)

                    binding?.rvRelatedSeries?.setParentAlignment(alignment, true)

                    val linearInterpolator = LinearInterpolator()
                    binding?.rvRelatedSeries?.setSmoothScrollBehavior(SmoothScrollLinear(
                        linearInterpolator))

                    binding?.rvRelatedSeries?.setHasFixedSize(true)
                    // Focus cannot leave the row past either end, so the arrow keys stop at the
                    // first and last item.
                    binding?.rvRelatedSeries?.setFocusOutAllowed(false, false)

                    binding?.rvRelatedSeries?.setAdapter(adapterRelatedSeries)

                    binding?.rvRelatedSeries?.addOnLayoutCompletedListener(RelatedSeriesScrollListener(
                        this@SeriesInfoActivity))
                }
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Called once from onCreate. Both branches register a callback that is always enabled, so
     * backPressed takes the place of the system's default back action.
     */
    private fun handleBackPress() {
            // Controls the back key press
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // For Android 13 (API 33) and above
                onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    {
                        backPressed()
                    }
                )
            } else {
                // For Android 12 (API 32) and below
                onBackPressedDispatcher.addCallback(
                    this,
                    object : OnBackPressedCallback(true) {
                        override fun handleOnBackPressed() {
                            backPressed()
                        }
                    }
                )
            }

    }

        /**
         * Fills the values that onPlayClick compares and setEpisodesAdapter passes on. fr and df
         * get the same pattern, dt is the moment this runs, uk is the application name and una the
         * package name; the other values come from Common.ukde over helper strings. onCreate calls
         * it after the series request has gone out.
         */
        private fun initVerificationParams() {
            fr = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
            df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)

            unad = Common.ukde(MeasureHelper.pnm())
            dt = Date()
            fmw = Common.ukde(SurfaceRenderView.bCBhdXR() + IjkListPreference.mw())

            ukd = Common.ukde(FileMediaDataSource.apn())
            uk = Common.getApplicationName(context)
            una = context?.packageName
            elv = Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())
        }
        /**
         * Creates both presenters with this activity as the callback, then asks for the series by
         * seriesID. The standard type sends the stored user name and password, and the OneStream
         * type sends its token. For any other type no request goes out, so nothing here reaches
         * startMovieTitleMarquee and the screen stays in its loading state.
         */
        private fun initializeSeriesSeasonsRequest() {
            searchTVShowsPresenter = SearchTVShowsPresenter(this, this)
            // context!! needs onCreate to have set context first.
            seriesPresenter = SeriesPresenter(context!!, this)

            if (currentAppType == AppConst.TYPE_API) {
                seriesPresenter?.getSeriesEpisode(userName,password,seriesID)
            }
            else if (currentAppType == AppConst.TYPE_ONESTREAM_API) {
                // One stream api
                seriesPresenter?.getSeriesEpisodeInfoOneStream(seriesID,oneStreamToken)
            }
        }

        /**
         * Copies intent extras into fields and header views. Every extra is optional: a missing
         * one leaves its field null and its view as inflated, and the response callbacks may fill
         * some of those blank fields later.
         */
        private fun loadIntentsData() {
            if (intent != null) {
                if (intent.hasExtra("cover")) {
                    cover = intent.getStringExtra("cover")
                    // The poster starts loading as soon as the cover extra is read.
                    loadPoster(cover)
                }
                if (intent.hasExtra("num")) {
                    num = intent.getStringExtra("num")
                }
                if (intent.hasExtra("name")) {
                    title = intent.getStringExtra("name")
                    binding?.tvMovieName?.setText(title)
                }
                if (intent.hasExtra("streamType")) {
                    streamType = intent.getStringExtra("streamType")
                }
                if (intent.hasExtra("seriesID")) {
                    seriesID = intent.getStringExtra("seriesID")
                }
                if (intent.hasExtra("plot")) {
                    plot = intent.getStringExtra("plot")
                    // A null plot becomes "", so the later isNullOrEmpty checks treat it as blank.
                    if (plot == null || plot!!.isEmpty()) {
                        plot = ""
                    }
                    binding?.tvMovieDesc?.setText(plot)
                }
                if (intent.hasExtra("director")) {
                    director = intent.getStringExtra("director")
                    // An empty director hides both views with INVISIBLE, which keeps their space
                    // in the layout.
                    if (director!!.isEmpty()) {
                        binding?.tvMovieDirector?.visibility = View.INVISIBLE
                        binding?.tvMovieDirectorTitle?.visibility = View.INVISIBLE
                    } else {
                        binding?.tvMovieDirector?.setText(director)
                        binding?.tvMovieDirectorTitle?.visibility = View.VISIBLE
                    }
                }
                if (intent.hasExtra("genre")) {
                    genre = intent.getStringExtra("genre")
                    // A null or empty genre hides the value and its title with INVISIBLE.
                    if (genre == null || genre!!.isEmpty()) {
                        binding?.tvMovieGenre?.visibility = View.INVISIBLE
                        binding?.tvMovieGenreTitle?.visibility = View.INVISIBLE
                    } else {
                        binding?.tvMovieGenre?.setText(genre)
                        binding?.tvMovieGenreTitle?.visibility = View.VISIBLE
                    }
                }
                if (intent.hasExtra("releaseDate")) {
                    releaseDate = intent.getStringExtra("releaseDate")
                    // An empty release date uses GONE, so, unlike director and genre, it takes up
                    // no space.
                    if (releaseDate!!.isEmpty()) {
                        binding?.tvMovieReleaseDate?.visibility = View.GONE
                    } else {
                        binding?.tvMovieReleaseDate?.setText(releaseDate)
                    }
                }

                if (intent.hasExtra("lastModified")) {
                    lastModified = intent.getStringExtra("lastModified")
                }
                if (intent.hasExtra("rating")) {
                    seriesRating = intent.getStringExtra("rating")
                    // A rating of "" or "0" hides the rating and its star icon. A single character
                    // gets ".0" appended, so "7" shows as "7.0" while "7.5" is left unchanged. The
                    // text is set in every case.
                    if (seriesRating!!.isEmpty() || seriesRating == "0") {
                        binding?.tvMovieRating?.visibility = View.INVISIBLE
                        binding?.ivFavourite?.visibility = View.INVISIBLE
                    } else if (seriesRating!!.isNotEmpty() && seriesRating!!.length > 0) {
                        if (seriesRating != null && seriesRating!!.length == 1) {
                            seriesRating = "$seriesRating.0"
                        }
                    }
                    binding?.tvMovieRating?.setText(seriesRating.toString())
                }
                if (intent.hasExtra("categoryID")) {
                    categoryID = intent.getStringExtra("categoryID")
                }
                if (intent.hasExtra("tmdbID")) {
                    tmdbID = intent.getStringExtra("tmdbID")
                }

                if (intent.hasExtra("backdrop")) {
                    // The intent backdrop is shown at once. A response carrying a non-empty
                    // backdrop_path array later replaces it with one of its entries.
                    backdrop = intent.getStringExtra("backdrop")
                    // Load backdrop image
                    try {
                        val ivMovieBackdrop = binding?.ivMovieBackdrop
                        if (ivMovieBackdrop != null) {
                            val imageLoader = Coil.imageLoader(ivMovieBackdrop.context)
                            val request = ImageRequest.Builder(ivMovieBackdrop.context).data(backdrop)
                                .target(ivMovieBackdrop).placeholder(R.drawable.shape_default_theme_color_bg)
                                .error(R.drawable.shape_default_theme_color_bg).fallback(
                                    R.drawable.shape_default_theme_color_bg
                                ).scale(Scale.FILL).crossfade(750).allowHardware(false).allowConversionToBitmap(true).listener(
                                    BackdropListener()
                                )
                                .build()
                            imageLoader.enqueue(request)
                        }
                    } catch (_: Exception) {
                        // Image load failure is ignored
                    }
                }
            }
        }

    /**
     * Loads the poster through Coil's ImageView extension, with the same failed-poster drawable as
     * placeholder, error and fallback. Unlike the backdrop, hardware bitmaps are allowed here.
     */
    private fun loadPoster(movieBackgroundImage: String?) {
        try {
            binding?.ivMoviePoster?.load(movieBackgroundImage) {
                placeholder(R.drawable.bg_poster_loading_failed)
                error(R.drawable.bg_poster_loading_failed)
                fallback(R.drawable.bg_poster_loading_failed)
                scale(Scale.FILL)
                crossfade(750)
                allowConversionToBitmap(false)
                allowHardware(true)
                listener(object : ImageRequest.Listener {})
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Animates scaleX from its current value to value over 300 ms. startMovieTitleMarquee uses
     * this together with the scaleY version to grow the backdrop to 1.1.
     */
    private fun performScaleXAnimation(value:Float,view:View) {
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", value)
        scaleX.duration = 300
        scaleX.start()
    }

    private fun performScaleYAnimation(value:Float,view:View) {
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", value)
        scaleY.duration = 300
        scaleY.start()
    }

    // Moves focus down from the action buttons to the next row that has content.
    private fun screenNo0_dpadDown(){
        // Always adds one and applies the episodes set, then branches on which adapters exist.
        // With no episodes and no cast, the related row gets focus while screenNumber stays 1.
        // With no episodes but a cast list, it adds another one and focuses the cast row. With
        // episodes, the episode row takes focus.
        try{
            screenNumber+=1

            Common.animationCompleteCallback(binding?.layout)
            // ConstraintSet.applyTo also applies the visibility stored for each view, so the S:E
            // label and any empty rows have their visibility set again after every switch.
            constraintSetEpisodes.applyTo(binding?.layout)
            // The buttons and the cast and related rows go through Common.blockFocus, and the
            // episode row through Common.unBlockFocus, matching the row that requestFocus targets
            // below.
            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)
            Common.unBlockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeries)

            // The S:E label is shown only when it has text.
            if ( binding?.tvSeasonEpisode?.text.isNullOrEmpty()){
                binding?.tvSeasonEpisode?.visibility=View.GONE
            }else{
                binding?.tvSeasonEpisode?.visibility=View.VISIBLE
            }

            // A null episode adapter means set_episode_data found no episodes, so the episode row
            // is hidden here.
            if(adapterEpisodes==null){
                binding?.rvEpisodes?.visibility=View.GONE
                binding?.tvEpisodes?.visibility=View.GONE
                if(adapterCastAndCrew==null){
                    binding?.tvCastAndCrew?.visibility=View.GONE
                    binding?.rvCastAndCrew?.visibility=View.GONE
                    Common.unBlockFocus(binding?.rvRelatedSeries)
                    binding?.tvRelatedMovies?.startAnimation(zoom_in_4)
                    val animationSet = AnimatorSet()
                    animationSet.playTogether(
                        ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 0.7f, 1f),
                        ObjectAnimator.ofFloat(binding?.viewMainShadowBottomUp, "alpha", 1f,0f),
                    )
                    animationSet.duration = 300
                    animationSet.start()
                    binding?.rvRelatedSeries?.requestFocus()

                }else{
                    Common.unBlockFocus(binding?.rvCastAndCrew)
                    // Second increment: screenNumber becomes 2 while the episodes constraint set
                    // stays applied.
                    screenNumber+=1
                    binding?.tvCastAndCrew?.startAnimation(zoom_in_4)
                    binding?.rvCastAndCrew?.requestFocus()
                    val animationSet = AnimatorSet()
                    animationSet.playTogether(
                        ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 0.7f, 1f),
                    )
                    animationSet.duration = 300
                    animationSet.start()
                }

            }else{
                // Episodes without cast: the cast heading and row are hidden, so only the episode
                // row is active.
                if(adapterCastAndCrew==null){
                    binding?.tvCastAndCrew?.visibility=View.GONE
                    binding?.rvCastAndCrew?.visibility=View.GONE
                    binding?.tvEpisodes?.startAnimation(zoom_in_4)
                    binding?.tvEpisodes?.setTextColor(Common.getColorAccordingToTheme(this,R.attr.blackAndWhiteText))
                    binding?.rvEpisodes?.requestFocus()
                    val animationEpisodes = ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1f)
                    animationEpisodes.duration = 300
                    animationEpisodes.start()
                }else{
                    binding?.tvEpisodes?.startAnimation(zoom_in_4)
                    binding?.tvEpisodes?.setTextColor(Common.getColorAccordingToTheme(this,R.attr.blackAndWhiteText))
                    binding?.rvEpisodes?.requestFocus()

                    val animationSet = AnimatorSet()
                    animationSet.playTogether(
                        ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1f, 0.7f),
                        ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1f)
                    )
                    animationSet.duration = 300
                    animationSet.start()
                }

            }

        }catch (e:Exception){}

    }

    // Moves down to the cast row, or straight to the related series when there is no cast list
    private fun screenNo1_dpadDown() {
        // Tests the view's adapter rather than adapterCastAndCrew. Without cast it sets
        // screenNumber to 2 and shows related series. onKeyDown then ignores DOWN on 2, and UP
        // goes through screenNo2_dpadUP, which finds no cast adapter and returns to 1.
        try {
            if (binding?.rvCastAndCrew?.adapter == null) {
                screenNumber = 2
                // Common.animationCompleteCallback is called before applyTo every time, so the
                // callback is attached to layout before the constraint change starts.
                Common.animationCompleteCallback(binding?.layout)
                constraintSetRelatedMovies.applyTo(binding?.layout)
                binding?.tvCastAndCrew?.visibility = View.GONE
                binding?.rvCastAndCrew?.visibility = View.GONE
                Common.blockFocus(binding?.clWatchNow)
                Common.blockFocus(binding?.clSeasons)
                Common.blockFocus(binding?.clAddToFav)
                Common.blockFocus(binding?.rvEpisodes)
                Common.blockFocus(binding?.rvCastAndCrew)
                Common.unBlockFocus(binding?.rvRelatedSeries)
                if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                    binding?.tvSeasonEpisode?.visibility = View.GONE
                } else {
                    binding?.tvSeasonEpisode?.visibility = View.VISIBLE
                }
                binding?.tvRelatedMovies?.startAnimation(zoom_in_4)
                binding?.tvRelatedMovies?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this,
                        R.attr.blackAndWhiteText
                    )
                )
                binding?.rvRelatedSeries?.requestFocus()
                // The related heading fades in and the bottom shadow view fades out, together over
                // 300 ms.
                val set = AnimatorSet()
                set.playTogether(
                    ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 0.7f, 1.0f),
                    ObjectAnimator.ofFloat(binding?.viewMainShadowBottomUp, "alpha", 1.0f, 0.0f)
                )
                set.setDuration(300)
                set.start()
            } else {
                // With a cast list, 1 becomes 2 and the cast set is applied; the episode heading
                // zooms out while the cast heading zooms in.
                screenNumber += 1
                Common.animationCompleteCallback(binding?.layout)
                constraintSetCastAndCrew.applyTo(binding?.layout)
                Common.blockFocus(binding?.clWatchNow)
                Common.blockFocus(binding?.clSeasons)
                Common.blockFocus(binding?.clAddToFav)
                Common.blockFocus(binding?.rvEpisodes)
                Common.unBlockFocus(binding?.rvCastAndCrew)
                Common.blockFocus(binding?.rvRelatedSeries)
                binding?.tvCastAndCrew?.startAnimation(zoom_in_4)
                binding?.tvCastAndCrew?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this,
                        R.attr.blackAndWhiteText
                    )
                )
                binding?.tvEpisodes?.startAnimation(zoom_out_4)
                binding?.tvEpisodes?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this,
                        R.attr.blackAndWhiteText
                    )
                )
                binding?.rvCastAndCrew?.requestFocus()
                if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                    binding?.tvSeasonEpisode?.visibility = View.GONE
                } else {
                    binding?.tvSeasonEpisode?.visibility = View.VISIBLE
                }
                val set = AnimatorSet()
                set.playTogether(
                    ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 1.0f, 0.7f),
                    ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 0.7f, 1.0f)
                )
                set.setDuration(300)
                set.start()
            }
        } catch (e: java.lang.Exception) {

        }
    }

    /**
     * Returns focus to the action buttons. It subtracts only one, so callers that start lower
     * adjust screenNumber themselves, as backPressed does by setting 0 afterwards; from screen 1
     * it reaches 0. Focus goes to Watch Now in every branch.
     */
    private fun screenNo1_dpadUP() {
        try {
            screenNumber -= 1
            Common.animationCompleteCallback(binding?.layout)
            constraintSetMain.applyTo(binding?.layout)
            Common.unBlockFocus(binding?.clWatchNow)
            Common.unBlockFocus(binding?.clSeasons)
            Common.unBlockFocus(binding?.clAddToFav)
            Common.blockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeries)
            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }
            // With no episodes, the episode row is hidden again after the main set is applied, and
            // the cast heading dims to 0.7 alpha.
            if (adapterEpisodes == null) {
                binding?.rvEpisodes?.visibility = View.GONE
                binding?.tvEpisodes?.visibility = View.GONE
                binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
                ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1.0f, 0.7f).apply {
                    duration = 300
                    start()
                }
                if (binding != null) {
                    if (binding?.clWatchNow != null) {
                        binding?.clWatchNow?.requestFocus()
                    }
                }
            } else {
                // Episodes and cast both present: the cast animation is cleared, and the episode
                // heading zooms out and dims.
                if (adapterCastAndCrew != null) {
                    binding?.tvCastAndCrew?.clearAnimation()
                    binding?.tvEpisodes?.startAnimation(zoom_out_4)
                    binding?.tvEpisodes?.setTextColor(
                        Common.getColorAccordingToTheme(
                            this,
                            R.attr.blackAndWhiteText
                        )
                    )
                    binding?.clWatchNow?.requestFocus()
                    ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 1.0f, 0.7f).apply {
                        duration = 300
                        start()
                    }
                } else {
                    binding?.rvCastAndCrew?.visibility = View.GONE
                    binding?.rvCastAndCrew?.visibility = View.GONE
                    binding?.tvEpisodes?.startAnimation(zoom_out_4)
                    ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 1.0f, 0.7f).apply {
                        duration = 300
                        start()
                    }
                    if (binding != null) {
                        if (binding?.clWatchNow != null) {
                            binding?.clWatchNow?.requestFocus()
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {

        }
    }

    // D-pad down from the cast section: moves focus to the related series section.
    private fun screenNo2_dpadDown() {
        try {
            // Reached only when rvCastAndCrew has an adapter, which onKeyDown checks first; 2
            // becomes 3.
            screenNumber++

            Common.animationCompleteCallback(binding?.layout)
            constraintSetRelatedMovies.applyTo(binding?.layout)

            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)
            Common.blockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.unBlockFocus(binding?.rvRelatedSeries)

            binding?.tvRelatedMovies?.startAnimation(zoom_in_4)
            binding?.tvRelatedMovies?.setTextColor(
                Common.getColorAccordingToTheme(
                    this@SeriesInfoActivity,

                    R.attr.blackAndWhiteText
                )
            )
            binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
            binding?.tvCastAndCrew?.setTextColor(
                Common.getColorAccordingToTheme(
                    this@SeriesInfoActivity,

                    R.attr.blackAndWhiteText
                )
            )

            binding?.rvRelatedSeries?.requestFocus()

            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }
            // The cast heading dims to 0.7, the related heading brightens to 1 and the bottom
            // shadow fades out, all over 300 ms.
            val animatorSet = AnimatorSet()
            val animator1 =
                ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1.0f, 0.7f)
            val animator2 =
                ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 0.7f, 1.0f)
            val animator3 =
                ObjectAnimator.ofFloat(binding?.viewMainShadowBottomUp, "alpha", 1.0f, 0.0f)
            animatorSet.playTogether(animator1, animator2, animator3)
            animatorSet.duration = 300
            animatorSet.start()
        } catch (e: Exception) {
         
        }
    }

    // D-pad up from the cast section: moves focus back to the episodes section.
    private fun screenNo2_dpadUP() {
        try {
            // 2 becomes 1 and the episodes set is applied first. The branches below then correct
            // for rows that are missing.
            screenNumber--

            Common.animationCompleteCallback(binding?.layout)
            constraintSetEpisodes.applyTo(binding?.layout)

            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)
            Common.unBlockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeries)

            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }

            binding?.tvRelatedMovies?.clearAnimation()
            binding?.tvEpisodes?.startAnimation(zoom_in_4)
            binding?.tvEpisodes?.setTextColor(
                Common.getColorAccordingToTheme(
                    this@SeriesInfoActivity,

                    R.attr.blackAndWhiteText
                )
            )

            // No cast adapter means screen 2 was the related row reached from episodes.
            // screenNumber is set to 1 and focus returns to the episode row.
            if (binding?.rvCastAndCrew?.adapter == null) {
                screenNumber = 1
                binding?.tvCastAndCrew?.visibility = View.GONE
                binding?.rvCastAndCrew?.visibility = View.GONE
                binding?.rvEpisodes?.requestFocus()
                val animator =
                    ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1.0f)
                animator.duration = 300
                animator.start()
            } else if (adapterEpisodes == null){
                binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
                screenNo1_dpadUP()
            } else {
                binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
                binding?.tvCastAndCrew?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this@SeriesInfoActivity,

                        R.attr.blackAndWhiteText
                    )
                )
                binding?.rvEpisodes?.requestFocus()
                val animatorSet = AnimatorSet()
                val  animator1 =
                    ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1.0f, 0.7f)
                val  animator2 =
                    ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1.0f)
                animatorSet.playTogether(animator1, animator2)
                animatorSet.duration = 300
                animatorSet.start()
            }
        } catch (e: Exception) {
         
        }
    }

    // D-pad up from the related series section: moves focus to the cast section,
    // or further up when the cast or episode lists are missing.
    private fun screenNo3_dpadUP() {
        try {
            // 3 becomes 2 and the cast set is applied. When the cast adapter is missing, the
            // branches below move further up.
            screenNumber--
            Common.animationCompleteCallback(binding?.layout)
            constraintSetCastAndCrew.applyTo(binding?.layout)

            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)
            Common.blockFocus(binding?.rvEpisodes)
            Common.unBlockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeries)

            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }
            if (adapterCastAndCrew == null) {
                binding?.rvCastAndCrew?.visibility = View.GONE
                binding?.tvCastAndCrew?.visibility = View.GONE
                if (adapterEpisodes == null) {
                    screenNumber -= 2
                    binding?.rvEpisodes?.visibility = View.GONE
                    binding?.tvEpisodes?.visibility = View.GONE
                    screenNo1_dpadUP()
                } else {
                    // Episodes present: 2 becomes 1 and focus goes to the episode row, while the
                    // cast constraint set stays applied.
                    screenNumber--
                    Common.unBlockFocus(binding?.rvEpisodes)
                    binding?.tvEpisodes?.startAnimation(zoom_in_4)
                    binding?.tvEpisodes?.setTextColor(
                        Common.getColorAccordingToTheme(
                            this@SeriesInfoActivity,

                            R.attr.blackAndWhiteText
                        )
                    )
                    binding?.tvRelatedMovies?.startAnimation(zoom_out_4)
                    val animatorSet = AnimatorSet()
                    val  animator1 =
                        ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 1.0f, 0.7f)
                    val animator2 =
                        ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1.0f)
                    animatorSet.playTogether(animator1, animator2)
                    animatorSet.duration = 300
                    animatorSet.start()
                    binding?.rvEpisodes?.requestFocus()
                }
            } else {
                // Cast present but no episodes: the episode row is hidden before focus moves to
                // the cast row.
                if (adapterEpisodes == null) {
                    binding?.rvEpisodes?.visibility = View.GONE
                    binding?.tvEpisodes?.startAnimation(zoom_out_4)
                    binding?.tvEpisodes?.visibility = View.GONE
                } 

                binding?.tvCastAndCrew?.startAnimation(zoom_in_4)
                binding?.tvCastAndCrew?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this@SeriesInfoActivity,

                        R.attr.blackAndWhiteText
                    )
                )
                binding?.tvRelatedMovies?.startAnimation(zoom_out_4)
                binding?.tvRelatedMovies?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this@SeriesInfoActivity,

                        R.attr.blackAndWhiteText
                    )
                )
                binding?.rvCastAndCrew?.requestFocus()
                val animatorSet = AnimatorSet()
                val animator1 =
                    ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 1.0f, 0.7f)
                val animator2 =
                    ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 0.7f, 1.0f)
          
                animatorSet.playTogether(animator1, animator2)
                animatorSet.duration = 300
                animatorSet.start()
            }
        } catch (e: Exception) {
         
        }
    }

    /**
     * Turns one season object into a SeasonsDetailCallback and appends it to
     * seasonsDetailCallbacks1. Missing strings become "", and a missing or zero episode_count, id
     * or season_number becomes -1, so {"season_number":0} is stored as -1. Each field has its own
     * try, so one bad field does not drop the season.
     */
    private fun seasonSetFromJson1(`object`: JSONObject) {
        try {
            val seasonsDetailCallback = SeasonsDetailCallback()
            try {
                seasonsDetailCallback.airDate = if (`object`.has("air_date")) {
                    `object`.getString("air_date")
                } else {
                    ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.airDate = ""
            }
            try {
                seasonsDetailCallback.episodeCount =
                    if (`object`.has("episode_count") && `object`.getInt("episode_count") != 0) {
                        `object`.getInt("episode_count")
                    } else {
                        -1
                    }
            } catch (e: Exception) {
                seasonsDetailCallback.episodeCount = -1
            }
            try {
                seasonsDetailCallback.id =
                    if (`object`.has("id") && `object`.getInt("id") != 0) {
                        `object`.getInt("id")
                    } else {
                        -1
                    }
            } catch (e: Exception) {
                seasonsDetailCallback.id = -1
            }
            try {
                seasonsDetailCallback.name = if (`object`.has("name")) {
                    `object`.getString("name")
                } else {
                    ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.name = ""
            }
            try {
                seasonsDetailCallback.overview = if (`object`.has("overview")) {
                    `object`.getString("overview")
                } else {
                    ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.overview = ""
            }
            try {
                seasonsDetailCallback.seasonNumber =
                    if (`object`.has("season_number") && `object`.getInt("season_number") != 0) {
                        `object`.getInt("season_number")
                    } else {
                        -1
                    }
            } catch (e: Exception) {
                seasonsDetailCallback.seasonNumber = -1
            }
            try {
                // episodeCover is overwritten for every season that has a cover, and cover_big
                // below overwrites it again, so after parsing it holds the last value read.
                if (`object`.has("cover")) {
                    episodeCover = `object`.getString("cover")
                    seasonsDetailCallback.cover = episodeCover
                } else {
                    seasonsDetailCallback.cover = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.cover = ""
            }
            try {
                if (`object`.has("cover_big")) {
                    episodeCover = `object`.getString("cover_big")
                    seasonsDetailCallback.coverBig = episodeCover
                } else {
                    seasonsDetailCallback.coverBig = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.coverBig = ""
            }
            seasonsDetailCallbacks1.add(seasonsDetailCallback)
        } catch (_: Exception) {

        }
    }

    /**
     * Same mapping as seasonSetFromJson1, for a season stored under key in a keyed object. If that
     * value is not an object, every field gets its default and the season is still appended; the
     * callers only pass keys whose value is an object.
     */
    private fun seasonSetFromJson2(`object`: JSONObject, key: String) {
        try {
            val seasonsDetailCallback = SeasonsDetailCallback()

            val jsonObject: JSONObject? = try {
                `object`[key] as JSONObject
            } catch (e: Exception) {
                null
            }
            try {
                if (jsonObject != null && jsonObject.has("air_date")) {
                    seasonsDetailCallback.airDate = jsonObject.getString("air_date").toString()
                } else {
                    seasonsDetailCallback.airDate = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.airDate = ""
            }
            try {
                seasonsDetailCallback.episodeCount =
                    if (jsonObject != null && jsonObject.has("episode_count") && jsonObject.getInt(
                            "episode_count"
                        ) != 0
                    ) {
                        `object`[key] as JSONObject
                        jsonObject.getInt("episode_count")
                    } else {
                        -1
                    }
            } catch (e: Exception) {
                seasonsDetailCallback.episodeCount = -1
            }
            try {
                seasonsDetailCallback.id =
                    if (jsonObject != null && jsonObject.has("id") && jsonObject.getInt("id") != 0) {
                        `object`[key] as JSONObject
                        jsonObject.getInt("id")
                    } else {
                        -1
                    }
            } catch (e: Exception) {
                seasonsDetailCallback.id = -1
            }
            try {
                if (jsonObject != null && jsonObject.has("name")) {
                    seasonsDetailCallback.name = jsonObject.getString("name").toString()
                } else {
                    seasonsDetailCallback.name = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.name = ""
            }
            try {
                if (jsonObject != null && jsonObject.has("overview"))
                    seasonsDetailCallback.overview = jsonObject.getString("overview").toString()
                else
                    seasonsDetailCallback.overview = ""

            } catch (e: Exception) {
                seasonsDetailCallback.overview = ""
            }
            try {
                seasonsDetailCallback.seasonNumber =
                    if (jsonObject != null && jsonObject.has("season_number") && jsonObject.getInt(
                            "season_number"
                        ) != 0
                    ) {
                        `object`[key] as JSONObject
                        jsonObject.getInt("season_number")
                    } else {
                        -1
                    }
            } catch (e: Exception) {
                seasonsDetailCallback.seasonNumber = -1
            }
            try {
                if (jsonObject != null && jsonObject.has("cover")) {
                    episodeCover = jsonObject.getString("cover").toString()
                    seasonsDetailCallback.cover = episodeCover
                } else {
                    seasonsDetailCallback.cover = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.cover = ""
            }
            try {
                if (jsonObject != null && jsonObject.has("cover_big")) {
                    episodeCover = jsonObject.getString("cover_big").toString()
                    seasonsDetailCallback.coverBig = episodeCover
                } else {
                    seasonsDetailCallback.coverBig = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.coverBig = ""
            }
            seasonsDetailCallbacks1.add(seasonsDetailCallback)
        } catch (_: Exception) {
        }
    }

    /**
     * Builds a new SeriesEpisodesAdapter from the verification values, rq and
     * Common.currentSeasonEpisodeList, so that list must already hold the season's episodes;
     * set_episode_data sets it just before calling. The row's layout strategy, alignment and
     * scrolling are set again on each call, and each call adds another layout listener.
     */
    private fun setEpisodesAdapter(isCalledFromOnResume: Boolean) {
        try {

            adapterEpisodes = SeriesEpisodesAdapter(
                this,
                series_cover,
                rq,
                fr,
                dt,
                df,
                elv,
                fmw,
                ukd,
                unad,
                uk,
                una,
                "",
                Common.currentSeasonEpisodeList
            )

            binding?.run {
                if (binding?.rvEpisodes != null) {
                    binding?.rvEpisodes?.setExtraLayoutSpaceStrategy(object :
                        ExtraLayoutSpaceStrategy {
                        // Keeps an extra half row width of items laid out before the start edge,
                        // and none after the end.
                        override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                            return binding?.rvEpisodes?.width!! / 2
                        }

                        override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                            return 0
                        }
                    })
                    // The let block ignores density and returns Common.convertPixeltoDp(35, ...);
                    // density only has to be non-null.
                    val paddingStart = binding?.rvEpisodes?.context?.resources?.displayMetrics?.density!!.let {
                        Common.convertPixeltoDp(
                            35,
                            this@SeriesInfoActivity
                        )
                    }
                    val model = ParentAlignment(
                        ParentAlignment.Edge.MIN,
                        paddingStart,
                        0.45f,
                        true,
                        false
                    )
                    binding?.rvEpisodes?.setParentAlignment(
                        model,
                        true
                    )

                    // Add smooth scrolling behavior
                    val interpolator = LinearInterpolator()
                    val movement = object : DpadRecyclerView.SmoothScrollByBehavior {
                        // UNDEFINED_DURATION lets RecyclerView derive the duration from the
                        // distance, and the linear interpolator keeps the speed constant.
                        override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                            return RecyclerView.UNDEFINED_DURATION
                        }

                        override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                            return interpolator
                        }
                    }
                    binding?.rvEpisodes?.setSmoothScrollBehavior(movement)

                    binding?.rvEpisodes?.setHasFixedSize(true)
                    binding?.rvEpisodes?.setFocusOutAllowed(false, false)
                    binding?.rvEpisodes?.setAdapter(adapterEpisodes)
                    binding?.rvEpisodes?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
                        // Runs after every completed layout, not just once. When called from
                        // resume, focus goes 250 ms later to Watch Now on screen 0; on other
                        // screens it goes to the episode whose id matches the currently playing
                        // video in preferences, or to position -1 when none matches.
                        override fun onLayoutCompleted(recyclerState: RecyclerView.State) {
                            layoutManagerEpisodes = binding?.rvEpisodes?.layoutManager
                            if (isCalledFromOnResume) {
                                Handler(Looper.getMainLooper()).postDelayed({

                                    if (screenNumber == 0) {
                                        binding?.clWatchNow?.requestFocus()
                                    } else {
                                        val currentlyPlayingEpisodeId =
                                            loginPreferencesSharedPref?.getString(
                                                AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO,
                                                ""
                                            )

                                        var positionToSelect = -1

                                        if (!Common.currentSeasonEpisodeList.isNullOrEmpty()) {
                                            for (i in Common.currentSeasonEpisodeList?.indices!!) {
                                                if (Common.currentSeasonEpisodeList?.get(i)?.id == currentlyPlayingEpisodeId) {
                                                    positionToSelect = i
                                                    break
                                                }
                                            }
                                        }

                                        binding?.rvEpisodes?.postDelayed({
                                            binding?.rvEpisodes?.requestFocus()
                                            binding?.rvEpisodes?.setSelectedPosition(positionToSelect)

                                        }, 150)
                                    }
                                }, 250)
                            }
                        }
                    })
                }
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Builds the seasons popup list over the shared seasonsArray. The selected index is the
     * position of FirstSeasonNumber, so [1, 2, 4] with season 4 gives 2; if the number is not
     * found, the previous index is kept.
     */
    private fun setSeasonsAdapter(rvSeasons: DpadRecyclerView?) {
        // Calculate the index of the season based on FirstSeasonNumber
        if (!seasonsArray.isNullOrEmpty()) {
            for (i in seasonsArray.indices) {
                if (seasonsArray[i] == FirstSeasonNumber) {
                    currentlySelectedSeasonIndex = i
                    break
                }
            }
        }

        adapterSeasons =
            SeriesSeasonsAdapter(
                this, seasonsArray
            )

        rvSeasons?.apply {
            setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                    return this@apply.width / 2
                }

                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    return 0
                }
            })

            // Offset 0 and fraction 0.5 keep the selected season centred in the list.
            val model = ParentAlignment(
                ParentAlignment.Edge.MIN,
                Common.convertPixeltoDp(0, this@SeriesInfoActivity),
                0.5f,
                true,
                false
            )
            this.setParentAlignment(model, true)

            // Add smooth scrolling behavior
            val interpolator = LinearInterpolator()
            val movement = object : DpadRecyclerView.SmoothScrollByBehavior {
                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    return RecyclerView.UNDEFINED_DURATION
                }

                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                    return interpolator
                }
            }
            setSmoothScrollBehavior(movement)

            this.setHasFixedSize(true)
            this.setFocusOutAllowed(false, false)
            this.adapter = adapterSeasons
            addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
                override fun onLayoutCompleted(recyclerState: RecyclerView.State) {
                    layoutManagerSeasons = layoutManager
                    try {
                        // Each layout pass schedules a smooth scroll to
                        // currentlySelectedSeasonIndex 300 ms later.
                        postDelayed({
                            // Scroll to the selected season
                            setSelectedPositionSmooth(currentlySelectedSeasonIndex)
                        }, 300)
                    } catch (ignore: Exception) {
                    }
                }
            })
        }
    }

    /**
     * Each listener forwards the activity itself, and the handlers read all state through the
     * instance they are passed.
     */
    private fun setupClickListeners() {
        // set click listeners
        binding?.clWatchNow?.setOnClickListener {
            onPlayClick(this, it)
        }

        binding?.clAddToFav?.setOnClickListener {
            onFavoriteClick(this, it)
        }

        binding?.clSeasons?.setOnClickListener {
            onSeasonsClick(this, it)
        }
    }

    /**
     * Does nothing until isAllInfoLoaded is true. When the AppConst flag tested first is set,
     * Common.getBillingP must return true, or APPInPurchaseActivity opens instead. Both paths then
     * run the same check and play the stored episode only while rq is true.
     */
    private fun onPlayClick(viewModel: SeriesInfoActivity, view: View) {
        if (viewModel.isAllInfoLoaded) {
            if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {
                val billing_p =
                    Common.getBillingP(viewModel.loginPreferencesSharedPref_billing_p)
                if (billing_p!!) {
                    // cit gives the first install time in ms. It is formatted with fr and parsed
                    // back, so df() counts whole days from install to dt.
                    val currentTime = (viewModel.cit(viewModel.context!!))
                    val currentDateTime = viewModel.df(
                        viewModel.fr!!, viewModel.fr?.format(Date(currentTime)),
                        viewModel.df?.format(viewModel.dt!!))
                    // ux() returns 0, so any install at or before dt passes: an install 10 days
                    // earlier gives 10 >= 0. rq then becomes false only when ukd and unad are both
                    // set, uk differs from ukd and una differs from unad.
                    if (currentDateTime >= viewModel.ux()) {
                        if (viewModel.ukd != null) {
                            if (viewModel.unad != null) {
                                if ((viewModel.uk != viewModel.ukd)) {
                                    if ((viewModel.una != viewModel.unad)) {
                                        viewModel.rq = false
                                    }
                                }
                            }
                        }
                    }
                    if (viewModel.rq) {
                        // Passes the episode id, extension, name and URL chosen by the resume
                        // logic, along with the literals "series" and "0".
                        Common.playWithPlayerSeries(
                            viewModel.context,
                            "",
                            viewModel.play_resume_button_episodeID,
                            "series",
                            viewModel.play_resume_button_containerExtension,
                            "0",
                            viewModel.play_resume_button_episodeName,
                            null,
                            viewModel.episodeURLToPlay
                        )
                    }
                } else {
                    viewModel.startActivity(
                        Intent(
                            viewModel.context,
                            APPInPurchaseActivity::class.java
                        )
                    )
                }
            } else {
                val currentTime = viewModel.cit(viewModel.context!!)
                val currentDateTime = viewModel.df(
                    viewModel.fr!!, viewModel.fr?.format(Date(currentTime)),
                    viewModel.df?.format(viewModel.dt!!))
                if (currentDateTime >= viewModel.ux()) {
                    if (viewModel.ukd != null) {
                        if (viewModel.unad != null) {
                            if ((viewModel.uk != viewModel.ukd)) {
                                if ((viewModel.una != viewModel.unad)) {
                                    viewModel.rq = false
                                }
                            }
                        }
                    }
                }
                if (viewModel.rq) {
                    Common.playWithPlayerSeries(
                        viewModel.context,
                        "",
                        viewModel.play_resume_button_episodeID,
                        "series",
                        viewModel.play_resume_button_containerExtension,
                        "0",
                        viewModel.play_resume_button_episodeName,
                        null,
                        viewModel.episodeURLToPlay
                    )
                }
            }
        }
    }

    /**
     * Sets the shared notify flags first, then toggles the favourite: a seriesID already in
     * AppConst.seriesFavouritesList is deleted from Firebase, otherwise it is added. The local
     * list and the heart icon change only inside the completion listeners.
     */
    private fun onFavoriteClick(activity: SeriesInfoActivity, view: View) {
        activity.addRemoveFavoriteButtonClicked(
            activity.seriesID.toString()
        )
        try {
            var alreadyAdded = ""
            for (i in 0 until AppConst.seriesFavouritesList.size) {
                if (AppConst.seriesFavouritesList[i].seriesID.toString() ==
                    activity.seriesID.toString()
                ) {
                    alreadyAdded = "available"
                    break
                }
            }
            if (alreadyAdded == "available") {
                activity.deleteFavoriteFromFirebaseRealtimeDatabase(
                    activity.seriesID.toString()
                )
            } else {
                activity.addFavoriteIntoFirebaseRealtimeDatabase(
                    activity.seriesID.toString()
                )
            }
        } catch (ignored: Exception) {
        }
    }

    private fun onSeasonsClick(activity: SeriesInfoActivity, view: View) {
        activity.showSeasonsPopup()
    }

    /**
     * clMovieInfo and rvCastAndCrew start at alpha 0 from onCreate; this fades both to 1 together
     * over 350 ms.
     */
    private fun showMovieInfoWithAnimation() {
        val clMovieInfoAnimation =
            ObjectAnimator.ofFloat(binding?.clMovieInfo, "alpha", 0f, 1f)
        val rvCastAnimation =
            ObjectAnimator.ofFloat(binding?.rvCastAndCrew, "alpha", 0f, 1f)
        val animatorSet = AnimatorSet()
        animatorSet.setDuration(350L)
        animatorSet.playTogether(clMovieInfoAnimation, rvCastAnimation)
        animatorSet.start()
    }

    /**
     * Opens a full-screen popup with the seasons list that is focusable but not touchable, so only
     * keys drive it. A top padding of half the screen height puts the first season mid-screen: a
     * 1080 px tall screen gives 540 px.
     */
    private fun showSeasonsPopup() {
        val inflater = LayoutInflater.from(this)
        val popupView = inflater.inflate(R.layout.show_seasons_popup, null)
        popupWindow = PopupWindow(this)
        popupWindow?.contentView = popupView
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = LinearLayout.LayoutParams.MATCH_PARENT
        popupWindow?.height = LinearLayout.LayoutParams.MATCH_PARENT
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true
        val rvSeasons: DpadRecyclerView = popupView.findViewById(R.id.rv_seasons)
        // setSeasonsAdapter runs before the popup is shown, so the index to scroll to comes from
        // the current FirstSeasonNumber.
        setSeasonsAdapter(rvSeasons)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenHeight = displayMetrics.heightPixels
        val rvPaddingValue = screenHeight / 2
        popupWindow?.setBackgroundDrawable(null)
        rvSeasons.setPaddingRelative(
            0,
            rvPaddingValue,
            0,
            0
        )
        popupWindow?.showAtLocation(popupView, Gravity.CENTER, 0, 0)
    }

    /**
     * Ends the loading phase. The cast callback, onFailed, seriesError, seriesErrorOneStream and
     * the no-match paths of getTVShowsInfo all call it, so it can run more than once; each run
     * repeats the reveal and starts another related-series fetch.
     */
    private fun startMovieTitleMarquee() {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                // The title is selected after 1 s, which is what a TextView needs before its
                // marquee will run.
                binding?.tvMovieName?.isSelected = true
            },
            1000L
        )
        binding?.shimmerLayout?.startShimmer()
        binding?.shimmerLayout?.visibility = View.GONE
        showMovieInfoWithAnimation()
        // From here on, onKeyDown and onPlayClick respond to input.
        isAllInfoLoaded = true
        Handler(Looper.getMainLooper()).postDelayed({
            // The backdrop grows to 1.1 after 350 ms, the same length as the info fade-in.
            performScaleXAnimation(1.1f, binding?.ivMovieBackdrop!!)
            performScaleYAnimation(1.1f, binding?.ivMovieBackdrop!!)
        }, 350L)
        // No episode adapter: the episode row is hidden and the shared Common episode and season
        // lists are dropped.
        if (adapterEpisodes == null) {
            binding?.rvEpisodes?.visibility = View.GONE
            binding?.tvEpisodes?.visibility = View.GONE
            try {
                Common.currentSeasonEpisodeList = null
                Common.episodeList = null
                Common.seasonsList?.clear()
            } catch (_: Exception) {
            }
        }
        // An empty S:E label also hides the resume progress bar.
        if (binding?.tvSeasonEpisode?.text?.isEmpty()!!) {
            binding?.tvSeasonEpisode?.visibility = View.GONE
            binding?.pbButtonRecentWatch?.visibility = View.GONE
        }
        fetchRelatedSeries()
    }

    private fun updateRecentWatchedSeriesEpisode() {
        updateRecentWatchedProgressBar()
    }

    /**
     * Waits 250 ms on the main thread after the broadcast. If
     * AppConst.shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds is set, a non-empty saved
     * season string becomes FirstSeasonNumber through parseIntZero before the resume state is
     * rebuilt.
     */
    private fun updateRecentlyPlayedSeriesEpisodeInfo() {
        val runnable = Runnable {
            if (AppConst.shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds) {
                val firstPlayedSeasonString =
                    loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_SEASON, "")
                if (firstPlayedSeasonString?.isNotEmpty()!!) {
                    FirstSeasonNumber = Common.parseIntZero(firstPlayedSeasonString)
                }
            }
            updateRecentWatchedSeriesEpisode()
        }
        Handler(Looper.getMainLooper()).postDelayed(
            runnable,
            250L
        )
    }

    /**
     * Selects the first episode, then runs screenNo0_dpadDown, which adds at least one to
     * screenNumber whatever its current value.
     */
    private fun onSeasonUpdated(activity: SeriesInfoActivity) {
        activity.binding?.rvEpisodes?.setSelectedPosition(0)
        activity.screenNo0_dpadDown()
    }

    /**
     * Adds streamId under the user's node, the favourites path and the series path, with the time
     * in whole seconds as its value, so 12,345,678 ms is stored as 12345. updateChildren merges
     * into that path, so the other favourites there are kept.
     */
    fun addFavoriteIntoFirebaseRealtimeDatabase(streamId: String) {
        var currentUserID = ""
        try {
            currentUserID = (Common.getFirebaseRootNodeAddress(
                context,
                AppConst.useMD5forFirebaseEncryption
            ))
        } catch (_: Exception) {
        }
        try {
            // A null ref throws on !!, and the catch ends the call without writing anything.
            this.ref?.child(currentUserID)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_SERIES)!!
                .updateChildren(
                    hashMapOf<String, Any>(streamId to System.currentTimeMillis() / 1000),
                    object : DatabaseReference.CompletionListener {
                        override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                            // The heart only changes when the written id is the series shown on
                            // this screen.
                            if (seriesID.toString() == streamId) {
                                binding?.ivAddToFav?.setImageResource(R.drawable.add_to_fav_heart)
                                binding?.tvAddToFav?.text = getString(R.string.remove_fav)
                            }
                            if (AppConst.seriesFavouritesList.isNotEmpty()) {
                                var isFavourite = ""
                                for (i in 0 until AppConst.seriesFavouritesList.size) {
                                    if (AppConst.seriesFavouritesList[i].seriesID == streamId) {
                                        isFavourite = "already_available"
                                        break
                                    }
                                }
                                // Adds the full series model from Common.liveStreamDBHandler,
                                // unless the id is already in the list.
                                if (isFavourite == "") {
                                    AppConst.seriesFavouritesList.add(
                                        Common.liveStreamDBHandler?.getSeriesStreamsWithSeriesId(
                                            streamId
                                        )!!
                                    )
                                }
                                try {
                                    adapterRelatedSeries?.notifySingleStreamID(
                                        streamId
                                    )
                                } catch (_: Exception) {
                                }
                            }
                        }
                    })
        } catch (_: Exception) {
        }
    }

    /**
     * Raises the shared flags that tell other screens to check favourite status again, and records
     * streamId in seriesStreamIDsToNotify; both branches add it only when it is absent.
     * categoryID!! needs the categoryID extra.
     */
    fun addRemoveFavoriteButtonClicked(streamId: String) {
        AppConst.shouldCheckFavoriteStatusInSeries = true
        AppConst.shouldCheckFavoriteStatusOfSeriesInVODAllActPopUp = "true"
        if (AppConst.seriesStreamIDsToNotify.isEmpty()) {
            AppConst.seriesStreamIDsToNotify.add(streamId)
        } else {
            if (!AppConst.seriesStreamIDsToNotify.contains(streamId)) {
                AppConst.seriesStreamIDsToNotify.add(streamId)
            }
        }
        AppConst.seriesCategoryIDToNotify = categoryID!!
    }

    override fun atStart() {
    }

    /**
     * First install time of the given package in ms, or 0 when the package is not found.
     */
    fun cit(context: Context): Long {
        return try {
            packageManager.getPackageInfoCompat(context.packageName, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0L
        }
    }

    /**
     * Removes streamId from the user's series favourites. On completion the heart returns to its
     * add state if this is the series on screen, and the first matching entry is removed from
     * AppConst.seriesFavouritesList.
     */
    fun deleteFavoriteFromFirebaseRealtimeDatabase(streamId: String) {
        var rootNodeAddress = ""
        try {
            rootNodeAddress = Common.getFirebaseRootNodeAddress(
                context,
                AppConst.useMD5forFirebaseEncryption
            )
            println(rootNodeAddress)
        } catch (e: java.lang.Exception) {

        }
        try {
            // A null ref throws on !!, and the catch skips the delete.
            ref?.child(rootNodeAddress)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_SERIES)?.child(streamId)!!
                .removeValue(object : DatabaseReference.CompletionListener {
                    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                        if (seriesID.toString() == streamId) {
                            binding?.ivAddToFav?.setImageResource(R.drawable.icon_add_to_fav)
                            binding?.tvAddToFav?.text = getString(R.string.add_fav)
                        }
                        if (!AppConst.seriesFavouritesList.isEmpty()) {
                            for (i in 0 until AppConst.seriesFavouritesList.size) {
                                if (AppConst.seriesFavouritesList[i].seriesID == streamId) {
                                    AppConst.seriesFavouritesList.removeAt(i)
                                    break
                                }
                            }
                        }
                        try {
                            adapterRelatedSeries?.notifySingleStreamID(streamId)
                        } catch (e: Exception) {
                        }
                    }
                })
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Whole days from s to s1, both parsed with format. TimeUnit.convert truncates toward zero:
     * 259,200,000 ms gives 3, 86,399,999 ms gives 0, and a negative gap gives a negative count. A
     * null or unparsable string returns 0.
     */
    fun df(format: SimpleDateFormat, s: String?, s1: String?): Long {

        try {
            return TimeUnit.DAYS.convert(
                format.parse(s1!!)!!.time - format.parse(s!!)!!.time,
                TimeUnit.MILLISECONDS
            )
        } catch (e: Exception) {
            return 0
        }

    }

    /**
     * Stores the popup's selected position, closes the popup and switches to the season number
     * passed in seasonIndex. A null seasonIndex throws on !!, so the popup still closes but the
     * season stays as it was.
     */
    fun dismissPopupWindow(
        isSeriesDetailsActivityOpened: Boolean,
        seasonIndex: Int?,
        currentlySelectedSeasonIndex: Int
    ) {
        this.currentlySelectedSeasonIndex = currentlySelectedSeasonIndex
        try {
            if (null != popupWindow && popupWindow?.isShowing!!) {
                popupWindow?.dismiss()
            }
            updateSeason(seasonIndex!!)
        } catch (e: Exception) {

        }
    }

    /**
     * Parses lengthSeasonJSONArray episode objects from jsonArrayEpisode and appends them to
     * episdoeDetailsCallbacksList without clearing it first; the callers clear it. Absent strings
     * become "" and absent numbers -1, so the later !! reads of containerExtension, title,
     * movieImage and seasonNumber hold for parsed episodes.
     */
    fun episodeSetFromJson(jsonArrayEpisode: JSONArray, lengthSeasonJSONArray: Int) {
        var episodeInfoJSONObject: JSONObject
        // An episode that can't be read ends the parsing; earlier ones are kept
        try {
            for (k in 0 until lengthSeasonJSONArray) {
                episodeInfoJSONObject = jsonArrayEpisode.getJSONObject(k)
                val episodeDetailsCallback = GetEpisdoeDetailsCallback()

                episodeDetailsCallback.apply {
                    try {
                        if (episodeInfoJSONObject.has("id")) {
                            id = episodeInfoJSONObject.getString("id")
                        } else {
                            id = ""
                        }
                    } catch (e: java.lang.Exception) {
                        id = ""
                    }

                    try {
                        if (episodeInfoJSONObject.has("season")) {
                            // A missing season gives -1, which set_episode_data then lists as a
                            // season of its own.
                            seasonNumber = episodeInfoJSONObject.getInt("season")
                        } else {
                            seasonNumber = -1
                        }
                    } catch (e: java.lang.Exception) {
                        seasonNumber = -1
                    }

                    // Every episode starts with the series poster as its image.
                    image = cover
                    try {
                        if (episodeInfoJSONObject.has("title")) {
                            title = episodeInfoJSONObject.getString("title")
                        } else {
                            title = ""
                        }
                    } catch (e: java.lang.Exception) {
                        title = ""
                    }

                    try {
                        if (episodeInfoJSONObject.has("direct_source")) {
                            directSource = episodeInfoJSONObject.getString("direct_source")
                        } else {
                            directSource = ""
                        }
                    } catch (e: java.lang.Exception) {
                        directSource = ""
                    }

                    try {
                        if (episodeInfoJSONObject.has("added")) {
                            // OneStream dates are converted to a timestamp string, the
                            // standard-API value is stored as sent, and any other app type leaves
                            // added unset.
                            if (currentAppType == AppConst.TYPE_ONESTREAM_API) {
                                added =
                                    Common.convertDateToTimeStamp(Common.convertOneStreamDateTimeStringToHumanReadableDate(episodeInfoJSONObject.getString("added")))
                                        .toString()
                            } else if (currentAppType == AppConst.TYPE_API) {
                                added = episodeInfoJSONObject.getString("added")
                            }
                        } else {
                            added = ""
                        }
                    } catch (e: java.lang.Exception) {
                        added = ""
                    }

                    try {
                        if (episodeInfoJSONObject.has("links")) {
                            // mp4 wins over mkv when both are present; a links object with neither
                            // leaves links unset.
                            if (episodeInfoJSONObject.getJSONObject("links").has("mp4")) {
                                links = episodeInfoJSONObject.getJSONObject("links").getString("mp4")
                            } else if (episodeInfoJSONObject.getJSONObject("links").has("mkv")) {
                                links = episodeInfoJSONObject.getJSONObject("links").getString("mkv")
                            }
                        } else {
                            links = ""
                        }
                    } catch (e: java.lang.Exception) {
                        links = ""
                    }

                    try {
                        if (episodeInfoJSONObject.has("custom_sid")) {
                            customSid = episodeInfoJSONObject.getString("custom_sid")
                        } else {
                            customSid = ""
                        }
                    } catch (e: java.lang.Exception) {
                        customSid = ""
                    }

                    try {
                        if (episodeInfoJSONObject.has("container_extension")) {
                            containerExtension =
                                episodeInfoJSONObject.getString("container_extension")
                        } else {
                            containerExtension = ""
                        }
                    } catch (e: java.lang.Exception) {
                        containerExtension = ""
                    }

                    try {
                        // An episode_num of 0, or no episode_num at all, becomes -1.
                        if (episodeInfoJSONObject.has("episode_num") && episodeInfoJSONObject.getInt("episode_num") != 0) {
                            episodeNumber = episodeInfoJSONObject.getInt("episode_num")
                        } else {
                            episodeNumber = -1
                        }
                    } catch (e: java.lang.Exception) {
                        episodeNumber = -1
                    }

                    var infoJSONObject: JSONObject? = null
                    categoryID?.let { categoryId = it }
                    infoJSONObject =
                        if (episodeInfoJSONObject.has("info")) episodeInfoJSONObject.getJSONObject(
                            "info"
                        ) else null
                    if (infoJSONObject != null) {
                        try {
                            if (infoJSONObject.has("movie_image")) {
                                movieImage = infoJSONObject.getString("movie_image")
                            } else {
                                movieImage = ""
                            }
                        } catch (e: java.lang.Exception) {
                            movieImage = ""
                        }
                    } else {
                        movieImage = ""
                    }

                    try {
                        if (infoJSONObject != null) {
                            if (infoJSONObject.has("video") && infoJSONObject.getJSONObject("video")
                                    .has("width")
                            ) {
                                width = infoJSONObject.getJSONObject("video").getString("width")
                                // Each width found is appended to videoQualityList, and the same
                                // happens for audio channels below.
                                videoQualityList.add(width)
                            } else {
                                width = ""
                            }
                        } else {
                            width = ""
                        }
                    } catch (e: java.lang.Exception) {
                        width = ""
                    }

                    try {
                        if (infoJSONObject != null) {
                            if (infoJSONObject.has("audio") && infoJSONObject.getJSONObject("audio")
                                    .has("channel_layout")
                            ) {
                                audioChannel =
                                    infoJSONObject.getJSONObject("audio").getString("channel_layout")
                                audioChannelList.add(audioChannel)
                            } else {
                                audioChannel = ""
                            }
                        } else {
                            audioChannel = ""
                        }
                    } catch (e: java.lang.Exception) {
                        audioChannel = ""
                    }

                    try {
                        if (infoJSONObject != null) {
                            if (infoJSONObject.has("rating")) {
                                // A numeric rating keeps only its integer part, so 7.8 becomes
                                // "7".
                                rating = if (infoJSONObject.get("rating") is Number) {
                                    (infoJSONObject.get("rating") as Number).toInt().toString()
                                } else {
                                    infoJSONObject.get("rating").toString()
                                }
                            } else {
                                rating = ""
                            }
                        } else {
                            rating = ""
                        }
                    } catch (e: java.lang.Exception) {
                        rating = ""
                    }

                    try {
                        if (infoJSONObject != null) {
                            if (infoJSONObject.has("duration")) {
                                duration = infoJSONObject.getString("duration")
                            } else {
                                duration = ""
                            }
                        } else {
                            duration = ""
                        }
                    } catch (e: java.lang.Exception) {
                        duration = ""
                    }

                    try {
                        if (infoJSONObject != null) {
                            if (infoJSONObject.has("duration_secs")) {
                                // Numeric durations are truncated the same way, so 2520.0 becomes
                                // "2520".
                                duration_sec = if (infoJSONObject.get("duration_secs") is Number) {
                                    (infoJSONObject.get("duration_secs") as Number).toInt().toString()
                                } else {
                                    infoJSONObject.get("duration_secs").toString()
                                }
                            } else {
                                duration_sec = ""
                            }
                        } else {
                            duration_sec = ""
                        }
                    } catch (e: java.lang.Exception) {
                        duration_sec = ""
                    }

                    try {
                        if (infoJSONObject != null) {
                            if (infoJSONObject.has("plot")) {
                                desc = infoJSONObject.getString("plot")
                            } else {
                                desc = ""
                            }
                        } else {
                            desc = ""
                        }
                    } catch (e: java.lang.Exception) {
                        desc = ""
                    }

                    try {
                        seriesId = seriesID
                    } catch (e: java.lang.Exception) {
                    }

                    try {
                        mainSeriesImg = cover
                    } catch (e: java.lang.Exception) {
                    }

                    try {
                        series_num = num
                    } catch (e: java.lang.Exception) {
                    }

                    try {
                        // Qualified with the activity because, inside apply, a bare title is the
                        // episode's own field.
                        series_name = this@SeriesInfoActivity.title
                    } catch (e: java.lang.Exception) {
                    }
                }
                episdoeDetailsCallbacksList.add(episodeDetailsCallback)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Uses the PackageInfoFlags overload on API 33 and later, and the int-flag overload before
     * that; cit is its caller here.
     */
    @Suppress("DEPRECATION")
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int = 0): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(flags.toLong())
            )
        } else {
            getPackageInfo(packageName, flags)
        }

    /**
     * Builds the cast row only for a non-empty cast list. Otherwise adapterCastAndCrew stays null
     * and rvCastAndCrew gets no adapter, which the D-pad methods read as "there is no cast row".
     * startMovieTitleMarquee runs in every case.
     */
    override fun getTVShowCasts(callback: TMDBCastsCallback?) {
        try {
            if (callback?.cast != null && callback.cast?.size!! > 0) {
                adapterCastAndCrew = CastAndCrewAdapter(
                    callback.cast!!,
                    context,
                    true,
                    backdrop ?: ""
                )
                if (binding?.rvCastAndCrew != null) {
                    if (binding != null && binding?.rvCastAndCrew != null) {
                        binding?.rvCastAndCrew?.setExtraLayoutSpaceStrategy(object :
                            ExtraLayoutSpaceStrategy {
                            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                                // Half the row width of extra layout before the start and none
                                // after the end, as for the other rows.
                                return binding?.rvCastAndCrew?.width?.div(2)!!;
                            }

                            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                                return 0
                            }
                        })
                    }
                    // Same alignment as the episode and related rows: 45% across, plus
                    // Common.convertPixeltoDp(35, this).
                    val spacing = Common.convertPixeltoDp(35, this)
                    val parentAlignment =
                        ParentAlignment(
                            ParentAlignment.Edge.MIN,
                            spacing,
                            0.45f,
                            true,
                            false
                        )
                    binding?.rvCastAndCrew?.setParentAlignment(parentAlignment, true)
                    val interpolator = LinearInterpolator()
                    binding?.rvCastAndCrew?.setSmoothScrollBehavior(object :
                        DpadRecyclerView.SmoothScrollByBehavior {
                        override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                            return RecyclerView.UNDEFINED_DURATION
                        }

                        override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                            return interpolator
                        }
                    })
                    binding?.rvCastAndCrew?.setHasFixedSize(true);
                    binding?.rvCastAndCrew?.setFocusOutAllowed(false, false)
                    binding?.rvCastAndCrew?.setAdapter(adapterCastAndCrew)
                    binding?.rvCastAndCrew?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
                        override fun onLayoutCompleted(state: RecyclerView.State) {
                            layoutManagerCastAndCrew = binding?.rvCastAndCrew?.getLayoutManager()
                        }
                    })
                }
            }
        } catch (e: Exception) {
        }
        startMovieTitleMarquee()
    }

    /**
     * Chooses a show id from the title search. With exactly one result, its id is used. With
     * several, the first result whose name or originalName equals title exactly, case included, is
     * used, so "Alpha" does not match "alpha". No results, or any exception, marks the cast
     * section hidden and ends loading.
     */
    override fun getTVShowsInfo(callback: SearchTMDBTVShowsCallback?) {
        var ID: Int? = null
        try {
            if (callback?.totalResults != null && callback.totalResults == 1 && callback.results != null && callback.results?.get(
                    0
                ) != null
            ) {
                ID = callback.results?.get(0)?.id
                // A null id throws on !!, which lands in the catch below and ends loading without
                // cast.
                searchTVShowsPresenter?.getTVShowsCast(ID!!)
            } else if (callback?.totalResults != null && callback.totalResults!! > 1 && callback.results != null) {
                for (i in 0 until callback.results?.size!!) {
                    if (callback.results?.get(i)?.name.equals(title, ignoreCase = false) ||
                        callback.results?.get(i)?.originalName.equals(
                            title, ignoreCase = false
                        )
                    ) {
                        ID = callback.results?.get(i)?.id
                        searchTVShowsPresenter?.getTVShowsCast(ID!!)
                        break
                    }
                    hideCastsSection = true
                    startMovieTitleMarquee()
                }
            } else {
                hideCastsSection = true
                startMovieTitleMarquee()
            }
        } catch (e: Exception) {
            hideCastsSection = true
            startMovieTitleMarquee()
        }
    }

    override fun getTVShowsGenreAndDirector(callback: TMDBTVShowsInfoCallback?) {}
    override fun getTrailerTVShows(callback: TMDBTrailerCallback?) {}
    /**
     * A failed search or cast request ends loading without a cast row.
     */
    override fun onFailed(message: String?) {
        hideCastsSection = true
        startMovieTitleMarquee()
    }

    override fun onFinish() {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before anything below runs, since most helpers reach their views
        // only through it.
        binding = ActivitySeriesInfoBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        context = this
        isOnCreateCalled = true
        // constraintSetMain clones the layout as just inflated, before any other set is applied,
        // so it records the starting arrangement. The other three sets come from separate layout
        // files; applyTo only affects views whose ids match, so those files have to use the same
        // ids.
        constraintSetMain.clone(binding?.layout)
        constraintSetEpisodes.clone(this, R.layout.activity_series_info_2)
        constraintSetCastAndCrew.clone(this, R.layout.activity_series_info_3)
        constraintSetRelatedMovies.clone(this, R.layout.activity_series_info_4)
        val fade = Fade()
        // One Fade instance serves as both the enter and the exit transition.
        window.enterTransition = fade
        window.exitTransition = fade
        // Right-to-left locales get mirrored zoom animations.
        if (Common.isSelectedLocaleRTL(context)) {
            zoom_in_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_4_rtl)
            zoom_out_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_out_4_rtl)
        } else {
            zoom_in_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_4)
            zoom_out_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_out_4)
        }
        // The release date colour follows night mode.
        if (Common.getNightMode(context)) {
            binding?.tvMovieReleaseDate?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.movie_info_release_date_txt_color,
                    null
                )
            )
        } else {
            binding?.tvMovieReleaseDate?.setTextColor(
                ResourcesCompat.getColor(
                    resources,
                    R.color.movie_info_release_date_txt_color_light_theme,
                    null
                )
            )
        }
        // The seasons button stays hidden until set_episode_data finds episodes.
        binding?.tvVideoQualityName?.setVisibility(View.GONE)
        binding?.tvAudioQualityName?.setVisibility(View.GONE)
        binding?.clSeasons?.setVisibility(View.GONE)
        binding?.clMovieInfo?.setVisibility(View.VISIBLE)

        // Info and cast start transparent, and the shimmer shows until showMovieInfoWithAnimation
        // fades them in.
        binding?.clMovieInfo?.setAlpha(0f)
        binding?.rvCastAndCrew?.setAlpha(0f)
        binding?.shimmerLayout?.setVisibility(View.VISIBLE)
        binding?.shimmerLayout?.startShimmer()
        loginPreferencesSharedPref =
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        loginPreferencesSharedPref_billing_p =
            getSharedPreferences(
                AppConst.LOGIN_PREF_BILLING_P,
                Context.MODE_PRIVATE
            )

        /**initialize the object userName with the stored username */
        userName =
            loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")!!

        /**initialize the object password with the stored password */
        password =
            loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PASSWORD, "")!!

        try {
            ref = FirebaseDatabase.getInstance().reference
        } catch (e: Exception) {
        }

        // A null app type falls back to the standard API.
        currentAppType = Common.getCurrentAPPType(this) ?: AppConst.TYPE_API

        // oneStreamToken is only assigned for the OneStream type; under any other type it
        // stays empty.
        if (currentAppType == AppConst.TYPE_ONESTREAM_API) {
            oneStreamToken = Common.getOneStreamToken(this)
        }

        // Order matters here, because the extras supply the seriesID, title and categoryID that
        // the favourite check and the series request read.
        loadIntentsData()
        checkFavoriteStatus()
        initializeSeriesSeasonsRequest()
        initVerificationParams()

        setupClickListeners()

        // One listener instance serves all three buttons and tells them apart by view tag.
        val onFocusChangeAccountListener = OnFocusChangeAccountListener()
        binding?.clWatchNow?.setOnFocusChangeListener(onFocusChangeAccountListener)
        binding?.clSeasons?.setOnFocusChangeListener(onFocusChangeAccountListener)
        binding?.clAddToFav?.setOnFocusChangeListener(onFocusChangeAccountListener)
        // Watch Now starts focused, matching screenNumber 0.
        binding?.clWatchNow?.requestFocus()

        AppConst.shouldAnimateFragmentOnResume = false
        handleBackPress()

        // localBroadcastReceiver is created with the activity, so it is ready before this
        // point.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            localBroadcastReceiver, IntentFilter(
                AppConst.ACTION_UPDATE_RECENTLY_PLAYED_EPISODE_INFO
            )
        )
    }

    override fun onDestroy() {
        try {
            // Unregisters the receiver that onCreate registered; any exception is ignored.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Before loading finishes, every key is consumed, including the ones this method would
        // otherwise pass to super.
        if (isAllInfoLoaded) {
            // Check for key presses
            when (keyCode) {

                KeyEvent.KEYCODE_DPAD_UP -> {

                    // Both vertical keys use DpadPauseTime, and the horizontal keys use
                    // DpadPauseTimeLeftRight, all measured against the same timestamp.
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime)
                        return true
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    // UP on screen 0 matches no case and goes to super.onKeyDown.
                    when (screenNumber) {
                        1 -> {
                            screenNo1_dpadUP()

                            return true
                        }

                        2 -> {

                            screenNo2_dpadUP()

                            return true
                        }

                        3 -> {

                            screenNo3_dpadUP()

                            return true
                        }
                    }

                }

                KeyEvent.KEYCODE_DPAD_DOWN -> {

                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime)
                        return true
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    // DOWN on screen 3 matches no case and goes to super.onKeyDown.
                    when (screenNumber) {

                        0 -> {

                            screenNo0_dpadDown()

                            return true
                        }

                        1 -> {

                            screenNo1_dpadDown()

                            return true

                        }
                        2 -> {

                            // No adapter on the cast and crew list yet

                            if(binding?.rvCastAndCrew?.adapter == null){
                                // Screen 2 without a cast adapter is the related row reached from
                                // the episodes, the lowest row, so DOWN is consumed without any
                                // change.
                                return true
                            }

                            screenNo2_dpadDown()

                            return true
                        }
                    }

                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {

                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight)
                        return true
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    //moving Left
                    if (screenNumber == 0) {

                        // LEFT on screen 0 blocks the lower rows again and unblocks the buttons,
                        // then moves between the buttons by hand. In left-to-right order the
                        // buttons are Watch Now, Seasons and Add to favourites; in a right-to-left
                        // locale LEFT moves toward Add to favourites.
                        Common.blockFocus(binding?.rvCastAndCrew)
                        Common.blockFocus(binding?.rvRelatedSeries)
                        Common.blockFocus(binding?.rvEpisodes)

                        Common.unBlockFocus(binding?.clWatchNow)
                        Common.unBlockFocus(binding?.clSeasons)
                        Common.unBlockFocus(binding?.clAddToFav)

                        // From Add to favourites in a left-to-right locale, focus goes to Seasons
                        // if it is visible, else to Watch Now; in right-to-left the key is
                        // consumed without moving.
                        if (currentFocus?.id == R.id.cl_add_to_fav) {

                            if (!Common.isSelectedLocaleRTL(context)) {
                                if (binding?.clSeasons != null && binding?.clSeasons?.visibility == View.VISIBLE) {
                                    binding?.clSeasons?.requestFocus()

                                } else if (binding?.clWatchNow != null && binding?.clWatchNow?.visibility == View.VISIBLE) {
                                    binding?.clWatchNow?.requestFocus()
                                }            }

                            return true
                        }
                        else if (currentFocus?.id == R.id.cl_watch_trailer) {

                            // A view with id cl_watch_trailer is also handled: in right-to-left it
                            // goes to Add to favourites, and in left-to-right to Watch Now.
                            if (Common.isSelectedLocaleRTL(context)) {
                                if (binding?.clAddToFav != null && binding?.clAddToFav?.visibility == View.VISIBLE) {
                                    binding?.clAddToFav?.requestFocus()

                                }
                            } else {
                                if (binding?.clWatchNow != null && binding?.clWatchNow?.visibility == View.VISIBLE) {
                                    binding?.clWatchNow?.requestFocus()

                                }
                            }
                            return true
                        }
                        else if (currentFocus?.id == R.id.cl_watch_now) {

                            // From Watch Now only a right-to-left locale moves, to Seasons or else
                            // to Add to favourites; in left-to-right the key is consumed.
                            if (Common.isSelectedLocaleRTL(context)) {

                                if (binding?.clSeasons != null && binding?.clSeasons?.visibility == View.VISIBLE) {
                                    binding?.clSeasons?.requestFocus()

                                } else if (binding?.clAddToFav != null && binding?.clAddToFav?.visibility == View.VISIBLE) {
                                    binding?.clAddToFav?.requestFocus()
                                }
                            }
                            return true

                        }
                    }
                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {

                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight)
                        return true
                    DPADLastPressTimeVOD = System.currentTimeMillis()

                    //moving Right
                    if (screenNumber == 0) {
                        Common.blockFocus(binding?.rvCastAndCrew)
                        Common.blockFocus(binding?.rvRelatedSeries)
                        Common.blockFocus(binding?.rvEpisodes)

                        Common.unBlockFocus(binding?.clWatchNow)
                        Common.unBlockFocus(binding?.clSeasons)
                        Common.unBlockFocus(binding?.clAddToFav)

                        // RIGHT mirrors LEFT: in left-to-right, Watch Now moves to Seasons, or to
                        // Add to favourites when Seasons is hidden.
                        if (currentFocus?.id == R.id.cl_watch_now) {

                            if (!Common.isSelectedLocaleRTL(context)) {
                                if (binding?.clSeasons != null && binding?.clSeasons?.visibility == View.VISIBLE) {
                                    binding?.clSeasons?.requestFocus()
                                } else if (binding?.clAddToFav != null && binding?.clAddToFav?.visibility == View.VISIBLE) {
                                    binding?.clAddToFav?.requestFocus()
                                }

                            }
                            return true

                        } else if (currentFocus?.id == R.id.cl_seasons) {

                            // From Seasons, right-to-left goes to Watch Now and left-to-right goes
                            // to Add to favourites.
                            if (Common.isSelectedLocaleRTL(context)) {
                                if (binding?.clWatchNow != null && binding?.clWatchNow?.visibility == View.VISIBLE) {
                                    binding?.clWatchNow?.requestFocus()
                                }
                            } else {
                                if (binding?.clAddToFav != null && binding?.clAddToFav?.visibility == View.VISIBLE) {
                                    binding?.clAddToFav?.requestFocus()
                                }

                            }
                            return true

                        } else if (currentFocus?.id == R.id.cl_add_to_fav) {

                            // From Add to favourites only a right-to-left locale moves, to Seasons
                            // or else to Watch Now.
                            if (Common.isSelectedLocaleRTL(context)) {
                                if (binding?.clSeasons != null && binding?.clSeasons?.visibility == View.VISIBLE) {
                                    binding?.clSeasons?.requestFocus()
                                } else if (binding?.clWatchNow != null && binding?.clWatchNow?.visibility == View.VISIBLE) {
                                    binding?.clWatchNow?.requestFocus()
                                }            }

                            return true

                        }

                    }

                }

            }

            // Keys not handled above, and focused views other than the three buttons, go to the
            // default handling.
            return super.onKeyDown(keyCode, event)

        }
        else
        {

            return true
        }
    }

    /**
     * Logs the screen with Common.logFirebaseAnalytics. The first resume after onCreate is
     * skipped. On later resumes, when screenNumber is above 1 and the related list has items, that
     * list is redrawn, and 270 ms later focus moves from marqueeMovieTitle to llSearch.
     */
    override fun onResume() {
        super.onResume()
        Common.logFirebaseAnalytics("Series Info Screen", "SeriesInfoActivity")

        if (isOnCreateCalled) {
            isOnCreateCalled = false

        } else {

            if (screenNumber > 1) {
                if (
                    binding?.rvRelatedSeries?.adapter != null &&
                    adapterRelatedSeries!= null &&
                    adapterRelatedSeries?.itemCount!! > 0) {
                    adapterRelatedSeries?.notifyDataSetChanged()

                    binding?.rvRelatedSeries?.postDelayed({
                        if (currentFocus?.id == R.id.marqueeMovieTitle) {
                            binding?.llSearch?.requestFocus()
                        }
                    }, 270L)
                }
            }

        }

    }

    /**
     * A series request error skips the episodes and ends loading; with no episode adapter,
     * startMovieTitleMarquee hides that row.
     */
    override fun seriesError(msg: String?) {

        startMovieTitleMarquee()

    }

    override fun seriesErrorOneStream(msg: String?) {

        startMovieTitleMarquee()

    }

    /**
     * Turns the parsed episodes into screen state, provided rvEpisodes exists and there is at
     * least one episode. It picks the season and finds this series' last-watched entry, then
     * points the Watch/Resume button and the S:E label at that episode or at the season's first.
     * It also fills per-episode progress for that season, rebuilds seasonsArray, sizes the seasons
     * label, publishes the Common lists and builds the episode adapter.
     */
    @SuppressLint("SetTextI18n", "SuspiciousIndentation")
    fun set_episode_data() {
        try {
            // Plain assignment, so both names now refer to one list.
            episdoeDetailsCallbacksListRefined = episdoeDetailsCallbacksList
            if (binding?.rvEpisodes != null && episdoeDetailsCallbacksListRefined.size != 0) {
                // init episode list
                Common.episodeList = episdoeDetailsCallbacksListRefined

                // Starts with the season of the first parsed episode, for example 1; a
                // last-watched episode below can move it.
                FirstSeasonNumber = episdoeDetailsCallbacksListRefined[0].seasonNumber ?: 0
                // Both lists are rebuilt from scratch, and seasonsArray is the same list that the
                // seasons popup adapter is given.
                singleSeasonEpisodes.clear()
                seasonsArray.clear()

                binding?.clSeasons?.visibility = View.VISIBLE

                // last watched episode of this series, if any
                val continueWatchingMoviesSeriesClasses =
                    ArrayList<ContinueWatchingMoviesSeriesClass>()
                // Takes the first entry for this series whose isLastWatched is the string "true".
                for (model in AppConst.seriesRecentList) {
                    if (model.seriesID == seriesID && model.isLastWatched == "true") {
                        val continueWatchingMoviesSeries = ContinueWatchingMoviesSeriesClass()
                        continueWatchingMoviesSeries.seriesID = model.seriesID
                        continueWatchingMoviesSeries.episodeNumber = model.episodeID
                        continueWatchingMoviesSeries.id = model.episodeID
                        continueWatchingMoviesSeries.movieElapsedTime = model.episodeElapsedTime
                        continueWatchingMoviesSeries.movieDuration = model.episodeTotalDuration
                        continueWatchingMoviesSeries.seriesCover = model.episodeThumbnail
                        continueWatchingMoviesSeries.mainSeriesImage = model.episodeThumbnail
                        continueWatchingMoviesSeries.streamIcon = model.episodeThumbnail
                        continueWatchingMoviesSeries.movieImage = model.episodeThumbnail
                        continueWatchingMoviesSeries.recentlyWatchedStatus = model.isLastWatched
                        continueWatchingMoviesSeries.name = model.episodeName
                        continueWatchingMoviesSeries.seasonNumber =
                            Common.parseIntZero(model.seasonNum)
                        continueWatchingMoviesSeries.streamType = "series"
                        continueWatchingMoviesSeriesClasses.add(continueWatchingMoviesSeries)
                        break
                    }
                }
                var recentWidchEpisodeAvailable = false
                if (continueWatchingMoviesSeriesClasses.size > 0) {
                    recentWidchEpisodeAvailable = true
                } else {
                    // No last-watched episode: the labels default to the first season and the
                    // literal E1, whatever the first episode's number is, and the progress bar is
                    // hidden.
                    if (binding?.tvSeasons != null) {
                        binding!!.tvSeasons!!.text =
                            context?.getString(R.string.season_number) + " " + FirstSeasonNumber
                    }
                    if (binding?.tvSeasonEpisode != null) {
                        binding!!.tvSeasonEpisode!!.text = "S$FirstSeasonNumber:E1"
                    }
                    binding?.pbButtonRecentWatch?.visibility = View.GONE
                }

                // all recently watched episodes
                val continueWatchingMoviesSeriesClassesAll =
                    ArrayList<ContinueWatchingMoviesSeriesClass>()
                // Converts every recent entry of every series; episodes are matched to them later
                // by id only.
                for (model in AppConst.seriesRecentList) {
                    val continueWatchingMoviesSeries = ContinueWatchingMoviesSeriesClass()
                    continueWatchingMoviesSeries.seriesID = model.seriesID
                    continueWatchingMoviesSeries.episodeNumber = model.episodeID
                    continueWatchingMoviesSeries.id = model.episodeID
                    continueWatchingMoviesSeries.movieElapsedTime = model.episodeElapsedTime
                    continueWatchingMoviesSeries.seriesElapsedTime =
                        model.episodeElapsedTime.toString()
                    continueWatchingMoviesSeries.movieDuration = model.episodeTotalDuration
                    continueWatchingMoviesSeries.seriesDurationSec =
                        model.episodeTotalDuration.toString()
                    continueWatchingMoviesSeries.seriesCover = model.episodeThumbnail
                    continueWatchingMoviesSeries.mainSeriesImage = model.episodeThumbnail
                    continueWatchingMoviesSeries.streamIcon = model.episodeThumbnail
                    continueWatchingMoviesSeries.recentlyWatchedStatus = model.isLastWatched

                    continueWatchingMoviesSeries.seasonNumber =
                        Common.parseIntZero(model.seasonNum)
                    continueWatchingMoviesSeries.streamType = "series"
                    continueWatchingMoviesSeriesClassesAll.add(continueWatchingMoviesSeries)
                }

                for (i in episdoeDetailsCallbacksListRefined.indices) {
                    // The last-watched episode, found by id anywhere in the full list, moves
                    // FirstSeasonNumber to its season, switches the label to Resume and sets the
                    // S:E text, for example "S2:E5".
                    if (recentWidchEpisodeAvailable && episdoeDetailsCallbacksListRefined[i].id!! == continueWatchingMoviesSeriesClasses[0].id.toString()) {
                        FirstSeasonNumber = episdoeDetailsCallbacksListRefined[i].seasonNumber!!
                        if (binding?.tvSeasons != null) {
                            binding!!.tvSeasons!!.text =
                                context?.getString(R.string.season_number) + " " + FirstSeasonNumber
                        }
                        binding?.tvWatchNow?.text = resources.getString(R.string.small_resume)
                        if (binding?.tvSeasonEpisode != null) {
                            binding!!.tvSeasonEpisode!!.text =
                                "S" + FirstSeasonNumber + ":" + "E" + episdoeDetailsCallbacksListRefined[i].episodeNumber
                        }
                        binding?.tvSeasonEpisode?.visibility = View.VISIBLE
                        try {
                            play_resume_button_episodeID =
                                episdoeDetailsCallbacksListRefined[i].id ?: ""
                            episodeURLToPlay = episdoeDetailsCallbacksListRefined[i].links
                        } catch (ignored: Exception) {
                        }
                        // episodeSetFromJson always assigns these fields, so the !! holds for
                        // parsed episodes.
                        play_resume_button_containerExtension =
                            episdoeDetailsCallbacksListRefined[i].containerExtension!!
                        play_resume_button_episodeName = episdoeDetailsCallbacksListRefined[i].title!!
                        play_resume_button_streamIcon =
                            episdoeDetailsCallbacksListRefined[i].movieImage!!
                        play_resume_button_seasonNumber =
                            episdoeDetailsCallbacksListRefined[i].seasonNumber!!

                        if (binding?.pbButtonRecentWatch != null) {

                            var watched_in_percentage: Int
                            try {
                                var timeWatched: Long = 0
                                var timeTotal: Long = 0
                                try {
                                    timeWatched =
                                        continueWatchingMoviesSeriesClasses[0].movieElapsedTime!!
                                    timeTotal =
                                        continueWatchingMoviesSeriesClasses[0].movieDuration!!
                                    // Elapsed seconds become milliseconds, so 95 gives 95000.
                                    play_resume_button_seek_time =
                                        TimeUnit.SECONDS.toMillis(continueWatchingMoviesSeriesClasses[0].movieElapsedTime!!)
                                            .toInt()
                                } catch (ignored: Exception) {
                                }
                                // 600 s watched of 2400 s gives 25. A total of 0 makes the float
                                // division NaN or infinite; Math.round turns NaN into 0 and
                                // infinity into Int.MAX_VALUE.
                                watched_in_percentage =
                                    Math.round(timeWatched.toFloat() / timeTotal.toFloat() * 100)
                            } catch (ignored: Exception) {
                                watched_in_percentage = 0
                            }

                            // 0% hides the bar; any other value shows it at that progress.
                            if (watched_in_percentage != 0) {
                                binding?.pbButtonRecentWatch?.progress = watched_in_percentage
                                binding?.pbButtonRecentWatch?.visibility = View.VISIBLE
                            } else {
                                binding?.pbButtonRecentWatch?.progress = watched_in_percentage
                                binding?.pbButtonRecentWatch?.visibility = View.GONE
                            }
                        }
                    }
                }

                // One pass does two jobs. Episodes of FirstSeasonNumber take their elapsed time
                // and watched percentage from a recent entry with the same id and go into
                // singleSeasonEpisodes. Every episode's season joins seasonsArray once, so seasons
                // 1, 1, 2, 1, 3 give [1, 2, 3].
                for (x in episdoeDetailsCallbacksListRefined.indices) {
                    if (episdoeDetailsCallbacksListRefined[x].seasonNumber!! == FirstSeasonNumber) {
                        val episodeRef = episdoeDetailsCallbacksListRefined[x]
                        for (yt in continueWatchingMoviesSeriesClassesAll.indices) {
                            if (episdoeDetailsCallbacksListRefined[x].id!! == continueWatchingMoviesSeriesClassesAll[yt].id.toString()) {
                                episodeRef.elapsed_time =
                                    continueWatchingMoviesSeriesClassesAll[yt].seriesElapsedTime
                                episodeRef.episode_watched_percentage = try {
                                    var timeWatched: Long = 0
                                    var timeTotal: Long = 0
                                    try {
                                        timeWatched =
                                            continueWatchingMoviesSeriesClassesAll[yt].movieElapsedTime!!
                                        timeTotal =
                                            continueWatchingMoviesSeriesClassesAll[yt].movieDuration!!
                                    } catch (ignored: Exception) {
                                    }
                                    // Same percentage rule as above; an episode with no recent
                                    // entry keeps whatever values it already had.
                                    Math.round(timeWatched.toFloat() / timeTotal.toFloat() * 100)
                                } catch (ignored: Exception) {
                                    0
                                }
                                break
                            }
                        }
                        singleSeasonEpisodes.add(episodeRef)
                    }
                    if (!seasonsArray.contains(episdoeDetailsCallbacksListRefined[x].seasonNumber)) {
                        seasonsArray.add(episdoeDetailsCallbacksListRefined[x].seasonNumber!!)
                    }
                }

                // More than one season shows the arrow and gives the label a width of 90 dp, with
                // 10 dp right padding in right-to-left or 5 dp left padding otherwise. One season
                // hides the arrow and uses 110 dp, with 5 dp left and 10 dp right padding. At
                // density 2, 90 dp is 180 px.
                if (seasonsArray.isNotEmpty()) {
                    if (seasonsArray.size > 1) {
                        binding?.ivSeasonsArrow?.visibility = View.VISIBLE
                        try {
                            if (Common.isSelectedLocaleRTL(context)) {
                                val pixel = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    10F,
                                    resources.displayMetrics
                                ).toInt()
                                binding?.tvSeasons?.setPadding(0, 0, pixel, 0)
                            } else {
                                val pixel = TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    5F,
                                    resources.displayMetrics
                                ).toInt()
                                binding?.tvSeasons?.setPadding(pixel, 0, 0, 0)
                            }
                            val pixel = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                90f,
                                resources.displayMetrics
                            ).toInt()
                            // The cast throws if the label is not inside a ConstraintLayout, and
                            // the catch then leaves its size unchanged.
                            val params =
                                binding?.tvSeasons?.layoutParams as ConstraintLayout.LayoutParams
                            params.width = pixel
                            binding!!.tvSeasons.layoutParams = params
                        } catch (ignored: Exception) {
                        }
                    } else {
                        binding?.ivSeasonsArrow?.visibility = View.GONE
                        try {
                            val pixel = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                5f,
                                resources.displayMetrics
                            ).toInt()
                            val pixel1 = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                10f,
                                resources.displayMetrics
                            ).toInt()
                            val pixel2 = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                110f,
                                resources.displayMetrics
                            ).toInt()
                            binding?.tvSeasons?.setPadding(pixel, 0, pixel1, 0)
                            val params =
                                binding?.tvSeasons?.layoutParams as ConstraintLayout.LayoutParams
                            params.width = pixel2
                            binding!!.tvSeasons.layoutParams = params
                        } catch (ignored: Exception) {
                        }
                    }
                }

                if (singleSeasonEpisodes.size > 0) {
                    // The episode heading shows the episodes string followed by the season's count
                    // in brackets, for example " (12)".
                    binding?.tvEpisodes?.text =
                        resources.getString(R.string.episodes) + " (" + singleSeasonEpisodes.size + ")"
                }

                // With no last-watched episode, Play targets the first episode of the season in
                // list order, which need not be the lowest episode number.
                if (!recentWidchEpisodeAvailable && singleSeasonEpisodes.size > 0) {
                    try {
                        play_resume_button_episodeID = singleSeasonEpisodes[0].id ?: ""
                        episodeURLToPlay = singleSeasonEpisodes[0].links
                    } catch (ignored: Exception) {
                    }
                    play_resume_button_containerExtension =
                        singleSeasonEpisodes[0].containerExtension!!
                    play_resume_button_episodeName = singleSeasonEpisodes[0].title!!
                    var elapsed_time: String
                    try {
                        elapsed_time = singleSeasonEpisodes[0].elapsed_time!!
                    } catch (e: Exception) {
                        elapsed_time = "0"
                    }
                    // Here the seek time is the stored elapsed_time text read as a number, not
                    // converted from seconds.
                    play_resume_button_seek_time = Common.parseIntZero(elapsed_time)
                    play_resume_button_streamIcon = singleSeasonEpisodes[0].movieImage!!
                    play_resume_button_seasonNumber = singleSeasonEpisodes[0].seasonNumber!!
                }

                // init episode list
                Common.episodeList = episdoeDetailsCallbacksListRefined

                // init seasons list
                if (seasonsDetailCallbacks1.size > 0) {
                    // Without parsed seasons, Common.seasonsList keeps its previous value.
                    Common.seasonsList = seasonsDetailCallbacks1
                }

                // Published before the adapter is built, because setEpisodesAdapter reads
                // Common.currentSeasonEpisodeList.
                Common.currentSeasonEpisodeList = singleSeasonEpisodes
                setEpisodesAdapter(isCalledFromOnResume = false)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Rebuilds the resume state after playback from the current recent list. It finds this series'
     * last-watched episode, refills singleSeasonEpisodes for FirstSeasonNumber with progress
     * values, and updates the Watch/Resume button, the label and the progress bar. When a lower
     * row has focus, it also selects an episode again.
     */
    fun updateRecentWatchedProgressBar() {

        var seasonNumber = ""
        var stauts = ""
        var progress = "0"
        // Set once the episode list of the season has been built
        var showRecentWatchDetails = false
        // The adapter's list is emptied here and refilled below.
        singleSeasonEpisodes.clear()
        val lastWatchedEpisodes: ArrayList<ContinueWatchingMoviesSeriesClass> = ArrayList()
        val watchNow: Int
        try {
            if (AppConst.seriesRecentList != null && !AppConst.seriesRecentList.isEmpty()) {

                for (FirebaseRecentSeriesEpisodesModelDB in AppConst.seriesRecentList) {
                    if (FirebaseRecentSeriesEpisodesModelDB != null) {
                        if (FirebaseRecentSeriesEpisodesModelDB.seriesID == seriesID && FirebaseRecentSeriesEpisodesModelDB.isLastWatched == "true") {
                            val continueWatchingMoviesSeriesClass = ContinueWatchingMoviesSeriesClass()
                            continueWatchingMoviesSeriesClass.seriesID =
                                FirebaseRecentSeriesEpisodesModelDB.seriesID
                            continueWatchingMoviesSeriesClass.episodeNumber =
                                FirebaseRecentSeriesEpisodesModelDB.episodeID
                            continueWatchingMoviesSeriesClass.id =
                                FirebaseRecentSeriesEpisodesModelDB.episodeID
                            continueWatchingMoviesSeriesClass.movieElapsedTime =
                                FirebaseRecentSeriesEpisodesModelDB.episodeElapsedTime
                            continueWatchingMoviesSeriesClass.movieDuration =
                                FirebaseRecentSeriesEpisodesModelDB.episodeTotalDuration
                            continueWatchingMoviesSeriesClass.seriesCover =
                                FirebaseRecentSeriesEpisodesModelDB.episodeThumbnail
                            continueWatchingMoviesSeriesClass.mainSeriesImage =
                                FirebaseRecentSeriesEpisodesModelDB.episodeThumbnail
                            continueWatchingMoviesSeriesClass.streamIcon =
                                FirebaseRecentSeriesEpisodesModelDB.episodeThumbnail
                            continueWatchingMoviesSeriesClass.movieImage =
                                FirebaseRecentSeriesEpisodesModelDB.episodeThumbnail
                            continueWatchingMoviesSeriesClass.recentlyWatchedStatus =
                                FirebaseRecentSeriesEpisodesModelDB.isLastWatched
                            continueWatchingMoviesSeriesClass.name =
                                FirebaseRecentSeriesEpisodesModelDB.episodeName
                            continueWatchingMoviesSeriesClass.seasonNumber = Common.parseIntZero(
                                FirebaseRecentSeriesEpisodesModelDB.seasonNum
                            )
                            continueWatchingMoviesSeriesClass.streamType =
                                "series"
                            lastWatchedEpisodes.add(continueWatchingMoviesSeriesClass)
                            break
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        // watchNow 1 means a last-watched entry exists. With 0, FirstSeasonNumber is reset to the
        // first episode's season, the label becomes for example "S1:E1" and the bar is marked to
        // hide.
        if (lastWatchedEpisodes.size > 0) {
            watchNow = 1
        } else {
            FirstSeasonNumber = episdoeDetailsCallbacksListRefined[0].seasonNumber!!
            seasonNumber = "S" + FirstSeasonNumber + ":E1"
            stauts = "gone"
            watchNow = 0
        }

        try {
            if (episdoeDetailsCallbacksListRefined != null && !episdoeDetailsCallbacksListRefined.isEmpty()) {

                val recentEpisodes: ArrayList<ContinueWatchingMoviesSeriesClass> = ArrayList()
                if (AppConst.seriesRecentList != null && !AppConst.seriesRecentList.isEmpty()) {

                    for (FirebaseRecentSeriesEpisodesModelDB in AppConst.seriesRecentList) {
                        if (FirebaseRecentSeriesEpisodesModelDB != null) {
                            val continueWatchingMoviesSeriesClass = ContinueWatchingMoviesSeriesClass()
                            continueWatchingMoviesSeriesClass.seriesID =
                                FirebaseRecentSeriesEpisodesModelDB.seriesID
                            continueWatchingMoviesSeriesClass.episodeNumber =
                                FirebaseRecentSeriesEpisodesModelDB.episodeID
                            continueWatchingMoviesSeriesClass.id =
                                FirebaseRecentSeriesEpisodesModelDB.episodeID
                            continueWatchingMoviesSeriesClass.movieElapsedTime =
                                FirebaseRecentSeriesEpisodesModelDB.episodeElapsedTime
                            continueWatchingMoviesSeriesClass.seriesElapsedTime = FirebaseRecentSeriesEpisodesModelDB.episodeElapsedTime.toString()
                            continueWatchingMoviesSeriesClass.movieDuration = FirebaseRecentSeriesEpisodesModelDB.episodeTotalDuration
                            continueWatchingMoviesSeriesClass.seriesDurationSec = FirebaseRecentSeriesEpisodesModelDB.episodeTotalDuration.toString()
                            continueWatchingMoviesSeriesClass.seriesCover = FirebaseRecentSeriesEpisodesModelDB.episodeThumbnail
                            continueWatchingMoviesSeriesClass.mainSeriesImage = FirebaseRecentSeriesEpisodesModelDB.episodeThumbnail
                            continueWatchingMoviesSeriesClass.streamIcon = FirebaseRecentSeriesEpisodesModelDB.episodeThumbnail
                            continueWatchingMoviesSeriesClass.recentlyWatchedStatus = FirebaseRecentSeriesEpisodesModelDB.isLastWatched
                            continueWatchingMoviesSeriesClass.seasonNumber = Common.parseIntZero(FirebaseRecentSeriesEpisodesModelDB.seasonNum)
                            continueWatchingMoviesSeriesClass.streamType = "series"
                            recentEpisodes.add(continueWatchingMoviesSeriesClass)
                        }
                    }
                }

                for (index in episdoeDetailsCallbacksListRefined.indices) {
                    // When watchNow is 1, the matching episode sets the label, FirstSeasonNumber
                    // and the play target; null fields fall back to "" or to the current season.
                    if (watchNow == 1) {
                        if (!lastWatchedEpisodes.isEmpty()) {
                            if (episdoeDetailsCallbacksListRefined[index].id == lastWatchedEpisodes[0].id.toString()) {
                                seasonNumber = "S" + episdoeDetailsCallbacksListRefined[index].seasonNumber + ":E" + episdoeDetailsCallbacksListRefined[index].episodeNumber
                                FirstSeasonNumber = episdoeDetailsCallbacksListRefined[index].seasonNumber ?: 0
                                try {
                                    play_resume_button_episodeID = episdoeDetailsCallbacksListRefined[index].id ?: ""
                                    episodeURLToPlay = episdoeDetailsCallbacksListRefined[index].links
                                } catch (ignored: Exception) {
                                }
                                play_resume_button_containerExtension =
                                    episdoeDetailsCallbacksListRefined[index].containerExtension ?: ""
                                play_resume_button_episodeName =
                                    episdoeDetailsCallbacksListRefined[index].title ?: ""
                                play_resume_button_streamIcon =
                                    episdoeDetailsCallbacksListRefined[index].movieImage ?: ""
                                play_resume_button_seasonNumber =
                                    episdoeDetailsCallbacksListRefined[index].seasonNumber
                                        ?: FirstSeasonNumber
                                var timeMain: Long = 0
                                var timeMinus: Long = 0
                                try {
                                    timeMain = lastWatchedEpisodes[0].movieElapsedTime
                                        ?: 0
                                    timeMinus = lastWatchedEpisodes[0].movieDuration ?: 0
                                    play_resume_button_seek_time = TimeUnit.SECONDS.toMillis(
                                        lastWatchedEpisodes[0].movieElapsedTime
                                            ?: 0
                                    ).toInt()
                                } catch (ignored: Exception) {
                                }
                                val timeMainFloat = timeMain.toFloat()
                                val timeMinusFloat = timeMinus.toFloat()
                                var episodePercentage = 0
                                try {
                                    // 900 of 1800 s gives "50" and a visible bar; 0 gives "0" and
                                    // a hidden bar.
                                    episodePercentage = Math.round(timeMainFloat / timeMinusFloat * 100)
                                } catch (ignored: Exception) {
                                }

                                if (episodePercentage != 0) {
                                    progress = episodePercentage.toString()
                                    stauts = "visible";
                                } else {
                                    progress = episodePercentage.toString()
                                    stauts = "gone";
                                }
                            }
                        }
                    }

                    if (episdoeDetailsCallbacksListRefined[index].seasonNumber == FirstSeasonNumber) {
                        val getEpisodeDetailsCallbacks = episdoeDetailsCallbacksListRefined[index]
                        if (!recentEpisodes.isEmpty()) {
                            // Without a last-watched episode, each entry that does not match
                            // resets the episode's elapsed time and percentage. With one, earlier
                            // values stay in place until a match overwrites them.
                            for (ref in recentEpisodes.indices) {
                                if (episdoeDetailsCallbacksListRefined[index].id == recentEpisodes[ref].id.toString()) {
                                    getEpisodeDetailsCallbacks.elapsed_time = recentEpisodes[ref].seriesElapsedTime
                                    var timeMain: Long = 0
                                    var timeMinus: Long = 0
                                    try {
                                        timeMain = recentEpisodes[ref].movieElapsedTime ?: 0
                                        timeMinus = recentEpisodes[ref].movieDuration ?: 0
                                    } catch (ignored: Exception) {
                                    }
                                    val timeMainFloat = timeMain.toFloat()
                                    val timeMinusFloat = timeMinus.toFloat()
                                    var episodePercentage = 0
                                    try {
                                        episodePercentage = Math.round(timeMainFloat / timeMinusFloat * 100)
                                    } catch (ignored: Exception) {
                                    }
                                    getEpisodeDetailsCallbacks.episode_watched_percentage = episodePercentage
                                    break
                                } else {
                                    if (watchNow == 0) {
                                        getEpisodeDetailsCallbacks.elapsed_time = ""
                                        getEpisodeDetailsCallbacks.episode_watched_percentage = 0
                                    }
                                }
                            }
                        } else {
                            if (watchNow == 0) {
                                getEpisodeDetailsCallbacks.elapsed_time = ""
                                getEpisodeDetailsCallbacks.episode_watched_percentage = 0
                            }
                        }
                        singleSeasonEpisodes.add(getEpisodeDetailsCallbacks)
                    }
                }

                if (singleSeasonEpisodes.size > 0) {
                    // Nothing watched yet: the play button starts the first episode of the season
                    if (watchNow == 0) {
                        try {
                            play_resume_button_episodeID = singleSeasonEpisodes[0].id ?: ""
                            episodeURLToPlay = singleSeasonEpisodes[0].links
                        } catch (ignored: Exception) {
                        }
                        play_resume_button_containerExtension = singleSeasonEpisodes[0].containerExtension ?: ""
                        play_resume_button_episodeName = singleSeasonEpisodes[0].title ?: ""
                        val elapsedTime = try {
                            singleSeasonEpisodes[0].elapsed_time ?: "0"
                        } catch (ignored: Exception) {
                            "0"
                        }
                        play_resume_button_seek_time = Common.parseIntZero(elapsedTime)
                        play_resume_button_streamIcon = singleSeasonEpisodes[0].movieImage ?: ""
                        play_resume_button_seasonNumber = singleSeasonEpisodes[0].seasonNumber ?: FirstSeasonNumber
                    }
                    // Both shared lists are published again so other screens see the refreshed
                    // season.
                    Common.episodeList = episdoeDetailsCallbacksListRefined
                    Common.currentSeasonEpisodeList = singleSeasonEpisodes
                    showRecentWatchDetails = true
                }
            }
        } catch (ignored: Exception) {
        }

            try {
                // The labels and the bar change only when the season list was rebuilt.
                if (showRecentWatchDetails) {
                    if (!(seasonNumber.isNullOrEmpty())) {
                        binding?.tvSeasonEpisode?.text = seasonNumber;
                    }
                    if (!(stauts.isNullOrEmpty())) {
                        if (stauts == "gone") {
                            binding?.pbButtonRecentWatch?.visibility = View.GONE;
                        }
                        if (stauts == "visible") {
                            binding?.pbButtonRecentWatch?.visibility = View.VISIBLE;
                        }
                    }
                    if (!(progress.isNullOrEmpty())) {
                        // Non-zero progress shows the bar and the Resume text; "0" shows Watch Now
                        // and hides the bar if it was visible.
                        if (progress != "0") {
                            binding?.pbButtonRecentWatch?.progress = Common.parseIntZero(progress);
                            binding?.pbButtonRecentWatch?.visibility = View.VISIBLE;
                            binding?.tvWatchNow?.text = resources.getString(R.string.small_resume);
                        } else {
                            binding?.tvWatchNow?.text = resources.getString(R.string.watch_now);
                            if (binding?.pbButtonRecentWatch?.visibility == View.VISIBLE) {
                                binding?.pbButtonRecentWatch?.progress = Common.parseIntZero(progress);
                                binding?.pbButtonRecentWatch?.visibility = View.GONE;
                            }
                        }
                    }
                }

                if (adapterEpisodes != null) {
                    if (binding?.rvEpisodes != null) {
                        // On screen 0, focus goes back to Watch Now. Lower down, the list is
                        // redrawn and, 200 ms later, the currently playing episode from
                        // preferences is selected, or position 0 when there is none.
                        if (screenNumber == 0) {
                            binding!!.clWatchNow.requestFocus();
                            adapterEpisodes!!.notifyDataSetChanged();
                        } else {
                            adapterEpisodes!!.notifyDataSetChanged();

                            var positionToSelect = 0
                            if (watchNow == 0) {
                                positionToSelect = 0
                            } else {
                                //Find the current selected position using the episode id
                                val streamID = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO, "");
                                if (!Common.currentSeasonEpisodeList.isNullOrEmpty()) {
                                    for (position in Common.currentSeasonEpisodeList?.indices!!) {
                                        if (Common.currentSeasonEpisodeList?.get(position)?.id == streamID) {
                                            positionToSelect = position
                                            break
                                        }
                                    }
                                }
                            }

                            binding?.rvEpisodes?.postDelayed({
                                try {
                                    binding?.rvEpisodes!!.setSelectedPositionSmooth(positionToSelect);
                                }catch (ignored: Exception){
                                    println("updateRecentWatchedProgressBar select position: "+positionToSelect)
                                }
                            }, 200);
                        }
                    }
                }

                // These two labels are refreshed even when the list was not rebuilt.
                binding?.tvSeasons?.text = resources.getString(R.string.season_number) + " " + FirstSeasonNumber
                binding?.tvEpisodes?.text = resources.getString(R.string.episodes) + " (" + singleSeasonEpisodes.size + ")"
            } catch (ignored: Exception) {
            }

    }

    @SuppressLint("SetTextI18n")
    fun updateSeason(season: Int) {
        FirstSeasonNumber = season
        val activitySeriesInfoBinding: ActivitySeriesInfoBinding? = this.binding
        var view: TextView? = if (activitySeriesInfoBinding != null) activitySeriesInfoBinding.tvSeasons else null
        if (view != null) {
            view.setText(resources.getString(R.string.season_number) + " " + season)
        }
        this.singleSeasonEpisodes.clear()
        val lastWatched: ArrayList<ContinueWatchingMoviesSeriesClass> = ArrayList()
        val recentIterator = AppConst.seriesRecentList.iterator()
        while (recentIterator.hasNext()) {
            val recentWatchCallback: FirebaseRecentSeriesEpisodesModel = recentIterator.next()
            if (recentWatchCallback.seriesID == this.seriesID && recentWatchCallback.isLastWatched == "true") {
                val continueWatchingMoviesSeriesClass = ContinueWatchingMoviesSeriesClass()
                continueWatchingMoviesSeriesClass.seriesID = recentWatchCallback.seriesID
                continueWatchingMoviesSeriesClass.episodeNumber = recentWatchCallback.episodeID
                continueWatchingMoviesSeriesClass.id = recentWatchCallback.episodeID
                continueWatchingMoviesSeriesClass.movieElapsedTime = recentWatchCallback.episodeElapsedTime
                continueWatchingMoviesSeriesClass.movieDuration = recentWatchCallback.episodeTotalDuration
                continueWatchingMoviesSeriesClass.seriesCover = recentWatchCallback.episodeThumbnail
                continueWatchingMoviesSeriesClass.mainSeriesImage = recentWatchCallback.episodeThumbnail
                continueWatchingMoviesSeriesClass.streamIcon = recentWatchCallback.episodeThumbnail
                continueWatchingMoviesSeriesClass.movieImage = recentWatchCallback.episodeThumbnail
                continueWatchingMoviesSeriesClass.recentlyWatchedStatus = recentWatchCallback.isLastWatched
                continueWatchingMoviesSeriesClass.name = recentWatchCallback.episodeName
                continueWatchingMoviesSeriesClass.seasonNumber = Common.parseIntZero(recentWatchCallback.seasonNum)
                continueWatchingMoviesSeriesClass.streamType = "series"
                lastWatched.add(continueWatchingMoviesSeriesClass)
                break
            }
        }
        // true when a last-watched episode of this series was found
        val hasLastWatched: Boolean
        if (lastWatched.size > 0) {
            hasLastWatched = true
        } else {
            val activitySeriesInfoBinding2: ActivitySeriesInfoBinding? = this.binding
            view = if (activitySeriesInfoBinding2 != null) activitySeriesInfoBinding2.tvSeasonEpisode else null
            if (view != null) {
                // No last-watched episode: the label shows the new season with the literal E1, and
                // the bar is hidden.
                view.setText("S" + season + ":E1")
            }
            val activitySeriesInfoBinding3: ActivitySeriesInfoBinding? = this.binding
            val progressView: View? = if (activitySeriesInfoBinding3 != null) activitySeriesInfoBinding3.pbButtonRecentWatch else null
            if (progressView != null) {
                progressView.setVisibility(View.GONE)
            }
            hasLastWatched = false
        }
        // All recent entries, of any series, used for per-episode progress matched by id.
        val recentEpisodes: ArrayList<ContinueWatchingMoviesSeriesClass> = ArrayList()
        for (recentWatchCallback2 in AppConst.seriesRecentList) {
            val continueWatchingMoviesSeriesClass2 = ContinueWatchingMoviesSeriesClass()
            continueWatchingMoviesSeriesClass2.seriesID = recentWatchCallback2.seriesID
            continueWatchingMoviesSeriesClass2.episodeNumber = recentWatchCallback2.episodeID
            continueWatchingMoviesSeriesClass2.id = recentWatchCallback2.episodeID
            continueWatchingMoviesSeriesClass2.movieElapsedTime = recentWatchCallback2.episodeElapsedTime
            continueWatchingMoviesSeriesClass2.seriesElapsedTime = "" + recentWatchCallback2.episodeElapsedTime
            continueWatchingMoviesSeriesClass2.movieDuration = recentWatchCallback2.episodeTotalDuration
            continueWatchingMoviesSeriesClass2.seriesDurationSec = "" + recentWatchCallback2.episodeTotalDuration
            continueWatchingMoviesSeriesClass2.seriesCover = recentWatchCallback2.episodeThumbnail
            continueWatchingMoviesSeriesClass2.mainSeriesImage = recentWatchCallback2.episodeThumbnail
            continueWatchingMoviesSeriesClass2.streamIcon = recentWatchCallback2.episodeThumbnail
            continueWatchingMoviesSeriesClass2.recentlyWatchedStatus = recentWatchCallback2.isLastWatched
            continueWatchingMoviesSeriesClass2.seasonNumber = Common.parseIntZero(recentWatchCallback2.seasonNum)
            continueWatchingMoviesSeriesClass2.streamType = "series"
            recentEpisodes.add(continueWatchingMoviesSeriesClass2)
        }
        // Scans every episode of the series, not just this season. A last-watched episode from
        // another season still sets the resume button, so it can point outside the selected
        // season.
        for (index in 0 until this.episdoeDetailsCallbacksListRefined.size) {
            // lastWatched[0] is only read when hasLastWatched is true, which guarantees the list is
            // not empty.
            if (hasLastWatched && this.episdoeDetailsCallbacksListRefined[index].id == "" + lastWatched[0].id) {
                val activitySeriesInfoBinding4: ActivitySeriesInfoBinding? = this.binding
                view = if (activitySeriesInfoBinding4 != null) activitySeriesInfoBinding4.tvWatchNow else null
                if (view != null) {
                    view.setText(resources.getString(R.string.small_resume))
                }
                val activitySeriesInfoBinding5: ActivitySeriesInfoBinding? = this.binding
                view = if (activitySeriesInfoBinding5 != null) activitySeriesInfoBinding5.tvSeasonEpisode else null
                if (view != null) {
                    view.setText("S" + this.episdoeDetailsCallbacksListRefined[index].seasonNumber + ":E" + this.episdoeDetailsCallbacksListRefined[index].episodeNumber)
                }
                val activitySeriesInfoBinding6: ActivitySeriesInfoBinding? = this.binding
                view = if (activitySeriesInfoBinding6 != null) activitySeriesInfoBinding6.tvSeasonEpisode else null
                if (view != null) {
                    view.setVisibility(View.VISIBLE)
                }
                try {
                    play_resume_button_episodeID = if (this.episdoeDetailsCallbacksListRefined[index].id != null) this.episdoeDetailsCallbacksListRefined[index].id!! else ""
                    this.episodeURLToPlay = this.episdoeDetailsCallbacksListRefined[index].links
                } catch (ignored: Exception) {
                }
                play_resume_button_containerExtension = this.episdoeDetailsCallbacksListRefined[index].containerExtension!!
                play_resume_button_episodeName = this.episdoeDetailsCallbacksListRefined[index].title!!
                play_resume_button_streamIcon = this.episdoeDetailsCallbacksListRefined[index].movieImage!!
                play_resume_button_seasonNumber = this.episdoeDetailsCallbacksListRefined[index].seasonNumber!!
                var movieElapsedTime: Long = 0
                var movieDuration: Long = 0
                try {
                    movieElapsedTime = lastWatched[0].movieElapsedTime!!
                    movieDuration = lastWatched[0].movieDuration!!
                    try {
                        this.play_resume_button_seek_time = TimeUnit.SECONDS.toMillis(lastWatched[0].movieElapsedTime!!).toInt()
                    } catch (ignored: Exception) {
                    }
                } catch (ignored: Exception) {
                }
                // 300 of 1200 s gives 25. With a duration of 0, the division is NaN or infinite,
                // and Math.round gives 0 or Int.MAX_VALUE.
                val watchedPercentage: Float = movieElapsedTime.toFloat() / movieDuration * 100
                var round: Long = 0
                try {
                    round = Math.round(watchedPercentage).toLong()
                } catch (ignored: Exception) {
                }
                val activitySeriesInfoBinding7: ActivitySeriesInfoBinding? = this.binding
                // A non-zero percentage shows the bar at that value; zero hides the bar only if it
                // was visible.
                if (round != 0L) {
                    val watchProgressBar: ProgressBar? = if (activitySeriesInfoBinding7 != null) activitySeriesInfoBinding7.pbButtonRecentWatch else null
                    if (watchProgressBar != null) {
                        watchProgressBar.setProgress(round.toInt())
                    }
                    val currentBinding: ActivitySeriesInfoBinding? = this.binding
                    val watchProgressBar2: ProgressBar? = if (currentBinding != null) currentBinding.pbButtonRecentWatch else null
                    if (watchProgressBar2 != null) {
                        watchProgressBar2.setVisibility(View.VISIBLE)
                    }
                } else if (activitySeriesInfoBinding7 != null) {
                    val watchProgressBar3: ProgressBar? = activitySeriesInfoBinding7.pbButtonRecentWatch
                    if (watchProgressBar3 != null && watchProgressBar3.getVisibility() == View.VISIBLE) {
                        val currentBinding: ActivitySeriesInfoBinding? = this.binding
                        val watchProgressBar4: ProgressBar? = if (currentBinding != null) currentBinding.pbButtonRecentWatch else null
                        if (watchProgressBar4 != null) {
                            watchProgressBar4.setProgress(round.toInt())
                        }
                        val nextBinding: ActivitySeriesInfoBinding? = this.binding
                        val watchProgressBar5: ProgressBar? = if (nextBinding != null) nextBinding.pbButtonRecentWatch else null
                        if (watchProgressBar5 != null) {
                            watchProgressBar5.setVisibility(View.GONE)
                        }
                    }
                }
            }
            val seasonNumber: Int? = this.episdoeDetailsCallbacksListRefined[index].seasonNumber
            if (seasonNumber != null) {
                if (seasonNumber == season) {
                    val episdoeDetailsCallback: GetEpisdoeDetailsCallback = this.episdoeDetailsCallbacksListRefined[index]
                    // Same matching as updateRecentWatchedProgressBar: a matching entry sets
                    // elapsed time and percentage, and without a last-watched episode each
                    // mismatch resets them first.
                    if (recentEpisodes.isNotEmpty()) {
                        for (recentIndex in 0 until recentEpisodes.size) {
                            if (this.episdoeDetailsCallbacksListRefined[index].id == recentEpisodes[recentIndex].id) {
                                episdoeDetailsCallback.elapsed_time = recentEpisodes[recentIndex].seriesElapsedTime
                                var movieElapsedTime2: Long = 0
                                var movieDuration2: Long = 0
                                try {
                                    movieElapsedTime2 = recentEpisodes[recentIndex].movieElapsedTime!!
                                    movieDuration2 = recentEpisodes[recentIndex].movieDuration!!
                                } catch (ignored: Exception) {
                                }
                                var percentage = 0
                                try {
                                    percentage = Math.round(movieElapsedTime2.toFloat() / movieDuration2 * 100)
                                } catch (ignored: Exception) {
                                }
                                episdoeDetailsCallback.episode_watched_percentage = percentage
                                break
                            } else if (!hasLastWatched) {
                                episdoeDetailsCallback.elapsed_time = ""
                                episdoeDetailsCallback.episode_watched_percentage = 0
                            }
                        }
                    } else if (!hasLastWatched) {
                        episdoeDetailsCallback.elapsed_time = ""
                        episdoeDetailsCallback.episode_watched_percentage = 0
                    }
                    this.singleSeasonEpisodes.add(episdoeDetailsCallback)
                }
            }
        }
        // The heading count only changes when the season has episodes.
        if (this.singleSeasonEpisodes.size > 0) {
            val activitySeriesInfoBinding8: ActivitySeriesInfoBinding? = this.binding
            view = if (activitySeriesInfoBinding8 != null) activitySeriesInfoBinding8.tvEpisodes else null
            if (view != null) {
                view.setText(resources.getString(R.string.episodes) + " (" + this.singleSeasonEpisodes.size + ")")
            }
        }
        if (!hasLastWatched && this.singleSeasonEpisodes.size > 0) {
            try {
                play_resume_button_episodeID = if (this.singleSeasonEpisodes[0].id != null) this.singleSeasonEpisodes[0].id!! else ""
                this.episodeURLToPlay = this.singleSeasonEpisodes[0].links
            } catch (ignored: Exception) {
            }
            play_resume_button_containerExtension = if (this.singleSeasonEpisodes[0].containerExtension != null) this.singleSeasonEpisodes[0].containerExtension!! else ""
            play_resume_button_episodeName = if (this.singleSeasonEpisodes[0].title != null) this.singleSeasonEpisodes[0].title!! else ""
            val elapsedTime: String = try {
                this.singleSeasonEpisodes[0].elapsed_time ?: "0"
            } catch (ignored: Exception) {
                "0"
            }
            play_resume_button_seek_time = Common.parseIntZero(elapsedTime)
            play_resume_button_streamIcon = if (this.singleSeasonEpisodes[0].movieImage != null) this.singleSeasonEpisodes[0].movieImage!! else ""
            // Falls back to the season passed in, since FirstSeasonNumber was set to season at the top.
            play_resume_button_seasonNumber = if (this.singleSeasonEpisodes[0].seasonNumber != null) this.singleSeasonEpisodes[0].seasonNumber!! else this.FirstSeasonNumber
        }
        Common.episodeList = this.episdoeDetailsCallbacksListRefined
        Common.currentSeasonEpisodeList = this.singleSeasonEpisodes
        // Nothing is redrawn or selected when the episode adapter was never built.
        val seriesEpisodesAdapter: SeriesEpisodesAdapter? = this.adapterEpisodes
        if (seriesEpisodesAdapter != null) {
            if (seriesEpisodesAdapter != null) {
                seriesEpisodesAdapter.notifyDataSetChanged()
            }
            val activitySeriesInfoBinding9: ActivitySeriesInfoBinding? = this.binding
            val recyclerView: RecyclerView? = if (activitySeriesInfoBinding9 != null) activitySeriesInfoBinding9.rvEpisodes else null
            if (recyclerView != null) {
                // The 500 ms delay lets the RecyclerView lay out the new items before
                // onSeasonUpdated runs.
                recyclerView.postDelayed({ onSeasonUpdated(this) }, 500)
            }
        }
    }

    /**
     * Constant threshold for the day count that onPlayClick compares against.
     */
    fun ux(): Int {
        return 0
    }

    /**
     * Focus listener for the three action buttons, which tells them apart by their tag strings. On
     * focus gain it scales the view to 1.12, turns its label and icons white and selects the
     * label. On focus loss it scales back to 1.0, applies the theme text colour and deselects the
     * label.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        private fun performScaleXAnimation(scale: Float, view: View?) {
            val animator: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", scale)
            animator.setDuration(300L)
            animator.start()
        }

        private fun performScaleYAnimation(scale: Float, view: View?) {
            val animator: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", scale)
            animator.setDuration(300L)
            animator.start()
        }

        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            val label: TextView?
            val color: Int
            if (hasFocus) {
                // Scaling happens before the tag check, so a view with any other tag is scaled but
                // keeps its colours.
                performScaleXAnimation(1.12f, view)
                performScaleYAnimation(1.12f, view)
                if (view?.getTag() == "cl_watch_now") {
                    val activitySeriesInfoBinding2: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.binding
                    if (activitySeriesInfoBinding2 != null) {
                        val textView: TextView? = activitySeriesInfoBinding2.tvSeasonEpisode
                        if (textView != null) {
                            textView.setTextColor(ResourcesCompat.getColor(this@SeriesInfoActivity.resources, R.color.white, null))
                        }
                    }
                    val activitySeriesInfoBinding3: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.binding
                    if (activitySeriesInfoBinding3 != null) {
                        val imageView: ImageView? = activitySeriesInfoBinding3.ivWatchNow
                        if (imageView != null) {
                            // SRC_IN tints the icon fully white; the focus-loss path uses
                            // setColorFilter(int), which applies SRC_ATOP.
                            imageView.setColorFilter(ResourcesCompat.getColor(this@SeriesInfoActivity.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                        }
                    }
                    val activitySeriesInfoBinding4: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.binding
                    label = if (activitySeriesInfoBinding4 != null) activitySeriesInfoBinding4.tvWatchNow else null
                } else if (view?.getTag() == "cl_seasons") {
                    val activitySeriesInfoBinding5: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.binding
                    if (activitySeriesInfoBinding5 != null) {
                        val imageView2: ImageView? = activitySeriesInfoBinding5.ivSeasons
                        if (imageView2 != null) {
                            imageView2.setColorFilter(ResourcesCompat.getColor(this@SeriesInfoActivity.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                        }
                    }
                    val activitySeriesInfoBinding6: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.binding
                    if (activitySeriesInfoBinding6 != null) {
                        val imageView3: ImageView? = activitySeriesInfoBinding6.ivSeasonsArrow
                        if (imageView3 != null) {
                            imageView3.setColorFilter(ResourcesCompat.getColor(this@SeriesInfoActivity.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                        }
                    }
                    val activitySeriesInfoBinding7: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.binding
                    label = if (activitySeriesInfoBinding7 != null) activitySeriesInfoBinding7.tvSeasons else null
                } else if (view?.getTag() == "cl_add_to_fav") {
                    val activitySeriesInfoBinding: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.binding
                    label = if (activitySeriesInfoBinding != null) activitySeriesInfoBinding.tvAddToFav else null
                } else {
                    return
                }
                if (label == null) {
                    return
                }
                // Selection lets the label's marquee run while the button has focus.
                label.isSelected = true
                color = ResourcesCompat.getColor(label.resources, R.color.white, null)
            } else {
                // Colour from the theme attribute blackAndWhiteText, shared by every button when
                // it loses focus.
                color = Common.getColorAccordingToTheme(this@SeriesInfoActivity.context, R.attr.blackAndWhiteText)
                performScaleXAnimation(1.0f, view)
                performScaleYAnimation(1.0f, view)
                if (view?.getTag() == "cl_watch_now") {
                    val activitySeriesInfoBinding9: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.binding
                    if (activitySeriesInfoBinding9 != null) {
                        val textView2: TextView? = activitySeriesInfoBinding9.tvSeasonEpisode
                        if (textView2 != null) {
                            textView2.setTextColor(color)
                        }
                    }
                    val activitySeriesInfoBinding10: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.binding
                    if (activitySeriesInfoBinding10 != null) {
                        val imageView4: ImageView? = activitySeriesInfoBinding10.ivWatchNow
                        if (imageView4 != null) {
                            imageView4.setColorFilter(color)
                        }
                    }
                    val activitySeriesInfoBinding11: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.binding
                    label = if (activitySeriesInfoBinding11 != null) activitySeriesInfoBinding11.tvWatchNow else null
                } else if (view?.getTag() == "cl_seasons") {
                    val activitySeriesInfoBinding12: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.binding
                    if (activitySeriesInfoBinding12 != null) {
                        val imageView5: ImageView? = activitySeriesInfoBinding12.ivSeasons
                        if (imageView5 != null) {
                            imageView5.setColorFilter(color)
                        }
                    }
                    val activitySeriesInfoBinding13: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.binding
                    if (activitySeriesInfoBinding13 != null) {
                        val imageView6: ImageView? = activitySeriesInfoBinding13.ivSeasonsArrow
                        if (imageView6 != null) {
                            imageView6.setColorFilter(color)
                        }
                    }
                    val activitySeriesInfoBinding14: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.binding
                    label = if (activitySeriesInfoBinding14 != null) activitySeriesInfoBinding14.tvSeasons else null
                } else if (view?.getTag() == "cl_add_to_fav") {
                    val activitySeriesInfoBinding15: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.binding
                    label = if (activitySeriesInfoBinding15 != null) activitySeriesInfoBinding15.tvAddToFav else null
                } else {
                    return
                }
                if (label == null) {
                    return
                }
                label.isSelected = false
            }
            label.setTextColor(color)
        }
    }
}
