package com.k4.k4protv.activity

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.adapter.SeriesEpisodesAdapter
import com.k4.k4protv.callback.GetEpisdoeDetailsCallback
import com.k4.k4protv.databinding.ActivitySeriesInfoBinding
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.model.ContinueWatchingMoviesSeriesClass
import com.k4.k4protv.pojo.FirebaseRecentSeriesEpisodesModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import java.util.concurrent.TimeUnit

/**
 * Series detail screen. Holds the full episode list of one series, the episodes of the selected
 * season, and the state the watch/resume button uses to start playback.
 */
class SeriesInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriesInterface {
    private var FirstSeasonNumber = 0
    private var adapterEpisodes: SeriesEpisodesAdapter? = null
    private var binding: ActivitySeriesInfoBinding? = null
    private var context: Context? = null
    private var episodeURLToPlay: String? = null
    private var play_resume_button_seasonNumber = 0
    private var play_resume_button_seek_time = 0
    private var seriesID: String? = null
    private var title: String? = null
    private val singleSeasonEpisodes: ArrayList<GetEpisdoeDetailsCallback> = ArrayList()
    private var episdoeDetailsCallbacksListRefined: ArrayList<GetEpisdoeDetailsCallback> = ArrayList()
    private var play_resume_button_episodeID: String = ""
    private var play_resume_button_containerExtension: String = ""
    private var play_resume_button_episodeName: String = ""
    private var play_resume_button_streamIcon: String = ""

