package com.k4.k4protv.activity

import android.content.SharedPreferences
import android.view.View
import com.k4.k4protv.R
import com.k4.k4protv.adapter.SeriesEpisodesAdapter
import com.k4.k4protv.callback.GetEpisdoeDetailsCallback
import com.k4.k4protv.databinding.ActivitySeriesInfoBinding
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.model.ContinueWatchingMoviesSeriesClass
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import java.util.concurrent.TimeUnit

class SeriesInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriesInterface {
    private var binding: ActivitySeriesInfoBinding? = null
    private var seriesID: String? = null
    private var title: String? = null
    private var screenNumber: Int = 0

    private var loginPreferencesSharedPref: SharedPreferences? = null

    private var episodeURLToPlay: String? = null
    private var FirstSeasonNumber = 0
    private val singleSeasonEpisodes: ArrayList<GetEpisdoeDetailsCallback> = ArrayList()
   private var episdoeDetailsCallbacksListRefined: ArrayList<GetEpisdoeDetailsCallback> = ArrayList()
    private var adapterEpisodes: SeriesEpisodesAdapter? = null

    private var play_resume_button_episodeID: String = ""
    private var play_resume_button_containerExtension: String = ""
    private var play_resume_button_episodeName: String = ""
    private var play_resume_button_seek_time: Int = 0
    private var play_resume_button_streamIcon: String = ""
    private var play_resume_button_seasonNumber: Int = 0

