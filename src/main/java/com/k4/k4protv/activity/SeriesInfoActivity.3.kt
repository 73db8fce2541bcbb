package com.k4.k4protv.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.view.View
import android.view.animation.LinearInterpolator
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope

import com.k4.k4protv.R_2
import com.k4.k4protv.adapter.RelatedSeriesAdapter
import com.k4.k4protv.databinding.ActivitySeriesInfoBinding
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.preference.IjkListPreference
import com.k4.k4protv.presenter.SearchTVShowsPresenter
import com.k4.k4protv.presenter.SeriesPresenter
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.k4.k4protv.utils.FileMediaDataSource
import com.k4.k4protv.utils.MeasureHelper
import com.k4.k4protv.utils.SurfaceRenderView

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import x1.h_2

class SeriesInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriesInterface {
    private var context: Context? = null
    private var binding: ActivitySeriesInfoBinding? = null
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null
    private var seriesPresenter: SeriesPresenter? = null
    private var userName:String= ""
    private var password:String= ""
    private var oneStreamToken:String= ""
    private var currentAppType: String = AppConst.TYPE_API
    private var seriesID: String? = null
    private var cover: String? = null
    private var backdrop: String? = null
    private var num: String? = null
    private var title: String? = null
    private var seriesRating: String? = null
    internal var categoryID: String? = null
    private var tmdbID: String? = null
    private var streamType: String? = null
    private var releaseDate: String? = null
    private var plot: String? = null
    private var director: String? = null
    private var genre: String? = null
    private var lastModified: String? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null

    private var fmw: String? = null

    internal lateinit var relatedSeriesList: ArrayList<SeriesDBModel>

    private fun fetchRelatedSeries() {
        lifecycleScope.launch(Dispatchers.Main) {
            // --- PREPARATION ---
            var isValidCategoryID = false
            // Throws if no "categoryID" extra was read, since categoryID stays null and is
            // asserted non-null here; an empty string only hides the related-series views.
            if (categoryID!!.isNotEmpty()) {
                isValidCategoryID = true
            }
            // The views are hidden before the IO fetch so an empty category never flashes an empty
            // row; the fetch still runs and receives the flag.
            if (!isValidCategoryID) {
                binding?.tvRelatedMovies?.visibility = View.GONE
                binding?.rvRelatedSeries?.visibility = View.GONE
            }
            // --- DATA FETCH (IO) ---
            withContext(Dispatchers.IO) {
                // Runs off the main thread and must fill relatedSeriesList before the adapter
                // below is built, because reading the lateinit list earlier throws.
                relatedSeriesFetch( isValidCategoryID,this@SeriesInfoActivity)

            }

            // Any failure while wiring the list, including a null context or an unset
            // relatedSeriesList, is swallowed and leaves the row without an adapter.
            try {
                // show the fetched related series
                adapterRelatedSeries = RelatedSeriesAdapter(
                    context!!,
                    relatedSeriesList,
                    loginPreferencesSharedPref,
                    lifecycleScope
                )

                // Everything below configures only the related-series RecyclerView, so nothing is
                // applied when the binding or view is absent.
                if (binding?.rvRelatedSeries != null) {
                    binding?.rvRelatedSeries?.setExtraLayoutSpaceStrategy(RelatedSeriesLayoutStrategy(
                        this@SeriesInfoActivity))
                    // A fixed 35 converted through Common.convertPixeltoDp is handed to the
                    // alignment object built on the next lines.
                    val d = Common.convertPixeltoDp(35, this@SeriesInfoActivity)
                    val orientation = com.rubensousa.dpadrecyclerview.a_2.b_2.MIN
                    // The 0.45f fraction and both flags go to the alignment object together with
                    // the MIN edge and the converted offset.
                    val scrollStrategy  =  com.rubensousa.dpadrecyclerview.a_2(orientation,d,0.45f, true, false)

                    binding?.rvRelatedSeries?.b0(scrollStrategy, true)

                    val linearInterpolator = LinearInterpolator()
                    binding?.rvRelatedSeries?.setSmoothScrollBehavior(SmoothScrollLinear(
                        linearInterpolator))

                    // Tells the list that its size does not depend on adapter contents.
                    binding?.rvRelatedSeries?.setHasFixedSize(true)
                    binding?.rvRelatedSeries?.Z(false, false)

                    // The adapter is attached only after the layout, alignment and scroll settings
                    // above are in place.
                    binding?.rvRelatedSeries?.setAdapter(adapterRelatedSeries)

                    binding?.rvRelatedSeries?.Q(RelatedSeriesScrollListener(
                        this@SeriesInfoActivity))
                }
            } catch (e: Exception) {
            }

        }
    }


