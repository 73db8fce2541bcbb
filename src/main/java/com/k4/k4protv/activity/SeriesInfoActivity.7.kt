package com.k4.k4protv.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.adapter.SeriesEpisodesAdapter
import com.k4.k4protv.adapter.SeriesSeasonsAdapter
import com.k4.k4protv.callback.SeasonsDetailCallback
import com.k4.k4protv.databinding.ActivitySeriesInfoBinding
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.a_2
import g5.e_2
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

class SeriesInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriesInterface {

    var binding: ActivitySeriesInfoBinding? = null

    /**
     * Season number used to choose which entry of seasonsArray is selected when the season list is
     * built.
     */
    private var FirstSeasonNumber: Int = 0

    private var userKeyDetail: String? = null
    private var userAccountNameDetail: String? = null
    private var userKey: String? = null
    private var userAccountName: String? = null
    private var episodeVideoLink: String? = null
    private var formatWatchedKey: String? = null


    // others
    private var context: Context? = null

    // these are shared preferences
    private var loginPreferencesSharedPref: SharedPreferences? = null

    // these aer adapters
    private var adapterEpisodes: SeriesEpisodesAdapter? = null
    private var adapterSeasons: SeriesSeasonsAdapter? = null

    // these are callbacks
    private val seasonsDetailCallbacks1 = ArrayList<SeasonsDetailCallback>()
    /**
     * Season numbers in display order; the index into this list, not the number, is what gets
     * selected.
     */
    private val seasonsArray = ArrayList<Int>()

    private var isRequestedSeries = false

    private var currentlySelectedSeasonIndex = 0


    // this is cover
    private var episodeCover: String = ""
    private val seriesCover: String = ""


    private var simpleDateFormat: SimpleDateFormat? = null
    private var dateFormat: DateFormat? = null
    private var date: Date? = null

