package com.k4.k4protv.activity

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.k4.k4protv.R_2
import com.k4.k4protv.callback.GetEpisdoeDetailsCallback
import com.k4.k4protv.callback.SeasonsDetailCallback
import com.k4.k4protv.databinding.ActivitySeriesInfoBinding
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.model.ContinueWatchingMoviesSeriesClass
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import java.util.concurrent.TimeUnit

class SeriesInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriesInterface {

    private var FirstSeasonNumber = 0
    private var binding: ActivitySeriesInfoBinding? = null
    private var context: Context? = null
    private var episodeURLToPlay: String? = null
    private var play_resume_button_seasonNumber = 0
    private var play_resume_button_seek_time = 0
    private var seriesID: String? = null
    private var title: String? = null
    private val singleSeasonEpisodes = ArrayList<GetEpisdoeDetailsCallback>()
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()
    private val seasonsDetailCallbacks1 = ArrayList<SeasonsDetailCallback>()
    private var episdoeDetailsCallbacksListRefined = ArrayList<GetEpisdoeDetailsCallback>()
    private val seasonsArray = ArrayList<Int>()
    private var play_resume_button_episodeID = ""
    private var play_resume_button_containerExtension = ""
    private var play_resume_button_episodeName = ""
    private var play_resume_button_streamIcon = ""