    /**
     * Both branches route to backPressed(), so back handling stays in one place whatever the API
     * level.
     */
    private fun handleBackPress() {
            // Controls the back key press
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // For Android 13 (API 33) and above
                onBackInvokedDispatcher.registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    {
                        // From API 33 the platform dispatcher delivers back events at default
                        // priority.
                        backPressed()
                    }
                )
            } else {
                // For Android 12 (API 32) and below
                onBackPressedDispatcher.addCallback(
                    this,
                    object : OnBackPressedCallback(true) {
                        // The callback is created enabled and is tied to this activity's lifecycle
                        // through the owner argument.
                        override fun handleOnBackPressed() {
                            backPressed()
                        }
                    }
                )
            }

    }

        private var fr: SimpleDateFormat? = null
        private var una: String? = null
        private var unad: String? = null
        private var df: DateFormat? = null
        private var dt: Date? = null
        private var ukd: String? = null
        private var uk: String? = null
        private var elv: String? = null


        private fun initVerificationParams() {
            // Both formatters use Locale.US so the digits and separators do not change with the
            // device locale.
            fr = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
            df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)

            // Every value decoded here is only stored in fields; this method reads nothing back
            // from them.
            unad = Common.ukde(MeasureHelper.pnm())
            dt = Date()
            fmw = Common.ukde(SurfaceRenderView.bCBhdXR() + IjkListPreference.mw())

            ukd = Common.ukde(FileMediaDataSource.apn())
            // Called with the nullable context, so the result may depend on whether context was
            // set before this call.
            uk = Common.getApplicationName(context)
            una = context?.packageName
            elv = Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())
        }
        private fun initializeSeriesSeasonsRequest() {
            searchTVShowsPresenter = SearchTVShowsPresenter(this, this)
            // Throws if context is still null, so context must be assigned before this method is
            // called.
            seriesPresenter = SeriesPresenter(context!!, this)

            // Only the two known app types send a request; any other value leaves the episode list
            // unrequested.
            if (currentAppType == AppConst.TYPE_API) {
                seriesPresenter?.getSeriesEpisode(userName,password,seriesID)
            }
            else if (currentAppType == AppConst.TYPE_ONESTREAM_API) {
                // One stream api
                seriesPresenter?.getSeriesEpisodeInfoOneStream(seriesID,oneStreamToken)
            }
        }


        /**
         * Each field keeps its previous value when its extra is absent, so later readers must
         * allow for null.
         */
        private fun loadIntentsData() {
            if (intent != null) {
                if (intent.hasExtra("cover")) {
                    cover = intent.getStringExtra("cover")
                    // The poster starts loading as soon as the cover extra is read, before the
                    // remaining extras are handled.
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
                    // A null or empty plot becomes "" so the description view is always set to a
                    // string.
                    if (plot == null || plot!!.isEmpty()) {
                        plot = ""
                    }
                    binding?.tvMovieDesc?.setText(plot)
                }
                if (intent.hasExtra("director")) {
                    director = intent.getStringExtra("director")
                    // Throws if the "director" key is present but its value is null; only an empty
                    // string hides the director row.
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
                    // An empty release date removes the view from layout with GONE, whereas
                    // director and genre use INVISIBLE.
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
                    // A rating of "0" counts as no rating and hides both the rating text and the
                    // star icon.
                    if (seriesRating!!.isEmpty() || seriesRating == "0") {
                        binding?.tvMovieRating?.visibility = View.INVISIBLE
                        binding?.ivFavourite?.visibility = View.INVISIBLE
                    } else if (seriesRating!!.isNotEmpty() && seriesRating!!.length > 0) {
                        if (seriesRating != null && seriesRating!!.length == 1) {
                            // Single-character ratings get a decimal, so "7" is shown as "7.0";
                            // longer values are shown as given.
                            seriesRating = "$seriesRating.0"
                        }
                    }
                    // The rating text is still set when hidden, so a "0" rating writes "0" into an
                    // invisible view.
                    binding?.tvMovieRating?.setText(seriesRating.toString())
                }
                if (intent.hasExtra("categoryID")) {
                    // Leaving this extra out makes fetchRelatedSeries throw on its non-null
                    // assertion.
                    categoryID = intent.getStringExtra("categoryID")
                }
                if (intent.hasExtra("tmdbID")) {
                    tmdbID = intent.getStringExtra("tmdbID")
                }

                if (intent.hasExtra("backdrop")) {
                    backdrop = intent.getStringExtra("backdrop")
                    val url: String? = backdrop
                    // Load backdrop image
                    try {
                        val ivMovieBackdrop = binding?.ivMovieBackdrop
                        if (ivMovieBackdrop != null) {
                            val imageLoader = l1.a_2.a(ivMovieBackdrop.context)
                            // The same themed placeholder drawable is used for every state of the
                            // request, and load events go to BackdropListener.
                            val request = w1.g_2.a_2(ivMovieBackdrop.context).e(url)
                                .q(ivMovieBackdrop).j(R_2.drawable.shape_default_theme_color_bg)
                                .g(R_2.drawable.shape_default_theme_color_bg).h(
                                    R_2.drawable.shape_default_theme_color_bg
                                ).p(h_2.FILL).d(750).b(false).a(true).i(
                                    BackdropListener()
                                )
                                .c()
                            imageLoader.a(request)
                        }
                    } catch (_: Exception) {
                        // Image load failure is ignored
                    }
                }
            }
        }

}
