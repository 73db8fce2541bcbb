package com.k4.k4protv.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.k4.k4protv.R_2
import com.k4.k4protv.callback.GetEpisdoeDetailsCallback
import com.k4.k4protv.callback.SeasonsDetailCallback
import com.k4.k4protv.databinding.ActivitySeriesInfoBinding
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.presenter.SearchTVShowsPresenter
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import java.util.ArrayList
import java.util.Random
import org.json.JSONArray
import org.json.JSONObject
import x1.h_2

/**
 * Shows one series: merges details from the series-info response into fields already set, builds
 * season and episode lists, and reflects favourite status.
 */
class SeriesInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriesInterface {
    private var binding: ActivitySeriesInfoBinding? = null
    private var context: Context? = null
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null
    private var currentAppType: kotlin.String = ""
    private var ref: f4.d_2? = null
    fun setRef(ref: f4.d_2?) {
        this.ref = ref
    }

    private var title: kotlin.String? = null
    private var plot: kotlin.String? = null
    private var genre: kotlin.String? = null
    private var director: kotlin.String? = null
    private var releaseDate: kotlin.String? = null
    private var tmdbID: kotlin.String? = null
    private var jsonArrayBackdrop: JSONArray? = null
    private var backdrop: kotlin.String? = null

    private var seriesID: kotlin.String? = null
    private var screenNumber: kotlin.Int = 0

    /**
     * Delay in milliseconds for up/down D-pad handling; left/right uses the shorter 150 ms.
     */
    private val DpadPauseTime = 300
    private val DpadPauseTimeLeftRight = 150

    private var videoQualityList = ArrayList<kotlin.String?>()

    private var audioChannelList = ArrayList<kotlin.String?>()

    private val singleSeasonEpisodes = ArrayList<GetEpisdoeDetailsCallback?>()
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback?>()
    private val seasonsDetailCallbacks1 = ArrayList<SeasonsDetailCallback?>()
    private var episdoeDetailsCallbacksListRefined = ArrayList<GetEpisdoeDetailsCallback?>()
    private val seasonsArray = ArrayList<Int>()

    internal var relatedSeriesList = ArrayList<SeriesDBModel?>()

    private var episodeCover: kotlin.String = ""
    private val series_cover: kotlin.String = ""

    private var userName: kotlin.String = ""
    private var password: kotlin.String = ""

    private var isOnCreateCalled = true
    private var rq = true

    private var play_resume_button_episodeID: kotlin.String = ""
    private var play_resume_button_containerExtension: kotlin.String = ""
    private var play_resume_button_episodeName: kotlin.String = ""
    private var play_resume_button_streamIcon: kotlin.String = ""
    private var oneStreamToken: kotlin.String = ""