    @SuppressLint("SetTextI18n", "SuspiciousIndentation")
    fun set_episode_data() {
        try {
            // This assigns the same list object, not a copy, so anything done to the refined list
            // also happens to episdoeDetailsCallbacksList.
            episdoeDetailsCallbacksListRefined = episdoeDetailsCallbacksList
            if (binding?.rvEpisodes != null && episdoeDetailsCallbacksListRefined.size != 0) {
                // init episode list
                Common.setEpisodeList(episdoeDetailsCallbacksListRefined)


                // This defaults to the season of the first listed episode, or 0 when that season
                // is null. It may be overridden below by the last-watched episode's season.
                FirstSeasonNumber = episdoeDetailsCallbacksListRefined[0].seasonNumber ?: 0
                singleSeasonEpisodes.clear()
                seasonsArray.clear()

                binding?.clSeasons?.visibility = View.VISIBLE


                // last watched episode of this series, if any
                val continueWatchingMoviesSeriesClasses =
                    ArrayList<ContinueWatchingMoviesSeriesClass>()
                // Only the first entry for this series marked "true" is taken. The break means at
                // most one resume target exists.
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
                // Without a resume target the header shows the default season and episode 1, and
                // the progress bar stays hidden.
                if (continueWatchingMoviesSeriesClasses.size > 0) {
                    recentWidchEpisodeAvailable = true
                } else {
                    if (binding?.tvSeasons != null) {
                        binding!!.tvSeasons!!.text =
                            context?.getString(R_2.string.season_number) + " " + FirstSeasonNumber
                    }
                    if (binding?.tvSeasonEpisode != null) {
                        binding!!.tvSeasonEpisode!!.text = "S$FirstSeasonNumber:E1"
                    }
                    binding?.pbButtonRecentWatch?.visibility = View.GONE
                }

                // all recently watched episodes
                val continueWatchingMoviesSeriesClassesAll =
                    ArrayList<ContinueWatchingMoviesSeriesClass>()
                // Every recent entry is copied, across all series. Matching by episode id below is
                // what limits it to this series' episodes.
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
                    // Episode ids are Strings here and the recent entry's id is converted with
                    // toString() before comparing. A null episode id throws, and the outer catch
                    // then abandons the rest of the setup.
                    if (recentWidchEpisodeAvailable && episdoeDetailsCallbacksListRefined[i].id!! == continueWatchingMoviesSeriesClasses[0].id.toString()) {
                        // When a last-watched episode is found, its season replaces the first
                        // listed season. The loop below then collects episodes for that season
                        // instead.
                        FirstSeasonNumber = episdoeDetailsCallbacksListRefined[i].seasonNumber!!
                        if (binding?.tvSeasons != null) {
                            binding!!.tvSeasons!!.text =
                                context?.getString(R_2.string.season_number) + " " + FirstSeasonNumber
                        }
                        binding?.tvWatchNow?.text = resources.getString(R_2.string.small_resume)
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
                                    // The seek time is stored in milliseconds here, e.g. 90 s
                                    // becomes 90000. The fallback path further down stores
                                    // elapsed_time parsed as-is, with no conversion.
                                    play_resume_button_seek_time =
                                        TimeUnit.SECONDS.toMillis(continueWatchingMoviesSeriesClasses[0].movieElapsedTime!!)
                                            .toInt()
                                } catch (ignored: Exception) {
                                }
                                // Percent watched is computed in float arithmetic, so a zero total
                                // never throws. For example, 0/0 gives NaN, which rounds to 0 and
                                // hides the bar. A watched time of 300 against a total of 0 gives
                                // Infinity, which rounds to Int.MAX_VALUE. A watched time of 300
                                // against a total of 1200 gives 25.
                                watched_in_percentage =
                                    Math.round(timeWatched.toFloat() / timeTotal.toFloat() * 100)
                            } catch (ignored: Exception) {
                                watched_in_percentage = 0
                            }

                            // A zero percentage, including one from missing times, hides the bar
                            // rather than showing an empty one.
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

                for (x in episdoeDetailsCallbacksListRefined.indices) {
                    // This runs after FirstSeasonNumber may have been switched to the resumed
                    // season, so singleSeasonEpisodes only ever holds the season shown in
                    // tvSeasons.
                    if (episdoeDetailsCallbacksListRefined[x].seasonNumber!! == FirstSeasonNumber) {
                        val episodeRef = episdoeDetailsCallbacksListRefined[x]
                        for (yt in continueWatchingMoviesSeriesClassesAll.indices) {
                            if (episdoeDetailsCallbacksListRefined[x].id!! == continueWatchingMoviesSeriesClassesAll[yt].id.toString()) {
                                // Each episode is matched against the first recent entry with the
                                // same id only. Its elapsed time and percentage are copied onto
                                // the shared episode object, which is also held in the full list.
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
                                    Math.round(timeWatched.toFloat() / timeTotal.toFloat() * 100)
                                } catch (ignored: Exception) {
                                    0
                                }
                                break
                            }
                        }
                        singleSeasonEpisodes.add(episodeRef)
                    }
                    // Season numbers are collected in first-seen order with no duplicates. A null
                    // seasonNumber throws here and ends the whole method through the outer catch.
                    if (!seasonsArray.contains(episdoeDetailsCallbacksListRefined[x].seasonNumber)) {
                        seasonsArray.add(episdoeDetailsCallbacksListRefined[x].seasonNumber!!)
                    }
                }

                if (seasonsArray.isNotEmpty()) {
                    // With more than one season the arrow is shown and the label gets a 90dp
                    // width. Leading padding is 5dp, or 10dp at the end for right-to-left locales.
                    // A single season hides the arrow and gets a 110dp width with 5dp/10dp
                    // padding.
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
                            // The cast assumes tvSeasons sits directly in a ConstraintLayout. Any
                            // other parent throws, and the catch leaves the label unsized.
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
                    binding?.tvEpisodes?.text =
                        resources.getString(R_2.string.episodes) + " (" + singleSeasonEpisodes.size + ")"
                }

                // With no resume target, the play button falls back to the first episode of the
                // first season. Its seek time comes from the elapsed_time copied above, defaulting
                // to "0".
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
                    play_resume_button_seek_time = Common.parseIntZero(elapsed_time)
                    play_resume_button_streamIcon = singleSeasonEpisodes[0].movieImage!!
                    play_resume_button_seasonNumber = singleSeasonEpisodes[0].seasonNumber!!
                }

                // init episode list
                Common.setEpisodeList(episdoeDetailsCallbacksListRefined)

                // init seasons list
                if (seasonsDetailCallbacks1.size > 0) {
                    Common.setSeasonsList(seasonsDetailCallbacks1)
                }

                // This must run before the adapter is built, which reads the current season's
                // episodes.
                Common.setCurrentSeasonEpisodeList(singleSeasonEpisodes)
                setEpisodesAdapter(isCalledFromOnResume = false)
            }
        } catch (ignored: Exception) {
        }
    }


}