    /**
     * Reads one season directly from object; each field is parsed in its own try so a bad field
     * sets only that field to its default.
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
            // When a "cover" was read, episodeCover keeps it unless "cover_big" is also present,
            // in which case the last key read wins, so episodeCover ends as the big cover.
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
            // A season is always appended once the object was built, even when every field fell
            // back to its default; only a failure outside the per-field blocks skips the add.
            seasonsDetailCallbacks1.add(seasonsDetailCallback)
        } catch (_: Exception) {

        }
    }

    /**
     * Reads the season stored under key in object, with the same defaults as seasonSetFromJson1:
     * "" for text, -1 for missing or zero numbers.
     */
    private fun seasonSetFromJson2(`object`: JSONObject, key: String) {
        try {
            val seasonsDetailCallback = SeasonsDetailCallback()

            // A missing key or a value under key that is not a JSONObject gives null here, and
            // every field then falls to its default ("" or -1) instead of aborting the parse.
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
                        // The cast result is discarded; the line only throws ClassCastException
                        // when the value under key is not a JSONObject, which sends the count to
                        // -1 through the catch below.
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
     * Builds the episode adapter and configures rvEpisodes; any exception during setup is
     * swallowed, leaving the list as it was.
     */
    private fun setEpisodesAdapter(isCalledFromOnResume: Boolean) {
        try {

            // The adapter is rebuilt on every call and reads Common.currentSeasonEpisodeList, so
            // that list must hold the wanted season before this runs.
            adapterEpisodes = SeriesEpisodesAdapter(
                this,
                seriesCover,
                isRequestedSeries,
                simpleDateFormat,
                date,
                dateFormat,
                episodeVideoLink,
                formatWatchedKey,
                userKeyDetail,
                userAccountNameDetail,
                userKey,
                userAccountName,
                "",
                Common.currentSeasonEpisodeList
            )

            binding?.run {
                if (binding?.rvEpisodes != null) {
                    binding?.rvEpisodes?.setExtraLayoutSpaceStrategy(object :
                        e_2 {
                        override fun calculateStartExtraLayoutSpace(state: RecyclerView.B_2): Int {
                            // Extra layout space at the start is half the list width, so cells
                            // just before the focused episode stay laid out during scrolling;
                            // width 400 gives 200 px.
                            return binding?.rvEpisodes?.width!! / 2
                        }

                        override fun calculateEndExtraLayoutSpace(state: RecyclerView.B_2): Int {
                            return 0
                        }
                    })
                    // The density value only gates the call on a non-null chain; the padding
                    // itself comes from converting 35 through Common.convertPixeltoDp.
                    val paddingStart = binding?.rvEpisodes?.context?.resources?.displayMetrics?.density!!.let {
                        Common.convertPixeltoDp(
                            35,
                            this@SeriesInfoActivity
                        )
                    }
                    val model = a_2(
                        a_2.b_2.MIN,
                        paddingStart,
                        0.45f,
                        true,
                        false
                    )
                    binding?.rvEpisodes?.b0(
                        model,
                        true
                    )

                    // Add smooth scrolling behavior
                    val interpolator = LinearInterpolator()
                    val movement = object : DpadRecyclerView.SmoothScrollBehavior {
                        override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                            // UNDEFINED_DURATION leaves the duration to RecyclerView so only the
                            // linear interpolator changes smooth scrolling.
                            return RecyclerView.UNDEFINED_DURATION
                        }

                        override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                            return interpolator
                        }
                    }
                    binding?.rvEpisodes?.setSmoothScrollBehavior(movement)

                    // Fixed size is declared, so adapter changes do not trigger a resize of the
                    // list itself.
                    binding?.rvEpisodes?.setHasFixedSize(true)
                    binding?.rvEpisodes?.Z(false, false)
                    binding?.rvEpisodes?.setAdapter(adapterEpisodes)
                    binding?.rvEpisodes?.Q(object : DpadRecyclerView.d_2 {
                        override fun onLayoutCompleted(recyclerState: RecyclerView.B_2) {
                            // layoutManagerEpisodes is only set once a layout has completed; code
                            // reading it earlier sees its prior value.
                            layoutManagerEpisodes = binding?.rvEpisodes?.layoutManager
                            if (isCalledFromOnResume) {
                                // Focus is restored 250 ms after layout completes, and only when
                                // this setup runs from onResume, so the first layout does not move
                                // focus.
                                Handler(Looper.getMainLooper()).postDelayed({

                                    // Screen 0 returns focus to the watch-now button; any other
                                    // screen returns it to the episode that was playing.
                                    if (screenNumber == 0) {
                                        binding?.clWatchNow?.requestFocus()
                                    } else {
                                        val currentlyPlayingEpisodeId =
                                            loginPreferencesSharedPref?.getString(
                                                AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO,
                                                ""
                                            )

                                        // Stays -1 when the saved id is empty or matches no
                                        // episode in the current season list.
                                        var positionToSelect = -1

                                        if (!Common.currentSeasonEpisodeList.isNullOrEmpty()) {
                                            // The first episode whose id equals the saved
                                            // currently-playing id wins; later duplicates are
                                            // ignored.
                                            for (i in Common.currentSeasonEpisodeList?.indices!!) {
                                                if (Common.currentSeasonEpisodeList?.get(i)?.id == currentlyPlayingEpisodeId) {
                                                    positionToSelect = i
                                                    break
                                                }
                                            }
                                        }

                                        // A further 150 ms delay lets the list take focus before
                                        // the position is set, 400 ms after layout in total.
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
     * Builds the season list and scrolls it to the season matching FirstSeasonNumber.
     */
    private fun setSeasonsAdapter(rvSeasons: DpadRecyclerView?) {
        // Calculate the index of the season based on FirstSeasonNumber
        if (!seasonsArray.isNullOrEmpty()) {
            // When FirstSeasonNumber is not in seasonsArray, currentlySelectedSeasonIndex keeps
            // its previous value, 0 at start.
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
            setExtraLayoutSpaceStrategy(object : e_2 {
                override fun calculateStartExtraLayoutSpace(state: RecyclerView.B_2): Int {
                    // Half the width is laid out ahead of the start edge, matching the episode
                    // list.
                    return this@apply.width / 2
                }

                override fun calculateEndExtraLayoutSpace(state: RecyclerView.B_2): Int {
                    return 0
                }
            })

            val model = a_2(
                a_2.b_2.MIN,
                Common.convertPixeltoDp(0, this@SeriesInfoActivity),
                0.5f,
                true,
                false
            )
            this.b0(model, true)

            // Add smooth scrolling behavior
            val interpolator = LinearInterpolator()
            val movement = object : DpadRecyclerView.SmoothScrollBehavior {
                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                    return RecyclerView.UNDEFINED_DURATION
                }

                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                    return interpolator
                }
            }
            setSmoothScrollBehavior(movement)

            this.setHasFixedSize(true)
            this.Z(false, false)
            this.adapter = adapterSeasons
            Q(object : DpadRecyclerView.d_2 {
                // This runs after every completed layout, so each relayout scrolls back to
                // currentlySelectedSeasonIndex 300 ms later.
                override fun onLayoutCompleted(recyclerState: RecyclerView.B_2) {
                    layoutManagerSeasons = layoutManager
                    try {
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

    private fun setupClickListeners() {
        // set click listeners
        binding?.clWatchNow?.setOnClickListener {

        }

        binding?.clAddToFav?.setOnClickListener {

        }

        binding?.clSeasons?.setOnClickListener {

        }
    }

}
