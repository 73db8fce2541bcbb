package com.k4.k4protv.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.k4.k4protv.R
import com.k4.k4protv.adapter.RelatedSeriesAdapter
import com.k4.k4protv.adapter.SeriesEpisodesAdapter
import com.k4.k4protv.databinding.ActivitySeriesInfoBinding
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class SeriesInfoActivity : BaseActivity(), SearchTVShowsInterface,
    SeriesInterface {
    private var seriesID: String? = null
    internal var categoryID: String? = null
    private var context: Context? = null
    var binding: ActivitySeriesInfoBinding? = null
    private var isAllInfoLoaded: Boolean = false
    private var adapterEpisodes: SeriesEpisodesAdapter? = null
    var adapterRelatedSeries: RelatedSeriesAdapter? = null
    private var popupWindow: PopupWindow? = null
    private var FirstSeasonNumber: Int = 0
    private var uk: String? = null
    private var una: String? = null
    private var ukd: String? = null
    private var unad: String? = null
    private var df: DateFormat? = null
    private var fr: SimpleDateFormat? = null
    private var dt: Date? = null
    private var ref: DatabaseReference? = null

    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var loginPreferencesSharedPref_billing_p: SharedPreferences? = null
    private var rq: Boolean = false

    private var episodeURLToPlay: String? = null
    private var play_resume_button_episodeID: String = ""
    private var play_resume_button_containerExtension: String = ""
    private var play_resume_button_episodeName: String = ""

    private fun onPlayClick(viewModel: SeriesInfoActivity, view: View) {
        // Clicks are ignored until startMovieTitleMarquee has set isAllInfoLoaded. This keeps
        // playback from starting before the info and episode fields are filled.
        if (viewModel.isAllInfoLoaded) {
            if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {
                val billing_p =
                    Common.getBillingP(viewModel.loginPreferencesSharedPref_billing_p)
                // Throws a NullPointerException if getBillingP returns null. Nothing in this
                // method catches it.
                if (billing_p!!) {
                    // Reads the package's first-install time. cit returns 0 if the package lookup
                    // fails, so Date(0) is formatted instead.
                    val currentTime = (viewModel.cit(viewModel.context!!))
                    // Both dt and fr must be set before any click reaches this point. The !! on
                    // each throws if either is still null.
                    val currentDateTime = viewModel.df(
                        viewModel.fr!!, viewModel.fr?.format(Date(currentTime)),
                        viewModel.df?.format(viewModel.dt!!))
                    // Playback is blocked only when the computed date has reached ux() and both
                    // ukd and unad are non-null. In that case uk must differ from ukd and una must
                    // differ from unad. This method never sets rq back to true, so once cleared it
                    // stays false for the life of this activity.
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
                } else {
                    // When billing_p is false, the user goes to the purchase screen instead of the
                    // player. None of the date or rq checks run on this path.
                    viewModel.startActivity(
                        Intent(
                            viewModel.context,
                            APPInPurchaseActivity::class.java
                        )
                    )
                }
            } else {
                // This branch repeats the date and rq check from the billing path, but with no
                // billing gate. Keep the two branches in step when changing either one.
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

    private fun onFavoriteClick(viewModel: SeriesInfoActivity, view: View) {
        viewModel.addRemoveFavoriteButtonClicked(
            viewModel.seriesID.toString()
        )
        // This branch reads seriesFavouritesList before any database write finishes, so it sees
        // the favourites state from before this click. If the series is already present, the click
        // removes it; otherwise it adds it.
        try {
            var alreadyAdded = ""
            for (i in 0 until AppConst.seriesFavouritesList.size) {
                if (AppConst.seriesFavouritesList[i].seriesID.toString() ==
                    viewModel.seriesID.toString()
                ) {
                    alreadyAdded = "available"
                    break
                }
            }
            if (alreadyAdded == "available") {
                viewModel.deleteFavoriteFromFirebaseRealtimeDatabase(
                    viewModel.seriesID.toString()
                )
            } else {
                viewModel.addFavoriteIntoFirebaseRealtimeDatabase(
                    viewModel.seriesID.toString()
                )
            }
        } catch (ignored: Exception) {
        }
    }

    private fun onSeasonsClick(viewModel: SeriesInfoActivity, view: View) {
        viewModel.showSeasonsPopup()
    }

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

    private fun showSeasonsPopup() {
        val inflater = LayoutInflater.from(this)
        // Inflated with no parent view, because the PopupWindow hosts it as its content view.
        val popupView = inflater.inflate(R.layout.show_seasons_popup, null)
        popupWindow = PopupWindow(this)
        popupWindow?.contentView = popupView
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = LinearLayout.LayoutParams.MATCH_PARENT
        popupWindow?.height = LinearLayout.LayoutParams.MATCH_PARENT
        // With touch turned off and focus turned on, the popup takes only D-pad and key input,
        // which suits TV navigation.
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true
        val rvSeasons: DpadRecyclerView = popupView.findViewById(R.id.rv_seasons)
        setSeasonsAdapter(rvSeasons)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenHeight = displayMetrics.heightPixels
        // Pushes the season list down by half the screen height. On a 1080-pixel-tall display, the
        // list starts 540 pixels from the top.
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

    private fun startMovieTitleMarquee() {
        Handler(Looper.getMainLooper()).postDelayed(
            {
                binding?.tvMovieName?.isSelected = true
            },
            1000L
        )
        // The shimmer is started and hidden right away, so it never shows here.
        binding?.shimmerLayout?.startShimmer()
        binding?.shimmerLayout?.visibility = View.GONE
        showMovieInfoWithAnimation()
        isAllInfoLoaded = true
        // This delay matches the 350 ms fade in showMovieInfoWithAnimation, so the backdrop zoom
        // starts after the info has faded in.
        Handler(Looper.getMainLooper()).postDelayed({
            performScaleXAnimation(1.1f, binding?.ivMovieBackdrop!!)
            performScaleYAnimation(1.1f, binding?.ivMovieBackdrop!!)
        }, 350L)
        // A null episode adapter means no episodes were loaded. The shared season and episode
        // lists are cleared so stale data from another series is not reused.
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
        // Throws if binding or its text is null. An empty label hides the resume info and its
        // progress bar.
        if (binding?.tvSeasonEpisode?.text?.isEmpty()!!) {
            binding?.tvSeasonEpisode?.visibility = View.GONE
            binding?.pbButtonRecentWatch?.visibility = View.GONE
        }
        fetchRelatedSeries()
    }

    private fun updateRecentWatchedSeriesEpisode() {
        updateRecentWatchedProgressBar()
    }

    private fun updateRecentlyPlayedSeriesEpisodeInfo() {
        val runnable = Runnable {
            if (AppConst.shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds) {
                val firstPlayedSeasonString =
                    loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_SEASON, "")
                // A stored season string that is not empty becomes FirstSeasonNumber. parseIntZero
                // suggests that bad input becomes 0.
                if (firstPlayedSeasonString?.isNotEmpty()!!) {
                    FirstSeasonNumber = Common.parseIntZero(firstPlayedSeasonString)
                }
            }
            updateRecentWatchedSeriesEpisode()
        }
        // Delayed by 250 ms before the progress bar is refreshed.
        Handler(Looper.getMainLooper()).postDelayed(
            runnable,
            250L
        )
    }

    private fun onSeasonUpdated(viewModel: SeriesInfoActivity) {
        // After a season change, selection returns to the first episode before D-pad focus moves
        // down.
        viewModel.binding?.rvEpisodes?.setSelectedPosition(0)
        viewModel.screenNo0_dpadDown()
    }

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
            // The write is skipped if ref is still null, because the !! throws into the empty
            // catch. If the root-node lookup failed, currentUserID is empty and the write goes
            // under an empty child key.
            this.ref?.child(currentUserID)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_SERIES)!!
                .updateChildren(
                    hashMapOf<String, Any>(streamId to System.currentTimeMillis() / 1000),
                    object : DatabaseReference.CompletionListener {
                        // This runs even when error is non-null, so the UI and the local list
                        // change whether or not the write succeeded.
                        override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                            // The icon and label change only if this screen still shows the series
                            // that was written.
                            if (seriesID.toString() == streamId) {
                                binding?.ivAddToFav?.setImageResource(R.drawable.add_to_fav_heart)
                                binding?.tvAddToFav?.text = getString(R.string.remove_fav)
                            }
                            // The series is added locally only when the list already has entries.
                            // If the list starts empty, the new favourite is not added here.
                            if (AppConst.seriesFavouritesList.isNotEmpty()) {
                                var isFavourite = ""
                                for (i in 0 until AppConst.seriesFavouritesList.size) {
                                    if (AppConst.seriesFavouritesList[i].seriesID == streamId) {
                                        isFavourite = "already_available"
                                        break
                                    }
                                }
                                if (isFavourite == "") {
                                    // Throws if the local database handler is null or has no row
                                    // for streamId. The outer catch does not cover this callback,
                                    // because it runs later.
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

    fun addRemoveFavoriteButtonClicked(streamId: String) {
        AppConst.shouldCheckFavoriteStatusInSeries = true
        AppConst.shouldCheckFavoriteStatusOfSeriesInVODAllActPopUp = "true"
        // Works as a set. Each stream ID is queued once, so other screens refresh each changed
        // series a single time.
        if (AppConst.seriesStreamIDsToNotify.isEmpty()) {
            AppConst.seriesStreamIDsToNotify.add(streamId)
        } else {
            if (!AppConst.seriesStreamIDsToNotify.contains(streamId)) {
                AppConst.seriesStreamIDsToNotify.add(streamId)
            }
        }
        // Throws if categoryID is null. Because this runs before the favourite write in
        // onFavoriteClick, that write is skipped too.
        AppConst.seriesCategoryIDToNotify = categoryID!!
    }

    override fun atStart() {
    }

    fun cit(context: Context): Long {
        return try {
            // Passing 0 as flags asks for basic package info only, which is enough to read
            // firstInstallTime.
            getPackageInfoCompat(packageManager, context.packageName, 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0L
        }
    }
}
