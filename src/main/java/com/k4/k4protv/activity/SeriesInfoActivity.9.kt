package com.k4.k4protv.activity

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.k4.k4protv.R
import com.k4.k4protv.adapter.CastAndCrewAdapter
import com.k4.k4protv.adapter.RelatedSeriesAdapter
import com.k4.k4protv.adapter.SeriesEpisodesAdapter
import com.k4.k4protv.adapter.SeriesSeasonsAdapter
import com.k4.k4protv.callback.GetEpisdoeDetailsCallback
import com.k4.k4protv.databinding.ActivitySeriesInfoBinding
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

class SeriesInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriesInterface {

    private var context: Context? = null
    var binding: ActivitySeriesInfoBinding? = null

    var df: DateFormat? = null
    var dt: Date? = null

    var constraintSetMain: ConstraintSet = ConstraintSet()
    var constraintSetEpisodes: ConstraintSet = ConstraintSet()
    var constraintSetCastAndCrew: ConstraintSet = ConstraintSet()
    var constraintSetRelatedMovies: ConstraintSet = ConstraintSet()

    private var videoQualityList: ArrayList<String> = ArrayList()
    private var audioChannelList: ArrayList<String> = ArrayList()
    private val episdoeDetailsCallbacksList: ArrayList<GetEpisdoeDetailsCallback> = ArrayList()

    private var currentlySelectedSeasonIndex = 0

    private var ref: DatabaseReference? = null

    private var popupWindow: PopupWindow? = null

    var layoutManagerEpisodes: RecyclerView.LayoutManager? = null
    var adapterEpisodes: SeriesEpisodesAdapter? = null

    var layoutManagerRelatedMovies: RecyclerView.LayoutManager? = null
    var adapterRelatedSeries: RelatedSeriesAdapter? = null

    private var seriesID: String? = null
    private var title: String? = null
    private var cover: String? = null
    private var num: String? = null

    var fmw: String? = null
    var elv: String? = null
    var layoutManagerCastAndCrew: RecyclerView.LayoutManager? = null
    var adapterCastAndCrew: CastAndCrewAdapter? = null

    var layoutManagerSeasons: RecyclerView.LayoutManager? = null
    var adapterSeasons: SeriesSeasonsAdapter? = null

    var screenNumber = 0

    var fr: SimpleDateFormat? = null

    var episodeCover = ""

    var categoryID: String? = null

    private var currentAppType = ""

    override fun onResume() {
        super.onResume()
        try {
            binding!!.llEpisodes!!.requestFocus()
            constraintSetMain.clone(binding!!.clMainContainerSeriesInfo)
        } catch (e: Exception) {
        }
        Common.setupUI(context, binding!!.root)

    }

    fun deleteFavoriteFromFirebaseRealtimeDatabase(streamId: String) {
        var rootNodeAddress = ""
        try {
            // If the root address can't be built it stays empty and the removal still runs against
            // that child path.
            rootNodeAddress = Common.getFirebaseRootNodeAddress(
                context,
                AppConst.useMD5forFirebaseEncryption
            )
            println(rootNodeAddress)
        } catch (e: java.lang.Exception) {

        }
        try {
            // If ref is null the chain yields null and the !! throws, which the outer catch
            // swallows, so nothing is removed and no listener runs.
            ref?.child(rootNodeAddress)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_SERIES)?.child(streamId)!!
                .removeValue(object : DatabaseReference.CompletionListener {
                    override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                        // The episode is removed remotely even when it is not this screen's
                        // series; only the favourite icon and label are tied to the shown series.
                        if (seriesID.toString() == streamId) {
                            binding?.ivAddToFav?.setImageResource(R.drawable.icon_add_to_fav)
                            binding?.tvAddToFav?.text = getString(R.string.add_fav)
                        }
                        // Removes only the first matching entry, then breaks, so removing by index
                        // inside the loop never skips or reads past the shrunk list.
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
     * Returns whole days from s to s1, truncated toward zero; for example 2024-01-01 to 2024-01-03
     * gives 2, and reversed dates give a negative count. Any null or unparsable input gives 0.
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

    fun dismissPopupWindow(
        isSeriesDetailsActivityOpened: Boolean,
        seasonIndex: Int?,
        currentlySelectedSeasonIndex: Int
    ) {
        // The selected index is stored before anything can throw, so it stays set even when the
        // popup or season update fails.
        this.currentlySelectedSeasonIndex = currentlySelectedSeasonIndex
        try {
            if (null != popupWindow && popupWindow?.isShowing!!) {
                popupWindow?.dismiss()
            }
            // A null seasonIndex throws here and is swallowed, so the popup is dismissed but the
            // season is not updated.
            updateSeason(seasonIndex!!)
        } catch (e: Exception) {

        }
    }

    fun episodeSetFromJson(jsonArrayEpisode: JSONArray, lengthSeasonJSONArray: Int) {
        var episodeInfoJSONObject: JSONObject
        // An episode that can't be read ends the parsing; earlier ones are kept
        try {
            // Reads lengthSeasonJSONArray entries, not jsonArrayEpisode.length(); a count larger
            // than the array throws on the first missing index and stops the loop there.
            for (k in 0 until lengthSeasonJSONArray) {
                episodeInfoJSONObject = jsonArrayEpisode.getJSONObject(k)
                val episodeDetailsCallback = GetEpisdoeDetailsCallback()

                // Each field falls back to an empty string or -1 on its own, so one bad field
                // never drops the whole episode.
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
                            seasonNumber = episodeInfoJSONObject.getInt("season")
                        } else {
                            seasonNumber = -1
                        }
                    } catch (e: java.lang.Exception) {
                        seasonNumber = -1
                    }


                    // Every episode starts with the series cover as its image; episode stills are
                    // kept separately in movieImage.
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
                            // For an app type other than these two, added is left as the
                            // callback's default value rather than set to an empty string.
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
                        // mp4 wins over mkv; if links has neither, links keeps its default instead
                        // of being cleared.
                        if (episodeInfoJSONObject.has("links")) {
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
                        // An episode_num of 0 is treated as missing and stored as -1, the same as
                        // an absent or non-integer value.
                        if (episodeInfoJSONObject.has("episode_num") && episodeInfoJSONObject.getInt("episode_num") != 0) {
                            episodeNumber = episodeInfoJSONObject.getInt("episode_num")
                        } else {
                            episodeNumber = -1
                        }
                    } catch (e: java.lang.Exception) {
                        episodeNumber = -1
                    }

                    var infoJSONObject: JSONObject? = null
                    // categoryId is only set when categoryID is non-null, otherwise the callback's
                    // default stays.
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
                                // Widths are collected for every episode across calls, so
                                // duplicates accumulate; the list is never cleared in this method.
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
                                // Channel layouts accumulate the same way as widths, one entry per
                                // episode that has one.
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
                                // Numeric ratings are truncated to an integer, so 7.8 becomes "7";
                                // non-numeric values are kept as their text.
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
                                // Numeric durations are truncated the same way, so 1500.9 becomes
                                // "1500".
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
                        // Qualified with the activity because the apply receiver has its own
                        // title, which was set from the episode above.
                        series_name = this@SeriesInfoActivity.title
                    } catch (e: java.lang.Exception) {
                    }
                }
                // An episode is appended only after all its fields are filled, so a failure
                // partway through a field block never adds a half-built entry.
                episdoeDetailsCallbacksList.add(episodeDetailsCallback)
            }
        } catch (e: Exception) {
        }
    }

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
}
