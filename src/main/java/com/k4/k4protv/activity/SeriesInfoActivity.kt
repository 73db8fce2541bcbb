package com.k4.k4protv.activity

import M4.f_2
import android.content.BroadcastReceiver
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.animation.Animation
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R_2
import com.k4.k4protv.adapter.CastAndCrewAdapter
import com.k4.k4protv.adapter.RelatedSeriesAdapter
import com.k4.k4protv.adapter.SeriesEpisodesAdapter
import com.k4.k4protv.adapter.SeriesSeasonsAdapter
import com.k4.k4protv.callback.GetEpisdoeDetailsCallback
import com.k4.k4protv.callback.SeasonsDetailCallback
import com.k4.k4protv.databinding.ActivitySeriesInfoBinding
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.presenter.SearchTVShowsPresenter
import com.k4.k4protv.presenter.SeriesPresenter
import com.k4.k4protv.utils.Common
import f4.d_2
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import kotlin.jvm.internal.Ref
import l1.a_2
import org.json.JSONArray
import org.json.JSONObject
import w1.g_2
import x1.h_2

class SeriesInfoActivity : BaseActivity(), SearchTVShowsInterface,SeriesInterface {
    private var context: Context? = null
    private var binding: ActivitySeriesInfoBinding? = null
    var ref: d_2? = null
    var tmdbID: String? = null

    private var adapterCastAndCrew: CastAndCrewAdapter? = null
    private var adapterRelatedSeries: RelatedSeriesAdapter? = null

    private var constraintSetMain = ConstraintSet()

    private var constraintSetEpisodes = ConstraintSet()

    private var constraintSetCastAndCrew = ConstraintSet()

    private var constraintSetRelatedMovies = ConstraintSet()

    private var popupWindow: PopupWindow? = null

    private var zoom_out_4: Animation? = null
    private var zoom_in_4: Animation? = null

    private var seriesID: String? = null
    private var streamType: String? = null

    private var title: String? = null
    private var num: String? = null
    private var genre: String? = null
    private var cover: String? = null
    private var episodeCover: String = ""
    private var plot: String? = null
    private var director: String? = null
    private var lastModified: String? = null
    private var releaseDate: String? = null
    private var rq: Boolean = false
    private var fr: SimpleDateFormat? = null
    private var dt: Date? = null
    private var una: String? = null
    private var unad: String? = null
    private var ukd: String? = null
    private var elv: String? = null
    private var userName: String = ""
    private var password: String = ""
    private var uk: String? = null
    private var episodeURLToPlay: String? = null
    private var videoQualityList = ArrayList<String>()
    private var audioChannelList = ArrayList<String>()
    private var play_resume_button_episodeID: String = ""
    private var play_resume_button_containerExtension: String = ""
    private var play_resume_button_episodeName: String = ""
    private val DpadPauseTime: Int = 0

    private val singleSeasonEpisodes = ArrayList<GetEpisdoeDetailsCallback>()
    private val DpadPauseTimeLeftRight: Int = 0
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()

    private val seasonsDetailCallbacks1 = ArrayList<SeasonsDetailCallback>()
    private var episdoeDetailsCallbacksListRefined = ArrayList<GetEpisdoeDetailsCallback>()
    private var play_resume_button_streamIcon: String = ""
    private var FirstSeasonNumber = 0
    private var adapterSeasons: SeriesSeasonsAdapter? = null
    private var adapterEpisodes: SeriesEpisodesAdapter? = null

    private var currentAppType = ""

    private var isOnCreateCalled = false
    private var layoutManagerSeasons: RecyclerView.LayoutManager? = null
    private var layoutManagerEpisodes: RecyclerView.LayoutManager? = null
    private var layoutManagerCastAndCrew: RecyclerView.LayoutManager? = null
    private var layoutManagerRelatedMovies: RecyclerView.LayoutManager? = null
    private var currentlySelectedSeasonIndex: Int = 0
    var relatedSeriesList: ArrayList<SeriesDBModel> = ArrayList<SeriesDBModel>()
    private var screenNumber: Int = 0
    private var play_resume_button_seasonNumber: Int = 0
    private val seasonsArray = ArrayList<Int>()
    var categoryID: String? = null
    private var play_resume_button_seek_time: Int = 0
    private var fmw: String? = null
    private var isAllInfoLoaded: Boolean = false

    private var DPADLastPressTimeVOD: Long = 0

