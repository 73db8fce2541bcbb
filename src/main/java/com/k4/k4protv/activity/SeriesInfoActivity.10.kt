package com.k4.k4protv.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.transition.Fade
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.k4.k4protv.R
import com.k4.k4protv.adapter.CastAndCrewAdapter
import com.k4.k4protv.callback.SearchTMDBTVShowsCallback
import com.k4.k4protv.callback.TMDBCastsCallback
import com.k4.k4protv.callback.TMDBTVShowsInfoCallback
import com.k4.k4protv.callback.TMDBTrailerCallback
import com.k4.k4protv.databinding.ActivitySeriesInfoBinding
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.presenter.SearchTVShowsPresenter
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.SmoothScrollByBehavior

class SeriesInfoActivity : BaseActivity(),
    SeriesInterface, SearchTVShowsInterface {
    private var ref: DatabaseReference? = null
    var binding: ActivitySeriesInfoBinding? = null
        private set
    var ukd: String? = null
        private set
    var unad: String? = null
        private set
    private var context: Context? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var loginPreferencesSharedPref_billing_p: SharedPreferences? = null
    private var zoom_in_4: Animation? = null
    private var zoom_out_4: Animation? = null
    private var constraintSetMain = ConstraintSet()
    private var constraintSetEpisodes = ConstraintSet()
    private var constraintSetCastAndCrew = ConstraintSet()
    private var constraintSetRelatedMovies = ConstraintSet()
    private var adapterCastAndCrew: CastAndCrewAdapter? = null
    private var backdrop: String? = null
    private var hideCastsSection = false

    /**initialize the object userName*/
    private lateinit var userName: String

    /**initialize the object password */
    private lateinit var password: String

    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null
    private var isOnCreateCalled = false
    private var title: String? = null

    private lateinit var oneStreamToken: String
    private lateinit var currentAppType: String

    private lateinit var localBroadcastReceiver: BroadcastReceiver

    override fun getTVShowCasts(callback: TMDBCastsCallback?) {
        try {
            // The cast is only shown when at least one member exists. An empty or null list leaves
            // the cast views untouched.
            if (callback?.cast != null && callback.cast?.size!! > 0) {
                adapterCastAndCrew = CastAndCrewAdapter(
                    callback.cast!!,
                    context,
                    true,
                    backdrop!!
                )
                if (binding?.rvCastAndCrew != null) {
                    if (binding != null && binding?.rvCastAndCrew != null) {
                        binding?.rvCastAndCrew?.setExtraLayoutSpaceStrategy(object :
                            ExtraLayoutSpaceStrategy {
                            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                                // Lays out extra items before the start edge equal to half the
                                // list width (a 1200 px wide list keeps 600 px of items ready on
                                // the leading side). No extra space is reserved at the end.
                                return binding?.rvCastAndCrew?.width?.div(2)!!;
                            }

                            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                                return 0
                            }
                        })
                    }
                    val spacing = Common.convertPixeltoDp(35, this)
                    val parentAlignment =
                        ParentAlignment(
                            ParentAlignment.Edge.MIN,
                            spacing,
                            0.45f,
                            true,
                            false
                        )
                    binding?.rvCastAndCrew?.b0(parentAlignment, true)
                    val interpolator = LinearInterpolator()
                    binding?.rvCastAndCrew?.setSmoothScrollBehavior(object :
                        SmoothScrollByBehavior {
                        override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                            // UNDEFINED_DURATION lets RecyclerView derive the duration from the
                            // scroll distance, and the shared linear interpolator keeps the speed
                            // even.
                            return RecyclerView.UNDEFINED_DURATION
                        }

                        override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                            return interpolator
                        }
                    })
                    binding?.rvCastAndCrew?.setHasFixedSize(true);
                    binding?.rvCastAndCrew?.Z(false, false)
                    binding?.rvCastAndCrew?.setAdapter(adapterCastAndCrew)
                    binding?.rvCastAndCrew?.Q(object : DpadRecyclerView.OnLayoutCompletedListener {
                        override fun onLayoutCompleted(state: RecyclerView.State) {
                            // The layout manager is only read after the first layout pass, once
                            // the adapter's items are in place.
                            setLayoutManagerCastAndCrew(binding?.rvCastAndCrew?.getLayoutManager())
                        }
                    })
                }
            }
        } catch (e: Exception) {
        }
        // The marquee starts whether the cast list was set up, skipped for an empty cast, or
        // abandoned by an exception.
        startMovieTitleMarquee()
    }

    override fun getTVShowsInfo(callback: SearchTMDBTVShowsCallback?) {
        var ID: Int? = null
        try {
            // With exactly one search hit, that hit is taken as the show without comparing its
            // name to the title.
            if (callback?.totalResults != null && callback.totalResults == 1 && callback.results != null && callback.results?.get(
                    0
                ) != null
            ) {
                ID = callback.results?.get(0)?.id
                searchTVShowsPresenter?.getTVShowsCast(ID!!)
            } else if (callback?.totalResults != null && callback.totalResults!! > 1 && callback.results != null) {
                for (i in 0 until callback.results?.size!!) {
                    // The comparison is case-sensitive against either the localized or the
                    // original name. The first match wins, and only that ID's cast is requested.
                    if (callback.results?.get(i)?.name.equals(title, ignoreCase = false) ||
                        callback.results?.get(i)?.originalName.equals(
                            title, ignoreCase = false
                        )
                    ) {
                        ID = callback.results?.get(i)?.id
                        searchTVShowsPresenter?.getTVShowsCast(ID!!)
                        break
                    }
                    // This runs for every result before the matching one, so the marquee can start
                    // more than once during a single lookup.
                    hideCastsSection = true
                    startMovieTitleMarquee()
                }
            } else {
                // No results, a null callback, or a null result list all hide the cast section
                // instead of requesting cast.
                hideCastsSection = true
                startMovieTitleMarquee()
            }
        } catch (e: Exception) {
            // Any exception while reading the results, such as a null ID hitting !!, is treated
            // like "not found".
            hideCastsSection = true
            startMovieTitleMarquee()
        }
    }

    override fun getTVShowsGenreAndDirector(callback: TMDBTVShowsInfoCallback?) {}
    override fun getTrailerTVShows(callback: TMDBTrailerCallback?) {}
    override fun onFailed(message: String?) {
        // A failed request hides the cast section the same way as an empty search.
        hideCastsSection = true
        startMovieTitleMarquee()
    }

    override fun onFinish() {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySeriesInfoBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        context = this
        // Records that onCreate ran, so other lifecycle methods can tell a fresh start apart from
        // a resume.
        isOnCreateCalled = true
        // The main constraint set is captured from the inflated layout, so binding must exist
        // before this line. The other sets come from alternate layouts used for the other
        // sections.
        constraintSetMain.h(binding?.layout)
        constraintSetEpisodes.g(this, R.layout.activity_series_info_2)
        constraintSetCastAndCrew.g(this, R.layout.activity_series_info_3)
        constraintSetRelatedMovies.g(this, R.layout.activity_series_info_4)
        val fade = Fade()
        // The same Fade instance serves both the enter and the exit transition.
        window.enterTransition = fade
        window.exitTransition = fade
        // Right-to-left locales get mirrored zoom animations so the scaling anchors to the correct
        // side.
        if (Common.isSelectedLocaleRTL(context)) {
            zoom_in_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_4_rtl)
            zoom_out_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_out_4_rtl)
        } else {
            zoom_in_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_4)
            zoom_out_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_out_4)
        }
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
        binding?.tvVideoQualityName?.setVisibility(View.GONE)
        binding?.tvAudioQualityName?.setVisibility(View.GONE)
        binding?.clSeasons?.setVisibility(View.GONE)
        binding?.clMovieInfo?.setVisibility(View.VISIBLE)

        // The info block and the cast list stay invisible, while the shimmer shows, until their
        // data arrives.
        binding?.clMovieInfo?.setAlpha(0f)
        binding?.rvCastAndCrew?.setAlpha(0f)
        binding?.shimmerLayout?.setVisibility(View.VISIBLE)
        binding?.shimmerLayout?.c()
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


        // Falls back to TYPE_API when no app type is stored.
        currentAppType = Common.getCurrentAPPType(this) ?: AppConst.TYPE_API

        // oneStreamToken is only assigned for the OneStream type. Reading it under any other type
        // throws UninitializedPropertyAccessException.
        if (currentAppType == AppConst.TYPE_ONESTREAM_API) {
            oneStreamToken = Common.getOneStreamToken(this)
        }

        // These calls run in order after the credentials and app type are loaded, because the
        // requests they start depend on them.
        loadIntentsData()
        checkFavoriteStatus()
        initializeSeriesSeasonsRequest()
        initVerificationParams()

        setupClickListeners()

        val onFocusChangeAccountListener = OnFocusChangeAccountListener()
        binding?.clWatchNow?.setOnFocusChangeListener(onFocusChangeAccountListener)
        binding?.clSeasons?.setOnFocusChangeListener(onFocusChangeAccountListener)
        binding?.clAddToFav?.setOnFocusChangeListener(onFocusChangeAccountListener)
        // Watch Now takes focus first, which also triggers its enlarged focus state.
        binding?.clWatchNow?.requestFocus()

        // Clears the flag so the screen underneath does not replay its entry animation when this
        // activity returns.
        AppConst.shouldAnimateFragmentOnResume = false
        handleBackPress()

        // localBroadcastReceiver is lateinit and must be assigned before this point, or
        // registration throws.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            localBroadcastReceiver, IntentFilter(
                AppConst.ACTION_UPDATE_RECENTLY_PLAYED_EPISODE_INFO
            )
        )
    }

    override fun onDestroy() {
        try {
            // Wrapped in a try so that a receiver that was never registered or initialized does
            // not break teardown.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try {
                when (v.getId()) {
                    // Focused buttons grow to 110% and shrink back to 100% when focus leaves, over
                    // the shared scale duration.
                    R.id.cl_watch_now, R.id.cl_seasons, R.id.cl_add_to_fav -> if (hasFocus) {
                        v.animate()
                            .scaleX(1.1f)
                            .scaleY(1.1f)
                            .setDuration(Common.ANIMATION_SCALE_DURATION)
                            .setInterpolator(AccelerateInterpolator())
                            .start()
                    } else {
                        v.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(Common.ANIMATION_SCALE_DURATION)
                            .setInterpolator(AccelerateInterpolator())
                            .start()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