    @SuppressLint("SetTextI18n")
    fun updateSeason(i: Int) {
        FirstSeasonNumber = i
        val activitySeriesInfoBinding: ActivitySeriesInfoBinding? = this.binding
        var view: TextView? = if (activitySeriesInfoBinding != null) activitySeriesInfoBinding.tvSeasons else null
        if (view != null) {
            view.setText(resources.getString(R.string.season_number) + " " + i)
        }
        this.singleSeasonEpisodes.clear()
        val arrayList: ArrayList<ContinueWatchingMoviesSeriesClass> = ArrayList()
        val it = AppConst.seriesRecentList.iterator()
        while (it.hasNext()) {
            val recentWatchCallback: FirebaseRecentSeriesEpisodesModel = it.next()
            // Only the first matching record is taken (break below). If several episodes of this
            // series are marked last watched, list order decides which one the resume button uses.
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
                arrayList.add(continueWatchingMoviesSeriesClass)
                break
            }
        }
        // true when a last-watched episode of this series was found
        val z: Boolean
        if (arrayList.size > 0) {
            z = true
        } else {
            val activitySeriesInfoBinding2: ActivitySeriesInfoBinding? = this.binding
            view = if (activitySeriesInfoBinding2 != null) activitySeriesInfoBinding2.tvSeasonEpisode else null
            if (view != null) {
                view.setText("S" + i + ":E1")
            }
            val activitySeriesInfoBinding3: ActivitySeriesInfoBinding? = this.binding
            val progressView: View? = if (activitySeriesInfoBinding3 != null) activitySeriesInfoBinding3.pbButtonRecentWatch else null
            if (progressView != null) {
                progressView.setVisibility(View.GONE)
            }
            z = false
        }
        val arrayList2: ArrayList<ContinueWatchingMoviesSeriesClass> = ArrayList()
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
            arrayList2.add(continueWatchingMoviesSeriesClass2)
        }
        // Scans every episode of the series, not just season i. A last-watched episode from
        // another season still sets the resume button, so it can point outside the selected
        // season.
        for (i2 in 0 until this.episdoeDetailsCallbacksListRefined.size) {
            // arrayList[0] is only read when z is true, which guarantees the list is not empty.
            if (z && this.episdoeDetailsCallbacksListRefined[i2].getId() == "" + arrayList[0].id) {
                val activitySeriesInfoBinding4: ActivitySeriesInfoBinding? = this.binding
                view = if (activitySeriesInfoBinding4 != null) activitySeriesInfoBinding4.tvWatchNow else null
                if (view != null) {
                    view.setText(resources.getString(R.string.small_resume))
                }
                val activitySeriesInfoBinding5: ActivitySeriesInfoBinding? = this.binding
                view = if (activitySeriesInfoBinding5 != null) activitySeriesInfoBinding5.tvSeasonEpisode else null
                if (view != null) {
                    view.setText("S" + this.episdoeDetailsCallbacksListRefined[i2].getSeasonNumber() + ":E" + this.episdoeDetailsCallbacksListRefined[i2].getEpisodeNumber())
                }
                val activitySeriesInfoBinding6: ActivitySeriesInfoBinding? = this.binding
                view = if (activitySeriesInfoBinding6 != null) activitySeriesInfoBinding6.tvSeasonEpisode else null
                if (view != null) {
                    view.setVisibility(View.VISIBLE)
                }
                try {
                    play_resume_button_episodeID = if (this.episdoeDetailsCallbacksListRefined[i2].getId() != null) this.episdoeDetailsCallbacksListRefined[i2].getId()!! else ""
                    this.episodeURLToPlay = this.episdoeDetailsCallbacksListRefined[i2].getLinks()
                } catch (unused: Exception) {
                }
                // These !! reads throw if the matched episode lacks an extension, title, image or
                // season number. The try above only covers the id and link.
                play_resume_button_containerExtension = this.episdoeDetailsCallbacksListRefined[i2].getContainerExtension()!!
                play_resume_button_episodeName = this.episdoeDetailsCallbacksListRefined[i2].getTitle()!!
                play_resume_button_streamIcon = this.episdoeDetailsCallbacksListRefined[i2].getMovieImage()!!
                play_resume_button_seasonNumber = this.episdoeDetailsCallbacksListRefined[i2].getSeasonNumber()!!
                var movieElapsedTime: Long = 0
                var movieDuration: Long = 0
                try {
                    // If either value is null, the !! throws and both stay 0 (or just the duration
                    // does), so the percentage below falls back to a non-finite or zero value.
                    movieElapsedTime = arrayList[0].movieElapsedTime!!
                    movieDuration = arrayList[0].movieDuration!!
                    try {
                        // The elapsed time is taken as seconds and stored as milliseconds, e.g. 90
                        // s gives 90000. This differs from the first-episode path below, which
                        // stores the parsed elapsed string as is.
                        this.play_resume_button_seek_time = TimeUnit.SECONDS.toMillis(arrayList[0].movieElapsedTime!!).toInt()
                    } catch (unused3: Exception) {
                    }
                } catch (unused2: Exception) {
                }
                // Float division does not throw on a zero duration; 0/0 gives NaN and x/0 gives
                // Infinity. Math.round turns NaN into 0 and Infinity into Int.MAX_VALUE. Example:
                // 600 of 2400 s gives 25.0, rounded to 25.
                val f: Float = movieElapsedTime.toFloat() / movieDuration * 100
                var round: Long = 0
                try {
                    round = Math.round(f).toLong()
                } catch (unused4: Exception) {
                }
                val activitySeriesInfoBinding7: ActivitySeriesInfoBinding? = this.binding
                // A rounded progress of 0 hides a bar that was visible, so a resume target with no
                // measurable progress shows no bar.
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
            val seasonNumber: Int? = this.episdoeDetailsCallbacksListRefined[i2].getSeasonNumber()
            if (seasonNumber != null) {
                if (seasonNumber == i) {
                    val episdoeDetailsCallback: GetEpisdoeDetailsCallback = this.episdoeDetailsCallbacksListRefined[i2]
                    // Copies saved watch progress into the episode objects themselves. These are
                    // the same instances held in episdoeDetailsCallbacksListRefined and
                    // Common.episodeList, so the change shows wherever they are used.
                    if (arrayList2.isNotEmpty()) {
                        for (i3 in 0 until arrayList2.size) {
                            if (this.episdoeDetailsCallbacksListRefined[i2].getId() == arrayList2[i3].id) {
                                episdoeDetailsCallback.setElapsed_time(arrayList2[i3].seriesElapsedTime)
                                var movieElapsedTime2: Long = 0
                                var movieDuration2: Long = 0
                                try {
                                    movieElapsedTime2 = arrayList2[i3].movieElapsedTime!!
                                    movieDuration2 = arrayList2[i3].movieDuration!!
                                } catch (unused5: Exception) {
                                }
                                var percentage = 0
                                try {
                                    // The same rule as the button: 300 of 1200 gives 25. A zero
                                    // duration goes through Math.round of NaN or Infinity instead
                                    // of throwing, so the catch does not guard it.
                                    percentage = Math.round(movieElapsedTime2.toFloat() / movieDuration2 * 100)
                                } catch (unused6: Exception) {
                                }
                                episdoeDetailsCallback.setEpisode_watched_percentage(percentage)
                                break
                            } else if (!z) {
                                episdoeDetailsCallback.setElapsed_time("")
                                episdoeDetailsCallback.setEpisode_watched_percentage(0)
                            }
                        }
                    } else if (!z) {
                        episdoeDetailsCallback.setElapsed_time("")
                        episdoeDetailsCallback.setEpisode_watched_percentage(0)
                    }
                    this.singleSeasonEpisodes.add(episdoeDetailsCallback)
                }
            }
        }
        if (this.singleSeasonEpisodes.size > 0) {
            val activitySeriesInfoBinding8: ActivitySeriesInfoBinding? = this.binding
            view = if (activitySeriesInfoBinding8 != null) activitySeriesInfoBinding8.tvEpisodes else null
            if (view != null) {
                view.setText(resources.getString(R.string.episodes) + " (" + this.singleSeasonEpisodes.size + ")")
            }
        }
        // With no resume target, the button plays the season's first episode in list order. The
        // label was already set to "E1" above, whatever that episode's actual number is.
        if (!z && this.singleSeasonEpisodes.size > 0) {
            try {
                play_resume_button_episodeID = if (this.singleSeasonEpisodes[0].getId() != null) this.singleSeasonEpisodes[0].getId()!! else ""
                this.episodeURLToPlay = this.singleSeasonEpisodes[0].getLinks()
            } catch (unused7: Exception) {
            }
            play_resume_button_containerExtension = if (this.singleSeasonEpisodes[0].getContainerExtension() != null) this.singleSeasonEpisodes[0].getContainerExtension()!! else ""
            play_resume_button_episodeName = if (this.singleSeasonEpisodes[0].getTitle() != null) this.singleSeasonEpisodes[0].getTitle()!! else ""
            val elapsedTime: String = try {
                this.singleSeasonEpisodes[0].getElapsed_time() ?: "0"
            } catch (unused8: Exception) {
                "0"
            }
            // Unlike the resume path, the elapsed string is parsed without a
            // seconds-to-milliseconds conversion.
            play_resume_button_seek_time = Common.parseIntZero(elapsedTime)
            play_resume_button_streamIcon = if (this.singleSeasonEpisodes[0].getMovieImage() != null) this.singleSeasonEpisodes[0].getMovieImage()!! else ""
            // Falls back to the season passed in, since FirstSeasonNumber was set to i at the top.
            play_resume_button_seasonNumber = if (this.singleSeasonEpisodes[0].getSeasonNumber() != null) this.singleSeasonEpisodes[0].getSeasonNumber()!! else this.FirstSeasonNumber
        }
        // Publishes the lists by reference. Later changes to singleSeasonEpisodes, which
        // updateSeason clears and refills, are visible through Common.currentSeasonEpisodeList
        // without reassigning it.
        Common.episodeList = this.episdoeDetailsCallbacksListRefined
        Common.currentSeasonEpisodeList = this.singleSeasonEpisodes
        // The adapter is only notified when it already exists. On a first call before it is
        // created, the data is only published through Common.
        val seriesEpisodesAdapter: SeriesEpisodesAdapter? = this.adapterEpisodes
        if (seriesEpisodesAdapter != null) {
            if (seriesEpisodesAdapter != null) {
                seriesEpisodesAdapter.notifyDataSetChanged()
            }
            val activitySeriesInfoBinding9: ActivitySeriesInfoBinding? = this.binding
            val recyclerView: RecyclerView? = if (activitySeriesInfoBinding9 != null) activitySeriesInfoBinding9.rvEpisodes else null
            if (recyclerView != null) {
                // The 500 ms delay lets the RecyclerView lay out the new items before
                // onSeasonEpisodesRefreshed runs.
                recyclerView.postDelayed({ onSeasonEpisodesRefreshed(this) }, 500)
            }
        }
    }

    fun ux(): Int {
        return 0
    }

    /**
     * Focus handler for the watch-now, seasons and add-to-favourites buttons, identified by view
     * tag. A focused button scales to 112% and its label and icons turn white. An unfocused one
     * scales back to 100% and takes the theme colour.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        /**
         * Animates only from the view's current scale, so quick focus changes blend without
         * jumping.
         */
        private fun performScaleXAnimation(f1: Float, view: View?) {
            val animator: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleX", f1)
            animator.setDuration(300L)
            animator.start()
        }

        private fun performScaleYAnimation(f1: Float, view: View?) {
            val animator: ObjectAnimator = ObjectAnimator.ofFloat(view, "scaleY", f1)
            animator.setDuration(300L)
            animator.start()
        }

        override fun onFocusChange(view: View?, z: Boolean) {
            val view2: TextView?
            val color: Int
            if (z) {
                // The scale animation runs for any view, including ones with an unknown tag that
                // return below with no colour change.
                performScaleXAnimation(1.12f, view)
                performScaleYAnimation(1.12f, view)
                if (view?.getTag() == "cl_watch_now") {
                    val activitySeriesInfoBinding2: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.getBinding()
                    if (activitySeriesInfoBinding2 != null) {
                        val textView: TextView? = activitySeriesInfoBinding2.tvSeasonEpisode
                        if (textView != null) {
                            textView.setTextColor(ResourcesCompat.getColor(this@SeriesInfoActivity.resources, R.color.white, null))
                        }
                    }
                    val activitySeriesInfoBinding3: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.getBinding()
                    if (activitySeriesInfoBinding3 != null) {
                        val imageView: ImageView? = activitySeriesInfoBinding3.ivWatchNow
                        if (imageView != null) {
                            imageView.setColorFilter(ResourcesCompat.getColor(this@SeriesInfoActivity.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                        }
                    }
                    val activitySeriesInfoBinding4: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.getBinding()
                    view2 = if (activitySeriesInfoBinding4 != null) activitySeriesInfoBinding4.tvWatchNow else null
                } else if (view?.getTag() == "cl_seasons") {
                    val activitySeriesInfoBinding5: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.getBinding()
                    if (activitySeriesInfoBinding5 != null) {
                        val imageView2: ImageView? = activitySeriesInfoBinding5.ivSeasons
                        if (imageView2 != null) {
                            imageView2.setColorFilter(ResourcesCompat.getColor(this@SeriesInfoActivity.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                        }
                    }
                    val activitySeriesInfoBinding6: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.getBinding()
                    if (activitySeriesInfoBinding6 != null) {
                        val imageView3: ImageView? = activitySeriesInfoBinding6.ivSeasonsArrow
                        if (imageView3 != null) {
                            imageView3.setColorFilter(ResourcesCompat.getColor(this@SeriesInfoActivity.resources, R.color.white, null), PorterDuff.Mode.SRC_IN)
                        }
                    }
                    val activitySeriesInfoBinding7: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.getBinding()
                    view2 = if (activitySeriesInfoBinding7 != null) activitySeriesInfoBinding7.tvSeasons else null
                } else if (view?.getTag() == "cl_add_to_fav") {
                    val activitySeriesInfoBinding: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.getBinding()
                    view2 = if (activitySeriesInfoBinding != null) activitySeriesInfoBinding.tvAddToFav else null
                } else {
                    return
                }
                if (view2 == null) {
                    return
                }
                // Setting isSelected lets a selector-based label, such as a marquee, react to
                // focus.
                view2.isSelected = true
                color = ResourcesCompat.getColor(view2.resources, R.color.white, null)
            } else {
                // The theme colour is read before the tag is checked, so it is fetched even for
                // views that return early.
                color = Common.getColorAccordingToTheme(this@SeriesInfoActivity.context, o3.a_2.i)
                performScaleXAnimation(1.0f, view)
                performScaleYAnimation(1.0f, view)
                if (view?.getTag() == "cl_watch_now") {
                    val activitySeriesInfoBinding9: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.getBinding()
                    if (activitySeriesInfoBinding9 != null) {
                        val textView2: TextView? = activitySeriesInfoBinding9.tvSeasonEpisode
                        if (textView2 != null) {
                            textView2.setTextColor(color)
                        }
                    }
                    val activitySeriesInfoBinding10: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.getBinding()
                    if (activitySeriesInfoBinding10 != null) {
                        val imageView4: ImageView? = activitySeriesInfoBinding10.ivWatchNow
                        if (imageView4 != null) {
                            // The single-argument setColorFilter uses SRC_ATOP, while the focused
                            // branch uses SRC_IN. The restored tint therefore blends differently
                            // from the focused one.
                            imageView4.setColorFilter(color)
                        }
                    }
                    val activitySeriesInfoBinding11: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.getBinding()
                    view2 = if (activitySeriesInfoBinding11 != null) activitySeriesInfoBinding11.tvWatchNow else null
                } else if (view?.getTag() == "cl_seasons") {
                    val activitySeriesInfoBinding12: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.getBinding()
                    if (activitySeriesInfoBinding12 != null) {
                        val imageView5: ImageView? = activitySeriesInfoBinding12.ivSeasons
                        if (imageView5 != null) {
                            imageView5.setColorFilter(color)
                        }
                    }
                    val activitySeriesInfoBinding13: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.getBinding()
                    if (activitySeriesInfoBinding13 != null) {
                        val imageView6: ImageView? = activitySeriesInfoBinding13.ivSeasonsArrow
                        if (imageView6 != null) {
                            imageView6.setColorFilter(color)
                        }
                    }
                    val activitySeriesInfoBinding14: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.getBinding()
                    view2 = if (activitySeriesInfoBinding14 != null) activitySeriesInfoBinding14.tvSeasons else null
                } else if (view?.getTag() == "cl_add_to_fav") {
                    val activitySeriesInfoBinding15: ActivitySeriesInfoBinding? = this@SeriesInfoActivity.getBinding()
                    view2 = if (activitySeriesInfoBinding15 != null) activitySeriesInfoBinding15.tvAddToFav else null
                } else {
                    return
                }
                if (view2 == null) {
                    return
                }
                view2.isSelected = false
            }
            view2.setTextColor(color)
        }
    }
}