    fun updateRecentWatchedProgressBar() {

        var seasonNumber = ""
        var stauts = ""
        var progress = "0"
        // Set once the episode list of the season has been built
        var showRecentWatchDetails = false
        singleSeasonEpisodes.clear()
        val concurrentHashMapWatchedList: ArrayList<ContinueWatchingMoviesSeriesClass> = ArrayList()
        val watchNow: Int
        try {
            if (AppConst.seriesRecentList != null && !AppConst.seriesRecentList.isEmpty()) {

                for (FirebaseRecentSeriesEpisodesModelDB in AppConst.seriesRecentList) {
                    if (FirebaseRecentSeriesEpisodesModelDB != null) {
                        // Only the first entry for this series flagged last watched as the string
                        // "true" is used. The break stops at it, so this list holds at most one
                        // element.
                        if (FirebaseRecentSeriesEpisodesModelDB.getSeriesID() == seriesID && FirebaseRecentSeriesEpisodesModelDB.isLastWatched() == "true") {
                            val continueWatchingMoviesSeriesClass = ContinueWatchingMoviesSeriesClass()
                            continueWatchingMoviesSeriesClass.seriesID =
                                FirebaseRecentSeriesEpisodesModelDB.getSeriesID()
                            continueWatchingMoviesSeriesClass.episodeNumber =
                                FirebaseRecentSeriesEpisodesModelDB.getEpisodeID()
                            continueWatchingMoviesSeriesClass.id =
                                FirebaseRecentSeriesEpisodesModelDB.getEpisodeID()
                            continueWatchingMoviesSeriesClass.movieElapsedTime =
                                FirebaseRecentSeriesEpisodesModelDB.getEpisodeElapsedTime()
                            continueWatchingMoviesSeriesClass.movieDuration =
                                FirebaseRecentSeriesEpisodesModelDB.getEpisodeTotalDuration()
                            continueWatchingMoviesSeriesClass.seriesCover =
                                FirebaseRecentSeriesEpisodesModelDB.getEpisodeThumbnail()
                            continueWatchingMoviesSeriesClass.mainSeriesImage =
                                FirebaseRecentSeriesEpisodesModelDB.getEpisodeThumbnail()
                            continueWatchingMoviesSeriesClass.streamIcon =
                                FirebaseRecentSeriesEpisodesModelDB.getEpisodeThumbnail()
                            continueWatchingMoviesSeriesClass.movieImage =
                                FirebaseRecentSeriesEpisodesModelDB.getEpisodeThumbnail()
                            continueWatchingMoviesSeriesClass.recentlyWatchedStatus =
                                FirebaseRecentSeriesEpisodesModelDB.isLastWatched()
                            continueWatchingMoviesSeriesClass.name =
                                FirebaseRecentSeriesEpisodesModelDB.getEpisodeName()
                            continueWatchingMoviesSeriesClass.seasonNumber = Common.parseIntZero(
                                FirebaseRecentSeriesEpisodesModelDB.getSeasonNum()
                            )
                            continueWatchingMoviesSeriesClass.streamType =
                                "series"
                            concurrentHashMapWatchedList.add(continueWatchingMoviesSeriesClass)
                            break
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        // watchNow is 1 when a last-watched episode exists for this series, which turns the play
        // button into resume. It is 0 otherwise, and the button then starts the season's first
        // episode.
        if (concurrentHashMapWatchedList.size > 0) {
            watchNow = 1
        } else {
            // Reached only when no last-watched entry exists for this series. An empty episode
            // list throws here, and nothing catches it in this method.
            FirstSeasonNumber = episdoeDetailsCallbacksListRefined[0].seasonNumber!!
            seasonNumber = "S" + FirstSeasonNumber + ":E1"
            stauts = "gone"
            watchNow = 0
        }


        try {
            if (episdoeDetailsCallbacksListRefined != null && !episdoeDetailsCallbacksListRefined.isEmpty()) {

                // This holds every recent entry across all series, not just this one, so
                // per-episode progress can be filled in by matching episode id.
                val concurrentHashMap: ArrayList<ContinueWatchingMoviesSeriesClass> = ArrayList()
                if (AppConst.seriesRecentList != null && !AppConst.seriesRecentList.isEmpty()) {

                    for (FirebaseRecentSeriesEpisodesModelDB in AppConst.seriesRecentList) {
                        if (FirebaseRecentSeriesEpisodesModelDB != null) {
                            val continueWatchingMoviesSeriesClass = ContinueWatchingMoviesSeriesClass()
                            continueWatchingMoviesSeriesClass.seriesID =
                                FirebaseRecentSeriesEpisodesModelDB.getSeriesID()
                            continueWatchingMoviesSeriesClass.episodeNumber =
                                FirebaseRecentSeriesEpisodesModelDB.getEpisodeID()
                            continueWatchingMoviesSeriesClass.id =
                                FirebaseRecentSeriesEpisodesModelDB.getEpisodeID()
                            continueWatchingMoviesSeriesClass.movieElapsedTime =
                                FirebaseRecentSeriesEpisodesModelDB.getEpisodeElapsedTime()
                            continueWatchingMoviesSeriesClass.seriesElapsedTime = FirebaseRecentSeriesEpisodesModelDB.getEpisodeElapsedTime().toString()
                            continueWatchingMoviesSeriesClass.movieDuration = FirebaseRecentSeriesEpisodesModelDB.getEpisodeTotalDuration()
                            continueWatchingMoviesSeriesClass.seriesDurationSec = FirebaseRecentSeriesEpisodesModelDB.getEpisodeTotalDuration().toString()
                            continueWatchingMoviesSeriesClass.seriesCover = FirebaseRecentSeriesEpisodesModelDB.getEpisodeThumbnail()
                            continueWatchingMoviesSeriesClass.mainSeriesImage = FirebaseRecentSeriesEpisodesModelDB.getEpisodeThumbnail()
                            continueWatchingMoviesSeriesClass.streamIcon = FirebaseRecentSeriesEpisodesModelDB.getEpisodeThumbnail()
                            continueWatchingMoviesSeriesClass.recentlyWatchedStatus = FirebaseRecentSeriesEpisodesModelDB.isLastWatched()
                            continueWatchingMoviesSeriesClass.seasonNumber = Common.parseIntZero(FirebaseRecentSeriesEpisodesModelDB.getSeasonNum())
                            continueWatchingMoviesSeriesClass.streamType = "series"
                            concurrentHashMap.add(continueWatchingMoviesSeriesClass)
                        }
                    }
                }

                for (index in episdoeDetailsCallbacksListRefined.indices) {
                    if (watchNow == 1) {
                        if (!concurrentHashMapWatchedList.isEmpty()) {
                            // Entries are matched by comparing the episode id string with the
                            // recent entry's id as text, so both must use the same form, for
                            // example "1234" on both sides.
                            if (episdoeDetailsCallbacksListRefined[index].id == concurrentHashMapWatchedList[0].id.toString()) {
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
                                    timeMain = concurrentHashMapWatchedList[0].movieElapsedTime
                                        ?: 0
                                    timeMinus = concurrentHashMapWatchedList[0].movieDuration ?: 0
                                    // Elapsed time is kept in seconds, but the player seek time is
                                    // in milliseconds, so 90 s becomes 90000.
                                    play_resume_button_seek_time = TimeUnit.SECONDS.toMillis(
                                        concurrentHashMapWatchedList[0].movieElapsedTime
                                            ?: 0
                                    ).toInt()
                                } catch (ignored: Exception) {
                                }
                                val timeMainFloat = timeMain.toFloat()
                                val timeMinusFloat = timeMinus.toFloat()
                                var episodePercentage = 0
                                try {
                                    // Percent watched is elapsed over duration, rounded. For
                                    // example, 600 s of 2400 s gives 25. A zero duration yields a
                                    // float NaN or infinity, not an exception, and Math.round
                                    // turns NaN into 0.
                                    episodePercentage = Math.round(timeMainFloat / timeMinusFloat * 100)
                                } catch (ignored: Exception) {
                                }

                                // A nonzero percentage shows the progress bar and a zero one hides
                                // it. The label later switches between resume and watch now on the
                                // same value.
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

                    // Only episodes of FirstSeasonNumber enter the season list. When resuming,
                    // that is the season of the last-watched episode found above, so the list
                    // shows the resume season instead of the first.
                    if (episdoeDetailsCallbacksListRefined[index].seasonNumber == FirstSeasonNumber) {
                        val getEpisodeDetailsCallbacks = episdoeDetailsCallbacksListRefined[index]
                        if (!concurrentHashMap.isEmpty()) {
                            // Each episode is compared with recent entries in list order until one
                            // matches.
                            for (ref in concurrentHashMap.indices) {
                                // Because of the break, the first recent entry with a matching id
                                // wins. Later duplicates are ignored.
                                if (episdoeDetailsCallbacksListRefined[index].id == concurrentHashMap[ref].id.toString()) {
                                    getEpisodeDetailsCallbacks.elapsed_time = concurrentHashMap[ref].seriesElapsedTime
                                    var timeMain: Long = 0
                                    var timeMinus: Long = 0
                                    try {
                                        timeMain = concurrentHashMap[ref].movieElapsedTime ?: 0
                                        timeMinus = concurrentHashMap[ref].movieDuration ?: 0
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
                                    // When nothing is being resumed, an episode is cleared when it
                                    // fails to match any entry it is checked against. A later
                                    // match in this loop still overwrites the cleared values. When
                                    // resuming, stale values from an earlier run are left in
                                    // place.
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
                            // With no resume point, the play button targets the first episode of
                            // the season. Its seek time comes from that episode's elapsed_time
                            // string, which parseIntZero reads as 0 when empty.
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
                        // The elapsed_time here was set to "" just above whenever watchNow is 0,
                        // so in practice this seeks to 0.
                        play_resume_button_seek_time = Common.parseIntZero(elapsedTime)
                        play_resume_button_streamIcon = singleSeasonEpisodes[0].movieImage ?: ""
                        play_resume_button_seasonNumber = singleSeasonEpisodes[0].seasonNumber ?: FirstSeasonNumber
                    }
                    // The shared lists are published only when the season has at least one
                    // episode, so readers elsewhere keep the previous lists otherwise.
                    Common.episodeList = episdoeDetailsCallbacksListRefined
                    Common.currentSeasonEpisodeList = singleSeasonEpisodes
                    // The header labels and progress bar below are updated only when this flag is
                    // set. Any exception earlier in the block leaves the previous header in place.
                    showRecentWatchDetails = true
                }
            }
        } catch (ignored: Exception) {
        }

            try {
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
                        // A progress of "0" restores the watch now label and hides the bar only if
                        // it was visible.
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
                        // On screen 0, focus goes to the watch now button. Otherwise the episode
                        // row that is currently playing gets selected.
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

                            // The selection is delayed 200 ms so that it runs after the adapter
                            // refresh has laid out the rows. If the position is out of range, the
                            // failure is caught and only printed.
                            binding?.rvEpisodes?.postDelayed({
                                try {
                                    binding?.rvEpisodes!!.selectPosition(positionToSelect,true);
                                }catch (ignored: Exception){
                                    println("updateRecentWatchedProgressBar select position: "+positionToSelect)
                                }
                            }, 200);
                        }
                    }
                }

                // The header shows the season the list was built from, plus the number of episodes
                // in that season only.
                binding?.tvSeasons?.text = resources.getString(R.string.season_number) + " " + FirstSeasonNumber
                binding?.tvEpisodes?.text = resources.getString(R.string.episodes) + " (" + singleSeasonEpisodes.size + ")"
            } catch (ignored: Exception) {
            }

    }

}