    private var jsonArrayBackdrop: JSONArray? =null
    private var backdrop: String? =null
    private lateinit var oneStreamToken: String
    private lateinit var localBroadcastReceiver: BroadcastReceiver

    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var loginPreferencesSharedPref_billing_p: SharedPreferences? = null
    private var df: DateFormat? = null
    private val series_cover: String = ""
    private var seriesRating: String? = null


    private var seriesPresenter: SeriesPresenter? = null
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null
    private var hideCastsSection: Boolean = true
    /**
     * Callback for the series-info response. Each field (info, seasons, episodes) is parsed in its
     * own try block, so a bad or missing field leaves only that part unset and the rest still
     * loads. Afterwards the episode list is refreshed and a cast or show lookup is sent whether or
     * not the response parsed.
     */
    override fun getSeriesEpisodeInfo(result: f_2?) {
        val response = result
        if (response != null) {
            try {
                // A literal "[]" body means there is nothing to parse. The post-parse steps below
                // this block still run.
                if (response.toString() != "[]") {

                    var jsonObject: JSONObject? = null
                    try {
                        // If the body is not a JSON object, jsonObject stays null. Every later
                        // lookup then yields null and no season or episode data is added.
                        jsonObject = JSONObject(response.toString())
                    } catch (e: Exception) {
                    }

                    var jsonArrayStr: String? = null
                    try {
                        // The seasons value is kept as a string only to test for presence and
                        // emptiness. The real parse reads it again from jsonObject as an array or
                        // an object.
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
                            if (jsonObject != null && jsonObject.has("info")) {

                                // When "info" is present but is not an object (for example an
                                // array or a string), infoString stays null. isInfoOK still
                                // becomes true, and the info-driven updates below are skipped
                                // through the null-safe checks.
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
                                    // backdrop_path is used only when it is an array. A single
                                    // string value is ignored, and any backdrop array from an
                                    // earlier response is kept.
                                    if (infoString?.get("backdrop_path") is JSONArray){
                                        jsonArrayBackdrop = infoString?.getJSONArray("backdrop_path")
                                    }
                                }
                                try{
                                    // Show one of the backdrops at random
                                    if (jsonArrayBackdrop != null && jsonArrayBackdrop!!.length() > 0){
                                        val random = Random()
                                        // nextInt(n) returns 0..n-1. With 3 backdrops, index is 0,
                                        // 1 or 2, so each open may show a different image.
                                        val index = random.nextInt(jsonArrayBackdrop!!.length())
                                        backdrop = jsonArrayBackdrop!!.get(index).toString()


                                        val imageView = binding?.ivMovieBackdrop

                                        // The image request runs only while the activity context
                                        // is set and the binding still has the backdrop view.
                                        if (context != null && imageView != null){
                                            val imageLoader = a_2.a(imageView.context)
                                            val request = g_2.a_2(imageView.context)
                                                .e(backdrop)
                                                .q(imageView)
                                                .j(R_2.drawable.shape_default_theme_color_bg)
                                                .g(R_2.drawable.shape_default_theme_color_bg)
                                                .h(R_2.drawable.shape_default_theme_color_bg)
                                                .p(h_2.FILL)
                                                .d(750)
                                                .b(false)
                                                .a(true)
                                                .i(object : g_2.b_2 {})
                                                .c()
                                            imageLoader.a(request)
                                        }
                                    }


                                } catch (_: Exception) {
                                }



                                try {
                                    // Only replace a release date that is empty or "N/A"
                                    if (releaseDate?.isEmpty() == true || releaseDate == "N/A") {
                                        if (infoString?.has("releaseDate") == true) {
                                            releaseDate = infoString?.getString("releaseDate")
                                            // An empty string from the server is kept as empty,
                                            // and the release-date view is still made visible.
                                            if (releaseDate?.length == 0) {
                                                releaseDate = ""
                                            }

                                            binding?.tvMovieReleaseDate?.text = releaseDate
                                            binding?.tvMovieReleaseDate?.visibility = View.VISIBLE
                                        }
                                    }
                                } catch (_: Exception) {
                                }

                                try {
                                    // Like the release date, the director is taken from info only
                                    // when the current value is empty or "N/A". A null director is
                                    // not replaced.
                                    if (director?.isEmpty() == true || director == "N/A") {
                                        if (infoString?.has("director") == true) {
                                            director = infoString?.getString("director")
                                            if (director?.length == 0) {
                                                director = ""
                                            }

                                            binding?.tvMovieDirector?.text = director
                                        }
                                    }
                                } catch (_: Exception) {
                                }
                                try {
                                    if (infoString?.has("tmdb") == true) {
                                        // tmdbID decides which lookup runs at the end of this
                                        // method. A non-empty id requests the cast, and a missing
                                        // one falls back to a search by title.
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
                                // getJSONArray throws when "seasons" is an object. That abandons
                                // this branch, and the object form is tried next.
                                val jsonArray: JSONArray? = jsonObject?.getJSONArray("seasons")

                                // Each branch clears the season list before filling it, so a
                                // failed or partial branch does not leave stale entries mixed in.
                                seasonsDetailCallbacks1.clear()
                                val jsonArrayLength = jsonArray!!.length()
                                for (i in 0..<jsonArrayLength) {

                                    if (jsonArray[i] is JSONObject) {
                                        val obj = jsonArray[i] as JSONObject


                                        seasonSetFromJson1(obj)
                                    }
                                }

                            } catch (e: Exception) {
                            }


                            try {
                                // getJSONObject throws when "seasons" was an array. This branch
                                // then ends, and the list filled by the array branch is left as it
                                // is.
                                val jsonObjectSeasons: JSONObject? = jsonObject?.getJSONObject("seasons")
                                val itr: MutableIterator<*>? = jsonObjectSeasons?.keys()

                                seasonsDetailCallbacks1.clear()

                                while (itr?.hasNext() == true) {
                                    val jsonKey: String = itr.next().toString()
                                    // Only object-valued season entries are parsed. Other values
                                    // under a season key are skipped.
                                    val isJSONObject = jsonObjectSeasons!!.get(jsonKey) is JSONObject

                                    if (isJSONObject) {
                                        seasonSetFromJson2(jsonObjectSeasons, jsonKey)

                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }



                        if (jsonArray2Str != null && jsonArray2Str != "[]") {
                            try {
                                // Episodes come either as an array of per-season arrays or as an
                                // object keyed by season whose values are arrays. The array form
                                // is tried first. If it fails, the object form below is tried.
                                try {
                                    val jsonArray2 =
                                        if (jsonObject != null) jsonObject.getJSONArray("episodes") else null

                                    episdoeDetailsCallbacksList.clear()
                                    for (s in 0..<jsonArray2!!.length()) {
                                        // Only nested arrays count as seasons. Plain episode
                                        // objects at the top level of "episodes" are skipped.
                                        val isjsonArray = jsonArray2[s] is JSONArray
                                        if (isjsonArray) {


                                            val jsonArray2Obj =
                                                JSONArray(jsonArray2[s].toString())
                                            episodeSetFromJson(jsonArray2Obj, jsonArray2Obj.length())


                                        }
                                    }
                                } catch (e: Exception) {
                                }


                                // When episodes was an array, this getJSONObject throws. That
                                // exits the outer try before the clear below, so the list built
                                // from the array form is kept.
                                val jsonObject2: JSONObject? = jsonObject?.getJSONObject("episodes")

                                // This clear discards anything the array form added before the
                                // object form refills the list.
                                episdoeDetailsCallbacksList.clear()
                                val itr2 = jsonObject2?.keys()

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


        // This runs even when the response was null or unparseable, so the episode views are
        // refreshed from whatever lists are currently held.
        set_episode_data()



        // The season count is shown only when seasonsArray has entries. Otherwise the duration
        // text is left unchanged.
        if (seasonsArray.isNotEmpty()){
            binding?.tvMovieDuration?.text = "${seasonsArray.size} Seasons"
        }

        if (tmdbID.isNullOrEmpty()){
            searchTVShowsPresenter?.getTVShowsInfo(title)
        }else{
            // parseIntZero is given "" when the id is null. The else branch is reached only for a
            // non-empty id.
            searchTVShowsPresenter?.getTVShowsCast(Common.parseIntZero(tmdbID ?: ""))
        }
    }

    companion object {
        /**
         * Moves focus to the episode list first and then selects the position held in the shared
         * IntRef, so the element is read at call time.
         */
        private fun updateRecentWatchedProgressBarLambda(activity: SeriesInfoActivity, positionToSelect: Ref.IntRef) {
            activity.binding?.rvEpisodes?.requestFocus()
            activity.binding?.rvEpisodes?.setSelectedPosition(positionToSelect.element)
        }
    }

}