    override fun getSeriesEpisodeInfoOneStream(jsonObject: M4.f_2?) {
        var info: JSONObject? = null
        var seasonsExist: kotlin.String? = null
        var episodesExist: kotlin.String? = null
        try {
            if (jsonObject != null) {
                // The payload "[]" marks a response with no series data; all parsing is skipped
                // but episode setup and the cast or info lookup below still run.
                if (!(jsonObject.toString() == "[]")) {
                    try {
                        info = JSONObject(jsonObject.toString())
                    } catch (e: java.lang.Exception) {
                    }
                    try {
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
                        infoObj = info?.getJSONObject("info")
                    } catch (e: java.lang.Exception) {
                        // "info" present but not an object: none of its fields are applied
                        infoAvailable = false
                    }
                    if (infoAvailable) {
                        try {
                            // A missing or non-array "backdrop_path" throws here and skips the
                            // backdrop, leaving any earlier backdrop in place.
                            val array: JSONArray? = infoObj?.getJSONArray("backdrop_path")
                            if (array != null) {
                                jsonArrayBackdrop =
                                    info?.getJSONObject("info")?.getJSONArray("backdrop_path")
                            }
                            if (jsonArrayBackdrop != null) {
                                // An empty array is skipped because nextInt(0) throws; with five
                                // entries randNo falls in 0..4, so each visit may show a different
                                // backdrop.
                                if ((jsonArrayBackdrop?.length() ?: 0) > 0) {
                                    val rand = Random()
                                    val randNo: kotlin.Int =
                                        rand.nextInt(jsonArrayBackdrop?.length() ?: 0)
                                    val ab = jsonArrayBackdrop?.get(randNo).toString()
                                    backdrop = ab

                                    // The image request is only built once the activity context
                                    // has been set, so loading never starts against a null
                                    // context.
                                    if (context != null) {
                                        val iv: ImageView? = binding?.ivMovieBackdrop
                                        iv?.let {
                                            l1.a_2.a(it.context).a(
                                                w1.g_2.a_2(it.context).e(ab).q(
                                                    it
                                                ).j(
                                                    R_2.drawable.shape_default_theme_color_bg
                                                ).g(
                                                    R_2.drawable.shape_default_theme_color_bg
                                                ).h(
                                                    R_2.drawable.shape_default_theme_color_bg
                                                ).p(h_2.FILL).d(
                                                    750
                                                ).b(false)
                                                    .a(true).i(
                                                        object : w1.g_2.b_2 {}
                                                    ).c()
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
                            // A genre already set is kept; the response only fills in a value that
                            // is still null or empty.
                            if ((genre).isNullOrEmpty()) {
                                genre = v
                                // Reassigning "" to an empty string changes nothing; the empty
                                // value is still written to the view and the genre title is still
                                // shown.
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
                            // An existing plot wins over the response, as with genre.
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
                            // "N/A" counts as missing here, so a placeholder release date is
                            // replaced by the response value.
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
                                // Unlike release date, an "N/A" director from the response is
                                // shown as blank rather than as the placeholder text.
                                if (director?.isEmpty() == true || director == "N/A") {
                                    director = ""
                                }
                                binding?.tvMovieDirector?.text = director
                            }
                        }
                    } catch (e: java.lang.Exception) {
                    }
                    try {
                        // Read as a raw value because the id may arrive as a number or a string; a
                        // double such as 1399.0 becomes "1399" instead of "1399.0".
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
                        // seasonsExist holds the raw text of "seasons"; the literal "[]" means an
                        // empty list and leaves the existing season callbacks untouched.
                        if (seasonsExist != null) {
                            if (seasonsExist != "[]") {
                                // seasons come either as an array or as an object keyed by season
                                try {
                                    val data: JSONArray? = info?.getJSONArray("seasons")
                                    // Cleared only once the array form has been read successfully,
                                    // so a failed parse falls through to the object form, which
                                    // clears the list itself.
                                    seasonsDetailCallbacks1.clear()
                                    for (j in 0 until data!!.length()) {
                                        val adr = data[j]
                                        // Entries that are not objects are skipped silently.
                                        if (adr is JSONObject) {
                                            seasonSetFromJson1(adr)
                                        }
                                    }
                                } catch (e: java.lang.Exception) {
                                    // The object form maps each key to a season object; non-object
                                    // values are ignored.
                                    try {
                                        val data: JSONObject? = info?.getJSONObject("seasons")
                                        seasonsDetailCallbacks1.clear()
                                        val seasonsesIterator: MutableIterator<kotlin.String?>? =
                                            data?.keys()
                                        // The !! throws if "seasons" is neither an array nor an
                                        // object; the catch below swallows it and the season list
                                        // stays as cleared.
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
                                    val data: JSONArray? = info?.getJSONArray("episodes")
                                    episdoeDetailsCallbacksList.clear()
                                    for (j in 0 until data!!.length()) {
                                        val adr = data[j]
                                        // Each array entry is the episode list of one season;
                                        // entries that are not arrays are skipped.
                                        if (adr is JSONArray) {
                                            // Copied through its text form so episodeSetFromJson
                                            // works on its own copy, not on the parsed response.
                                            val array = JSONArray(adr.toString())
                                            episodeSetFromJson(array, array.length())
                                        }
                                    }
                                } catch (e: Exception) {
                                    // This fallback has no inner catch: if "episodes" is neither
                                    // shape, the failure ends episode parsing but the outer catch
                                    // keeps the remaining steps running.
                                    val data: JSONObject? = info?.getJSONObject("episodes")
                                    episdoeDetailsCallbacksList.clear()
                                    val seasonsesIterator: MutableIterator<kotlin.String?>? =
                                        data?.keys()
                                    while (seasonsesIterator!!.hasNext()) {
                                        val seasonKey =
                                            seasonsesIterator.next()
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
        // Runs even when the response was null, empty or failed to parse, so the episode list is
        // rebuilt from whatever was collected before.
        set_episode_data()
        if (seasonsArray.isNotEmpty()) {
            // Shows the count of collected seasons, e.g. three entries give "3 Seasons"; with no
            // seasons the previous text is kept.
            binding?.tvMovieDuration?.text = "" + seasonsArray.size + " Seasons"
        }
        // A known TMDB id gives a direct cast lookup; without one the lookup falls back to
        // searching by title, which may be null here.
        if (!tmdbID.isNullOrEmpty())
            // A non-numeric id is passed through parseIntZero, so a value such as "abc" reaches
            // the cast lookup as the number that helper returns rather than throwing.
            searchTVShowsPresenter?.getTVShowsCast(Common.parseIntZero(tmdbID ?: ""))
        else
            searchTVShowsPresenter?.getTVShowsInfo(title)
    }




    private fun backPressed() {
        try {
            // On the first screen back leaves the activity; on any deeper screen it returns focus
            // to screen 0 instead.
            if (screenNumber == 0) {
                finish()
            } else if (screenNumber > 0) {
                screenNo1_dpadUP()

                // Reset after the focus move, so screen-0 handling sees the old screen number.
                screenNumber = 0
            }
        } catch (e: Exception) {
        }
    }

    private fun checkFavoriteStatus() {
        var isSeriesFav = "false"
        // The series is a favourite if any saved entry shares its ID; a null seriesID only matches
        // an entry whose ID is also null.
        for (favData in AppConst.seriesFavouritesList) {
            if (favData.seriesID == seriesID) {
                isSeriesFav = "true"
                break
            }
        }
        if (isSeriesFav == "true") {
            binding?.ivAddToFav?.setImageResource(R_2.drawable.add_to_fav_heart)
            binding?.tvAddToFav?.text = getString(R_2.string.remove_fav)
        } else {
            binding?.ivAddToFav?.setImageResource(R_2.drawable.icon_add_to_fav)
            binding?.tvAddToFav?.text = getString(R_2.string.add_fav)
        }
    }

    private val localBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any broadcast this receiver gets refreshes the recently played episode info; the
            // intent's contents are not read.
            updateRecentlyPlayedSeriesEpisodeInfo()
        }
    }
}
