/*
 * Runs the search screen shown inside DashboardTVActivity. Typing into the search field starts a
 * debounced query against Common.liveStreamDBHandler, which fills four result lists (live
 * channels, movies, series and EPG programs) in stages on Dispatchers.IO. Each non-empty category
 * gets an adapter, a tab labelled with its count and a fade-in, while each empty one hides its
 * tab, and the first category found in the order live, movies, series, programs is preselected.
 * Key presses reach onKeyDown, which moves screenNumber through four focus stages and swaps
 * ConstraintSets between the header layout and the results layout. Focus changes on the tabs set
 * currentlySelectedTab, which the up and down navigation later reads, and job plus interruptSearch
 * are shared between the search coroutine and the clearing paths so that an abandoned query skips
 * the stages it has not reached.
 */
package com.k4.k4protv.fragment

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.k4.k4protv.R
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.adapter.LeftSideChannelsSearch
import com.k4.k4protv.adapter.MasterSearchAdapter
import com.k4.k4protv.adapter.RightSideProgramsSearch
import com.k4.k4protv.databinding.FragmentMasterSearchBinding
import com.k4.k4protv.model.SearchMoviesSeriesModelClass
import com.k4.k4protv.pojo.XMLTVProgrammePojo
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.k4.k4protv.utils.SmartersLog
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements DashboardTVActivity.SearchPage so code holding the fragment through that interface
 * can switch list fade-ins on or off with pauseRecyclerviewAnimation. The four result lists are
 * appended to on Dispatchers.IO, and all other state below is read and written on the main thread.
 */
class MasterSearchFragment : Fragment(), DashboardTVActivity.SearchPage {

    /**
     * Result lists for the current query, reused across searches. Each search clears them on the
     * main thread, the fetch stages append to them on Dispatchers.IO, and the set*SearchResults
     * methods pass these same list objects to the adapter constructors.
     */
    private var liveSearchResults: ArrayList<SearchMoviesSeriesModelClass> = ArrayList<SearchMoviesSeriesModelClass>()
    private var movieSearchResults: ArrayList<SearchMoviesSeriesModelClass> = ArrayList<SearchMoviesSeriesModelClass>()
    private var seriesSearchResults: ArrayList<SearchMoviesSeriesModelClass> = ArrayList<SearchMoviesSeriesModelClass>()
    private var epgProgramsSearchResults: ArrayList<XMLTVProgrammePojo> = ArrayList<XMLTVProgrammePojo>()
    /**
     * Set in onCreateView. Most reads go through ?. so a method called while it is null skips its
     * view work instead of failing.
     */
    private var binding: FragmentMasterSearchBinding?=null

    /**
     * Captured in onAttach, with onCreateView filling it if it is still null. The navigation code
     * casts it to DashboardTVActivity, and those casts sit inside try blocks whose catches swallow
     * a failed cast.
     */
    private var contextt: Context? = null
    private var loginSharedPreferences: SharedPreferences?=null

    /**
     * job is the coroutine of the latest search. interruptSearch becomes true when a running job
     * is cancelled or the field is emptied, and false again when a new search coroutine starts;
     * the stages and the set* methods read it to skip work for an abandoned query.
     */
    private var job: Job? = null
    private var interruptSearch = false

    /**
     * Holds one of "live", "movies" or "programs", as set by the tab-selection handlers.
     */
    private var currentlySelectedTab = ""
    /**
     * Holds either "" or "true". The first DPAD-down on a focused tab sets it to "true" and paints
     * that tab with the selected shape; focusing a tab or the search field, or clearing results,
     * resets it to "".
     */
    private var isTabSelectedAlready = ""

    /**
     * Read once in onCreateView and falls back to AppConst.TYPE_API when Common.getCurrentAPPType
     * returns null.
     */
    private var currentAppType = ""

    /**
     * Kept so clearMasterSearchResults can empty each adapter's data set. Every search replaces
     * them with new instances, and the public setters further down can replace them too.
     */
    private var adapterRightSideProgramsSearch: RightSideProgramsSearch? = null
    private var adapterLeftSideChannelsSearch: LeftSideChannelsSearch? = null
    private var adapterSearchedRecordsLive: MasterSearchAdapter? = null
    private var adapterSearchedRecordsMovies: MasterSearchAdapter? = null
    private var adapterSearchedRecordsSeries: MasterSearchAdapter? = null

    /**
     * Written by the layout-completed listeners of the live, movies and series lists, so it holds
     * the layout manager of whichever of those lists finished a layout most recently.
     */
    private var layoutManagerSearchedRecords: RecyclerView.LayoutManager? = null

    /**
     * Minimum gaps in milliseconds between handled DPAD presses: 300 for up and down, 150 for left
     * and right. Both are measured against DPADLastPressTimeVOD, which all four directions share,
     * so an up at t=1000 followed by a left at t=1100 swallows the left (100 < 150), while a left
     * at t=1160 is handled.
     */
    private val DpadPauseTime = 300
    private var DPADLastPressTimeVOD = 0L
    private val DpadPauseTimeLeftRight = 150

    /**
     * Focus stage used by onKeyDown: 0 on the activity's search header tab, 1 on the search field
     * and orb, 2 on the category tabs with the results layout applied, 3 inside a result list.
     * DPAD-down raises it one step at a time and the screenNo*_dpadUP methods lower it one step.
     */
    private var screenNumber = 0
    /**
     * Decide whether the tab handlers fade a list in or just make it visible. Focusing the search
     * field sets all four to false, and every tab handler sets them back to true after its check,
     * so the first tab focused after the search field shows its list at once and later tab
     * switches fade.
     */
    private var shouldAnimateProgramsRecyclerview = false
    private var shouldAnimateLiveRecyclerview = false
    private var shouldAnimateMoviesRecyclerview = false
    private var shouldAnimateSeriesRecyclerview = false

    /**
     * Loaded from R.anim.fade_in in onCreateView and played on layout2 in onResume when
     * AppConst.shouldAnimateFragmentOnResume is set.
     */
    private var fadeIn: Animation? = null

    /**
     * The two constraint layouts for layout2 that DPAD-down from stage 1 and screenNo1_dpadUP
     * switch between; onCreateView fills both.
     */
    private val constraintSetHeadertitles = ConstraintSet()
    private val constraintSetSearchedResults = ConstraintSet()

    /**
     * Main-thread handler used to debounce typing; removeCallbacksAndMessages(null) drops any
     * pending search before a new one is posted or when results are fully cleared.
     */
    private var handlerSearch: Handler = Handler(Looper.getMainLooper())

    companion object {
        private const val SPEECH_REQUEST_CODE = 0
    }

    /**
     * Sets interruptSearch before cancelling, so main-thread code of the old search that checks
     * the flag stops even before cancellation reaches its next suspension point. Before the first
     * search job is null and job!! throws, which the empty catch turns into a no-op; a job that
     * has already finished is left alone because isActive is false.
     */
    private fun cancelJobIfRunningAlready() {
        try {
            if (job!!.isActive) {
                interruptSearch = true
                job?.cancel()
                job?.cancelChildren()
                SmartersLog.e("loggg", "search cancelled")
            }
        } catch (e: Exception) {

        }
    }
    /**
     * Resets only the tab backgrounds; isSelected and the text colours are left as they are, since
     * the focus listener manages those.
     */
    private fun clearAllTabsFocus() {
        binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
    }
    /**
     * Blanks the program detail box but leaves its text views' visibility unchanged.
     * loadDescriptionInSideBox writes only non-empty values, so without this blanking text from an
     * earlier program would stay on screen.
     */
    private fun clearDescriptionBoxValues() {
        binding?.tvProgramNameRightSide?.text = ""
        binding?.tvProgramStartDateRight?.text = ""
        binding?.tvProgramStopDateRight?.text = ""
        binding?.tvDescription?.text = ""
        binding?.pbRecentWatch?.progress = 0
        binding?.pbRecentWatch?.visibility = View.GONE
    }

    /**
     * Runs one query as three sequential stages: live and movies, then series, then EPG programs.
     * Each stage calls the database on Dispatchers.IO and then, back on Main, either builds that
     * category's adapter and tab or hides its tab and list, and the later stages are skipped once
     * interruptSearch is set. When every tab ends hidden the no-content container is shown;
     * otherwise the first visible tab in the order live, movies, series, programs is preselected,
     * so no live hits and 4 movies selects "movies".
     */
    private fun getSearchRecordsFromDB(searchWord: String) {
        // Hides the containers and lists from any earlier query while keeping the typed text and
        // the shimmer that onTextChanged already started.
        clearMasterSearchResults(false)
        // Launched on Main so every view write below runs on the main thread; only the
        // withContext(Dispatchers.IO) blocks leave it. Belonging to lifecycleScope, the coroutine
        // is cancelled along with the fragment's lifecycle.
        job = lifecycleScope.launch(Dispatchers.Main) {
            // Reset first so the flag left by cancelling the previous search does not stop this
            // one.
            interruptSearch = false
            liveSearchResults.clear()
            movieSearchResults.clear()
            seriesSearchResults.clear()
            epgProgramsSearchResults.clear()

            if (interruptSearch) {
                cancelJobIfRunningAlready()
                clearMasterSearchResults(false)
            } else {
                withContext(Dispatchers.IO){
                    fetchLiveAndMoviesRecords(searchWord)
                }
                //FETCH LIVE CHANNELS
                if (liveSearchResults.isNotEmpty()) {
                    // hideShimmer runs for each non-empty category, so the loading placeholder
                    // disappears as soon as the first category has results rather than after all
                    // stages.
                    hideShimmer()
                    setLiveSearchResults()
                } else {
                    SmartersLog.e("loggg", "Empty search live")
                    binding?.tabbLive?.visibility = View.GONE
                    binding?.rvSearchedRecordsLive?.visibility = View.GONE
                }
                //FETCH MOVIE RECORDS
                if (movieSearchResults.isNotEmpty()) {
                    hideShimmer()
                    setMoviesSearchResults()
                } else {
                    SmartersLog.e("loggg", "Empty search movies")
                    binding?.tabbMovies?.visibility = View.GONE
                    binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                }
                // Checked between stages because the flag can change while the previous stage was
                // suspended on Dispatchers.IO, for example when the field is emptied and the
                // empty-text branch of the watcher runs.
                if (!interruptSearch) {
                    //FETCH WEB SERIES RECORDS
                    withContext(Dispatchers.IO) {
                        fetchSeriesRecords(searchWord) }
                    if (seriesSearchResults.isNotEmpty()) {
                        hideShimmer()
                        setSeriesSearchResults()
                    } else {
                        SmartersLog.e("loggg", "Empty search series")
                        binding?.tabbSeries?.visibility = View.GONE
                        binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                    }
                    if (!interruptSearch) {
                        //FETCH EPG PROGRAMS RECORDS
                        withContext(Dispatchers.IO) {
                            fetchEpgProgramRecords(searchWord) }
                        if (epgProgramsSearchResults.isNotEmpty()) {
                            hideShimmer()
                            // Groups the program hits by channel for the left list and loads the
                            // first channel's programs into the right list.
                            setEPGProgramChannelSearchResults(epgProgramsSearchResults, 0)
                        } else {
                            SmartersLog.e("loggg", "Empty search programs")
                            binding?.tabbPrograms?.visibility = View.GONE
                        }
                    }
                }
            }
            // Skipped for an interrupted search, so a screen that was cleared meanwhile does not
            // get a tab preselected again.
            if (!interruptSearch) {
                if (!(binding?.tabbLive?.visibility == View.VISIBLE)) {
                    if (!(binding?.tabbMovies?.visibility == View.VISIBLE)) {
                        if (!(binding?.tabbSeries?.visibility == View.VISIBLE)) {
                            if (!(binding?.tabbPrograms?.visibility == View.VISIBLE)) {
                                binding?.containerTabs?.visibility = View.GONE
                                hideShimmer()
                                binding?.containerNoContent?.visibility = View.VISIBLE
                            } else {
                                searchCompletedSelectTab("programs")
                            }
                        } else {
                            searchCompletedSelectTab("series")
                        }
                    } else {
                        searchCompletedSelectTab("movies")
                    }
                } else {
                    searchCompletedSelectTab("live")
                }
            }

        }
    }
    /**
     * Hides the five lists but neither containerPrograms nor containerTabs, so callers that need
     * those hidden set them separately.
     */
    private fun hideAllRecycleviews() {
        binding?.rvPrograms?.visibility = View.GONE
        binding?.rvProgramChannel?.visibility = View.GONE
        binding?.rvSearchedRecordsLive?.visibility = View.GONE
        binding?.rvSearchedRecordsMovies?.visibility = View.GONE
        binding?.rvSearchedRecordsSeries?.visibility = View.GONE
    }

    private fun hideShimmer() {
        binding?.shimmerLayout?.stopShimmer()
        binding?.shimmerLayout?.visibility = View.GONE

    }

    // The tab-selection handlers switch the Live, Movies and Programs tabs, update their
    // styling and show or hide the matching result lists or the empty-state title.
    private fun liveTabSelected() {
        // Called by the focus listener when the Live tab gains focus, so moving focus along the
        // tab row is what switches the visible category.
        isTabSelectedAlready = ""
        binding?.tabbLive?.isSelected = true
        binding?.tabbMovies?.isSelected = false
        binding?.tabbSeries?.isSelected = false
        binding?.tabbPrograms?.isSelected = false

        currentlySelectedTab = "live"

        // update tabs background
        binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_focused)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)

        // make sure other recyclerviews are in gone state
        binding?.rvSearchedRecordsMovies?.visibility = View.GONE
        binding?.rvSearchedRecordsSeries?.visibility = View.GONE
        binding?.containerPrograms?.visibility = View.GONE

        // check if there are search records available, if yes then show them else show no data
        if (binding?.rvSearchedRecordsLive?.adapter != null && binding?.rvSearchedRecordsLive!!.adapter!!.itemCount > 0) {
            // check if the recyclerview should be animated
            if (shouldAnimateLiveRecyclerview) {
                // display recyclerview with animation
                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsLive)
            } else {
                // display recyclerview without animation
                binding?.rvSearchedRecordsLive?.visibility = View.VISIBLE
            }
        } else {
            // Reached when the live list has no adapter yet, as before any live results were set,
            // or its adapter's itemCount is 0; the empty title is shown and the list stays hidden.
            binding?.tvEmptyTitle?.visibility = View.VISIBLE
            binding?.tvEmptyTitle?.text = getString(R.string.no_channel_available)
        }
        // Re-enables fades for the next tab focus. The check above already used the old value, so
        // right after the search field paused animations this tab showed its list without a fade.
        pauseRecyclerviewAnimation(false)
    }

    private fun movieTabSelected() {
        isTabSelectedAlready = ""
        binding?.tabbLive?.isSelected = false
        binding?.tabbMovies?.isSelected = true
        binding?.tabbSeries?.isSelected = false
        binding?.tabbPrograms?.isSelected = false

        // update tabs background
        binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_focused)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)

        currentlySelectedTab = "movies"

        // make sure other recyclerviews are in gone state
        binding?.rvSearchedRecordsLive?.visibility = View.GONE
        binding?.rvSearchedRecordsSeries?.visibility = View.GONE
        binding?.containerPrograms?.visibility = View.GONE

        // Same decision as for live: the attached adapter's itemCount, not movieSearchResults,
        // chooses between the list and the no-movie title.
        if (binding?.rvSearchedRecordsMovies?.adapter != null && binding?.rvSearchedRecordsMovies!!.adapter!!.itemCount > 0) {
            // check if the recyclerview should be animated
            if (shouldAnimateMoviesRecyclerview) {
                // display recyclerview with animation
                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsMovies)
            } else {
                // display recyclerview without animation
                binding?.rvSearchedRecordsMovies?.visibility = View.VISIBLE
            }
        } else {
            binding?.tvEmptyTitle?.visibility = View.VISIBLE
            binding?.tvEmptyTitle?.text = getString(R.string.no_movie_available)
        }
        pauseRecyclerviewAnimation(false)

    }

    /**
     * Unlike the other handlers this shows containerPrograms before checking for data, so the
     * programs container stays visible even when the empty title is shown.
     */
    private fun programsTabSelected() {
        isTabSelectedAlready = ""
        binding?.tabbLive?.isSelected = false
        binding?.tabbMovies?.isSelected = false
        binding?.tabbSeries?.isSelected = false
        binding?.tabbPrograms?.isSelected = true

        // update tabs background
        binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_focused)

        currentlySelectedTab = "programs"

        // show programs container and make sure other recyclerviews are in gone state
        binding?.containerPrograms?.visibility = View.VISIBLE
        binding?.rvSearchedRecordsLive?.visibility = View.GONE
        binding?.rvSearchedRecordsMovies?.visibility = View.GONE
        binding?.rvSearchedRecordsSeries?.visibility = View.GONE

        // Only the channel list's itemCount decides. With fades on, the programs list fades in
        // only when it has rows; with fades off, both lists are made visible regardless of their
        // counts.
        if (binding?.rvProgramChannel?.adapter != null && binding?.rvProgramChannel!!.adapter!!.itemCount > 0) {
            // check if the recyclerviews should be animated
            if (shouldAnimateProgramsRecyclerview) {
                // display recyclerview with animation
                showRecyclerviewWithAnimation(binding?.rvProgramChannel)

                // show programs list too if it has records
                if (binding?.rvPrograms?.adapter != null && binding?.rvPrograms!!.adapter!!.itemCount > 0) {
                    showRecyclerviewWithAnimation(binding?.rvPrograms)
                }
            } else {
                // display recyclerview without animation
                binding?.rvProgramChannel?.visibility = View.VISIBLE
                binding?.rvPrograms?.visibility = View.VISIBLE
            }
        } else {
            binding?.tvEmptyTitle?.visibility = View.VISIBLE
            binding?.tvEmptyTitle?.text = getString(R.string.no_program_found)
        }
        pauseRecyclerviewAnimation(false)

    }

    /**
     * Preselects a category once a search finishes. It paints the tab with the selected shape
     * instead of the focused one and always fades the list in, but it neither moves focus nor sets
     * currentlySelectedTab, which stays "" until a tab gains focus. An unknown tabType changes
     * nothing.
     */
    private fun searchCompletedSelectTab(tabType: String) {
        when (tabType) {
            "live" -> {
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE

                binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
                binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)

                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsLive)

                binding?.containerTabs?.visibility = View.VISIBLE
            }

            "movies" -> {
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE

                binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
                binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)

                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsMovies)

                binding?.containerTabs?.visibility = View.VISIBLE
            }

            "series" -> {
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE

                binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
                binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)

                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsSeries)

                binding?.containerTabs?.visibility = View.VISIBLE
            }

            "programs" -> {
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE

                binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
                binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
                binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)

                // Both program lists fade in here without checking whether the programs list has
                // rows.
                showRecyclerviewWithAnimation(binding?.rvProgramChannel)
                showRecyclerviewWithAnimation(binding?.rvPrograms)

                binding?.containerTabs?.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Series counterpart of the Live and Movies handlers. A null adapter or an itemCount of 0 or
     * less shows the no-series title instead of the list, and currentlySelectedTab becomes
     * "series", a value the DPAD handlers also branch on.
     */
    private fun seriesTabSelected() {
        isTabSelectedAlready = ""

        binding?.tabbLive?.isSelected = false
        binding?.tabbMovies?.isSelected = false
        binding?.tabbSeries?.isSelected = true
        binding?.tabbPrograms?.isSelected = false

        binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_focused)
        binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)

        currentlySelectedTab = "series"

        binding?.rvSearchedRecordsLive?.visibility = View.GONE
        binding?.rvSearchedRecordsMovies?.visibility = View.GONE
        binding?.containerPrograms?.visibility = View.GONE

        val adapter = binding?.rvSearchedRecordsSeries?.adapter
        if (adapter == null || adapter.itemCount <= 0) {
            binding?.tvEmptyTitle?.visibility = View.VISIBLE
            binding?.tvEmptyTitle?.text = getString(R.string.no_series_available)
        } else {
            if (shouldAnimateSeriesRecyclerview) {
                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsSeries)
            } else {
                binding?.rvSearchedRecordsSeries?.visibility = View.VISIBLE
            }
        }

        pauseRecyclerviewAnimation(false)
    }


    /**
     * Builds the left-hand channel list from the EPG hits by keeping the first program seen for
     * each liveName, so 10 programs spread over 3 channels give 3 rows. The tab label counts every
     * hit, so the same example reads "Programs (10)". The right-hand list is then loaded for the
     * first channel when that channel has a non-empty stream ID.
     */
    private fun setEPGProgramChannelSearchResults(
        result: ArrayList<XMLTVProgrammePojo>?,
        totalResult: Int
    ) {
        // Returns before touching any view when the search has been abandoned.
        if (interruptSearch) return

        val finalList = ArrayList<XMLTVProgrammePojo>()
        val seenNames = ArrayList<String>()

        // The catch stops a failure while grouping from reaching the coroutine; whatever was
        // grouped before the failure is still shown.
        try {
            result?.forEach { current ->
                if (!seenNames.contains(current.liveName)) {
                    seenNames.add(current.liveName ?: "")
                    finalList.add(current)  // Clean & distinct
                }
            }
        } catch (e: Exception) {
        }
        if (finalList.isNotEmpty()) {
            // Stored in the field so clearMasterSearchResults can empty it later.
            adapterLeftSideChannelsSearch = LeftSideChannelsSearch(
                contextt,
                finalList,
                0,
                lifecycleScope
            )
            binding?.rvProgramChannel?.adapter = adapterLeftSideChannelsSearch
            // The adult flag passed on is "true" when the first channel's liveCategoryId equals
            // the categoryID of any non-null entry in AppConst.adultCategoryIDList, and ""
            // otherwise.
            if (!finalList[0].liveStreamID.isNullOrEmpty()) {
                fetchChannelPrograms(
                    finalList[0].liveStreamID ?: "",
                    if (AppConst.adultCategoryIDList.isNotEmpty() &&
                        AppConst.adultCategoryIDList.any { m -> m != null && m.categoryID == finalList[0].liveCategoryId }
                    ) "true" else ""
                )
            }
            binding?.tabbPrograms?.text = getString(R.string.programs) + " (" + (result?.size ?: 0).toString() + ")"
            binding?.tabbPrograms?.visibility = View.VISIBLE
            binding?.containerTabs?.visibility = View.VISIBLE
            binding?.containerPrograms?.visibility = View.VISIBLE
        }
    }

    /**
     * One-time setup from onCreateView. UNDEFINED_DURATION leaves the smooth-scroll duration to
     * RecyclerView while the linear interpolator keeps the speed constant; both pairs of focus-out
     * flags set to false keep DPAD focus from leaving the list through its ends or its sides, and
     * a null itemAnimator turns item animations off.
     */
    private fun setLiveRecyclerviewInitialProperties() {
        //set recyclerview initial properties
        val interpolator = LinearInterpolator()
        binding?.rvSearchedRecordsLive?.setSmoothScrollBehavior(object :
            DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int =
                RecyclerView.UNDEFINED_DURATION

            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? =
                interpolator
        })
        binding?.rvSearchedRecordsLive?.setHasFixedSize(true)
        binding?.rvSearchedRecordsLive?.setFocusOutAllowed(false, false)
        binding?.rvSearchedRecordsLive?.setFocusOutSideAllowed(false, false)
        binding?.rvSearchedRecordsLive?.itemAnimator = null
        binding?.rvSearchedRecordsLive?.addOnLayoutCompletedListener(object :
            DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                setLayoutManagerSearchedRecords(binding?.rvSearchedRecordsLive?.layoutManager)
            }
        })
    }

    /**
     * Hides every list before fading this one in, so while the stages run the most recently filled
     * category is the one on screen until searchCompletedSelectTab picks the final tab. The label
     * adds the count, so 12 hits give the live_channelss string followed by " (12)".
     */
    private fun setLiveSearchResults() {
        if (!interruptSearch) {
            hideAllRecycleviews()
            showRecyclerviewWithAnimation(binding?.rvSearchedRecordsLive)


            SmartersLog.e("loggg", "live setting adapter")


            val adapterSearchedRecords = MasterSearchAdapter(
                requireContext(),
                liveSearchResults,
                lifecycleScope,
                Common.liveStreamDBHandler,
                "live"
            )
            adapterSearchedRecordsLive = adapterSearchedRecords
            binding?.rvSearchedRecordsLive?.adapter = adapterSearchedRecords
            val size = liveSearchResults.size



            binding?.tabbLive?.text = getString(R.string.live_channelss) + " (" + size + ")"

            binding?.tabbLive?.visibility = View.VISIBLE
            binding?.containerTabs?.visibility = View.VISIBLE
        }

    }

    /**
     * Applies the same scroll, focus and layout-listener setup as the live list to the movies
     * list.
     */
    private fun setMoviesRecyclerviewInitialProperties() {
        //set recyclerview initial properties
        val interpolator = LinearInterpolator()
        binding?.rvSearchedRecordsMovies?.setSmoothScrollBehavior(object :
            DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int =
                RecyclerView.UNDEFINED_DURATION

            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? =
                interpolator
        })
        binding?.rvSearchedRecordsMovies?.setHasFixedSize(true)
        binding?.rvSearchedRecordsMovies?.setFocusOutAllowed(false, false)
        binding?.rvSearchedRecordsMovies?.setFocusOutSideAllowed(false, false)
        binding?.rvSearchedRecordsMovies?.itemAnimator = null
        binding?.rvSearchedRecordsMovies?.addOnLayoutCompletedListener(object :
            DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {

                setLayoutManagerSearchedRecords(binding?.rvSearchedRecordsMovies?.layoutManager)
            }
        })
    }

    /**
     * Mirrors setLiveSearchResults for movies. The adapter receives the type string "movies",
     * while fetchLiveAndMoviesRecords queried with "movie".
     */
    private fun setMoviesSearchResults() {
        if (!interruptSearch) {
            hideAllRecycleviews()
            showRecyclerviewWithAnimation(binding?.rvSearchedRecordsMovies)


            SmartersLog.e("loggg", "movies setting adapter")



            val adapterSearchedRecords = MasterSearchAdapter(
                requireContext(),
                movieSearchResults,
                lifecycleScope,
                Common.liveStreamDBHandler,
                "movies"
            )
            adapterSearchedRecordsMovies = adapterSearchedRecords
            binding?.rvSearchedRecordsMovies?.adapter = adapterSearchedRecords
            val size = movieSearchResults.size



            binding?.tabbMovies?.text = getString(R.string.movies) + " (" + size + ")"

            binding?.tabbMovies?.visibility = View.VISIBLE
            binding?.containerTabs?.visibility = View.VISIBLE
        }
    }

    /**
     * Lays out extra items before the start, equal to half the list's width, and none after the
     * end. Selected rows align to the list's start edge using the value Common.convertPixeltoDp
     * returns for 35, together with a 0.45 fraction. The focus-out-side flags swap for
     * right-to-left locales and are always the reverse of those set on rvPrograms, while focus may
     * leave through the list's start but not its end.
     */
    private fun setProgramChannelsRecyclerviewInitialProperties() {
        binding?.rvProgramChannel?.setExtraLayoutSpaceStrategy(object :
            ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int =
                binding?.rvProgramChannel?.width!! / 2

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
        })

        val alignmentOffset = Common.convertPixeltoDp(35, requireContext())
        binding?.rvProgramChannel?.setParentAlignment(
            ParentAlignment(
                ParentAlignment.Edge.MIN,
                alignmentOffset,
                .45f,
                true,
                false
            ),
            true
        )
        val interpolator = LinearInterpolator()
        binding?.rvProgramChannel?.setSmoothScrollBehavior(object :
            DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int =
                RecyclerView.UNDEFINED_DURATION

            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? =
                interpolator
        })
        binding?.rvProgramChannel?.setHasFixedSize(true)
        if (Common.isSelectedLocaleRTL(contextt))
            binding?.rvProgramChannel?.setFocusOutSideAllowed(true, false)
        else
            binding?.rvProgramChannel?.setFocusOutSideAllowed(false, true)
        binding?.rvProgramChannel?.setFocusOutAllowed(true, false)

    }

    /**
     * Adds vertical spacing between program rows from R.dimen.vertical_item_spacing_programs and
     * otherwise matches the channel list's extra-space, alignment and scroll setup. Its
     * focus-out-side flags are the reverse of the channel list's in each direction, for example
     * (true, false) here against (false, true) there for left-to-right.
     */
    private fun setProgramsRecyclerViewInitialProperties() {
        binding?.rvPrograms?.addItemDecoration(
            DpadLinearSpacingDecoration.create(
                binding?.rvPrograms?.resources?.getDimensionPixelOffset(
                    R.dimen.vertical_item_spacing_programs
                )!!,
                0,
                0
            )
        )
        binding?.rvPrograms?.setExtraLayoutSpaceStrategy(object :
            ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int =
                binding?.rvPrograms?.width!! / 2

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int =
                0
        })

        val alignmentOffset = Common.convertPixeltoDp(35, requireContext())
        binding?.rvPrograms?.setParentAlignment(
            ParentAlignment(
                ParentAlignment.Edge.MIN,
                alignmentOffset,
                .45f,
                true,
                false
            ),
            true
        )
        val interpolator = LinearInterpolator()
        binding?.rvPrograms?.setSmoothScrollBehavior(object :
            DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int =
                RecyclerView.UNDEFINED_DURATION

            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? =
                interpolator
        })
        binding?.rvPrograms?.setHasFixedSize(true)
        if (Common.isSelectedLocaleRTL(contextt))
            binding?.rvPrograms?.setFocusOutSideAllowed(false, true)
        else
            binding?.rvPrograms?.setFocusOutSideAllowed(true, false)
        binding?.rvPrograms?.setFocusOutAllowed(true, false)
    }

    private fun setSeriesRecyclerviewInitialProperties() {
        val interpolator = LinearInterpolator()
        binding?.rvSearchedRecordsSeries?.setSmoothScrollBehavior(object :
            DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int =
                RecyclerView.UNDEFINED_DURATION

            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator =
                interpolator
        })
        binding?.rvSearchedRecordsSeries?.setHasFixedSize(true)
        // setFocusOutAllowed and setFocusOutSideAllowed are passed false, false before any
        // adapter is attached.
        binding?.rvSearchedRecordsSeries?.setFocusOutAllowed(false, false)
        binding?.rvSearchedRecordsSeries?.setFocusOutSideAllowed(false, false)
        binding?.rvSearchedRecordsSeries?.itemAnimator = null
        // Keep the layout manager of the series list once its layout is done
        binding?.rvSearchedRecordsSeries?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                setLayoutManagerSearchedRecords(binding?.rvSearchedRecordsSeries?.layoutManager)
            }
        })
    }

    /**
     * Mirrors the live and movie versions; the label comes from a string template, so 3 hits give
     * the series string followed by " (3)".
     */
    private fun setSeriesSearchResults() {
        if (!interruptSearch) {
            hideAllRecycleviews()
            showRecyclerviewWithAnimation(binding?.rvSearchedRecordsSeries)
            SmartersLog.e("loggg","series setting adapter")
            adapterSearchedRecordsSeries = MasterSearchAdapter(
                requireContext(),
                seriesSearchResults, lifecycleScope, Common.liveStreamDBHandler, "series"
            )
            binding?.rvSearchedRecordsSeries?.adapter = adapterSearchedRecordsSeries
            val seriesCount = seriesSearchResults.size
            binding?.tabbSeries?.text = getString(R.string.series) + " ($seriesCount)"
            binding?.tabbSeries?.visibility = View.VISIBLE
            binding?.containerTabs?.visibility = View.VISIBLE
        }
    }

    /**
     * Only the search orb gets a click handler here. Other devices pass the search field and the
     * orb to the activity's initializeSpeechRecognizer, a call that is skipped when the context is
     * not a DashboardTVActivity, and the empty catch swallows any failure from it.
     */
    private fun setupClickListeners() {
        binding?.searchOrb?.setOnClickListener {
            // The "AFT" prefix test ignores letter case, so a model starting with "aft" also gets
            // the toast.
            val deviceModel: String = Build.MODEL
            // Voice search is not offered on "AFT" models
            if (deviceModel.startsWith("AFT", true)
            ) {
                Toast.makeText(
                    contextt,
                    "Action not supported",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                try {
                    if (requireContext() is DashboardTVActivity) {
                        (requireContext() as DashboardTVActivity).initializeSpeechRecognizer(
                            binding?.etSearch!!,
                            binding?.searchOrb!!
                        )
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Makes the view visible first and then animates alpha from 0 to 1 over 400 ms. Calling it on
     * a list that is already showing restarts the fade from fully transparent.
     */
    private fun showRecyclerviewWithAnimation(view: DpadRecyclerView?) {
        view?.visibility = View.VISIBLE
        val animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
        animator.duration = 400L
        animator.start()
    }

    private fun showShimmer() {
        binding?.shimmerLayout?.visibility = View.VISIBLE
        binding?.shimmerLayout?.startShimmer()
    }

    /**
     * With true, a full reset: drops the pending debounced search, cancels the running job,
     * empties the field, the four lists and every adapter, and hides the shimmer. With false, as
     * at the start of each search, only the tab state, the description box and the visibility of
     * the containers and lists are reset. The outer catch means a failure part-way leaves the
     * remaining steps undone.
     */
    fun clearMasterSearchResults(clearSearchString: Boolean) {
        try {
            isTabSelectedAlready = ""
            currentlySelectedTab = ""
            if (clearSearchString) {
                try {
                    handlerSearch.removeCallbacksAndMessages(null)
                } catch (e: Exception) {
                }
                cancelJobIfRunningAlready()
                // For a non-empty field this fires the watcher's onTextChanged with empty text,
                // whose branch calls this method again with true.
                binding?.etSearch?.text?.clear()
                seriesSearchResults.clear()
                movieSearchResults.clear()
                liveSearchResults.clear()
                epgProgramsSearchResults.clear()
                adapterSearchedRecordsLive?.clearDataSet()
                adapterSearchedRecordsMovies?.clearDataSet()
                adapterSearchedRecordsSeries?.clearDataSet()
                adapterLeftSideChannelsSearch?.clearDataSet()
                adapterRightSideProgramsSearch?.clearDataSet()
                hideShimmer()
            }
            clearAllTabsFocus()
            clearDescriptionBoxValues()
            binding?.containerTabs?.visibility = View.GONE
            binding?.containerPrograms?.visibility = View.GONE
            binding?.containerNoContent?.visibility = View.GONE
            binding?.rvSearchedRecordsLive?.visibility = View.GONE
            binding?.rvSearchedRecordsMovies?.visibility = View.GONE
            binding?.rvSearchedRecordsSeries?.visibility = View.GONE
        } catch (e: Exception) {
        }

    }

    /**
     * Fills the right-hand programs list with the EPG hits whose liveStreamID contains channelId
     * and shows the first of them in the description box. The test is a substring match, so
     * channelId "12" also selects IDs "112" and "120", and a null channelId becomes "", which
     * every ID contains.
     */
    fun fetchChannelPrograms(channelId: String?, isCategoryAdult: String) {
        if (!interruptSearch) {
            val filteredListTemp = ArrayList<XMLTVProgrammePojo>()
            if (epgProgramsSearchResults.isNotEmpty()) {
                // Only non-M3U app types are filtered; for M3U filteredListTemp stays empty, so
                // the programs list and the description box keep what they showed before.
                if (Common.getCurrentAPPType(contextt!!) != AppConst.TYPE_M3U) {
                    for (program in epgProgramsSearchResults) {
                        if (program.liveStreamID.contains(
                                channelId ?: ""
                            )
                        ) {
                            filteredListTemp.add(program)
                        }
                    }
                }
                if (filteredListTemp.isNotEmpty()) {
                    binding?.rvPrograms?.visibility = View.VISIBLE
                    // The time pattern comes from the login preferences, falling back to
                    // AppConst.defaultTimeFormat; the same pattern and formatter go to the
                    // adapter, so the rows and the description box format times alike.
                    val timeFormat = loginSharedPreferences?.getString(
                        AppConst.LOGIN_PREF_TIME_FORMAT,
                        AppConst.defaultTimeFormat
                    )
                    val timeFormat24Hrs: String =
                        timeFormat ?: AppConst.defaultTimeFormat
                    val simpleDateFormat =
                        SimpleDateFormat(timeFormat24Hrs, Locale.US)
                    adapterRightSideProgramsSearch = RightSideProgramsSearch(
                        contextt!!,
                        filteredListTemp,
                        timeFormat24Hrs,
                        simpleDateFormat,
                        isCategoryAdult,
                        lifecycleScope
                    )
                    binding?.rvPrograms?.adapter = adapterRightSideProgramsSearch
                    showRecyclerviewWithAnimation(binding?.rvPrograms)

                    val firstProgram = filteredListTemp[0]
                    // Trims every character up to and including the space (whitespace and control
                    // characters) from both ends and turns apostrophes into spaces, so " Today's
                    // News " becomes "Today s News".
                    val programTitle =
                        (firstProgram.title ?: "").trim { it <= ' ' }.replace("'", " ")
                    val description = firstProgram.desc ?: ""

                    val startTime = firstProgram.start ?: ""
                    val stopTime: String = firstProgram.stop ?: ""

                    // Parse start and stop time
                    var startTimeFormatted = ""
                    var stopTimeFormatted = ""
                    // Start and stop strings become epoch milliseconds through
                    // Common.epgTimeConverter; everything below formats these values.
                    val startMillis: Long =
                        Common.epgTimeConverter(startTime, context)
                    val stopMillis: Long =
                        Common.epgTimeConverter(stopTime, context)
                    var timePercentage = 0

                    // Program on air: pass the elapsed percentage
                    if (Common.isEventVisible(startMillis, stopMillis, context)) {
                        // The result is turned into the elapsed share: a value of 30 gives a bar
                        // at 70. When the call yields 0, or 100, which then becomes 0, no times
                        // are formatted and the bar stays hidden.
                        timePercentage = Common.getPercentageLeft(
                            startMillis,
                            stopMillis,
                            context
                        )
                        if (timePercentage != 0) {
                            timePercentage = 100 - timePercentage
                            if (timePercentage != 0) {
                                startTimeFormatted =
                                    simpleDateFormat.format(startMillis) ?: ""
                                stopTimeFormatted =
                                    " - " + simpleDateFormat.format(stopMillis)
                            }
                        }
                    } else {
                        // For a program that is not on air only the day of month is compared. When
                        // the program's "dd" equals today's, the box shows just the times, such as
                        // "20:00" and " - 21:00"; otherwise the start time is preceded by the "EEE
                        // MMM dd" pattern and ", ".
                        val currentDay: String =
                            SimpleDateFormat("dd", Locale.US).format(Date())
                        val programDay: String =
                            SimpleDateFormat("dd", Locale.US).format(startMillis)
                        val dateCustomFormat: String = SimpleDateFormat("EEE MMM dd", Locale.US)
                            .format(startMillis)
                        if (currentDay == programDay) {
                            startTimeFormatted =
                                simpleDateFormat.format(startMillis) ?: ""
                            stopTimeFormatted =
                                " - " + simpleDateFormat.format(stopMillis)
                        } else {
                            startTimeFormatted =
                                dateCustomFormat + ", " + simpleDateFormat.format(
                                    startMillis
                                )
                            stopTimeFormatted = " - " + simpleDateFormat.format(stopMillis)
                        }
                    }
                    loadDescriptionInSideBox(
                        programTitle,
                        description,
                        startTimeFormatted,
                        stopTimeFormatted,
                        timePercentage
                    )
                }
            }
        }
    }

    /***********
     * this fun is to load details related to recent watches
     ******************/
    fun loadDescriptionInSideBox(
        name: String,
        desc: String,
        startTimeString: String,
        stopTimeString: String,
        progress: Int
    ) {

        // Each text field is written and made visible only when its value is non-empty; an empty
        // value leaves the previous text and visibility in place.
        if(name.isNotEmpty()) {
            binding?.tvProgramNameRightSide?.visibility = View.VISIBLE
            binding?.tvProgramNameRightSide?.text = name
        }

        if(startTimeString.isNotEmpty()){
            binding?.tvProgramStartDateRight?.visibility = View.VISIBLE
            binding?.tvProgramStartDateRight?.text = startTimeString
        }

        if(stopTimeString.isNotEmpty()){
            binding?.tvProgramStopDateRight?.visibility = View.VISIBLE
            binding?.tvProgramStopDateRight?.text = stopTimeString
        }

        if(desc.isNotEmpty()){
            binding?.tvDescription?.visibility = View.VISIBLE
            binding?.tvDescription?.text = desc
        }

        // Progress 0 hides the bar and resets it, so a program without an elapsed share never
        // shows a bar left over from the previous one.
        if(progress !=0){
            binding?.pbRecentWatch?.progress = progress
            binding?.pbRecentWatch?.visibility = View.VISIBLE
        } else {
            binding?.pbRecentWatch?.progress = 0
            binding?.pbRecentWatch?.visibility = View.GONE
        }
    }

    /**
     * Keeps the attaching context for the code that needs one without a view; the
     * DashboardTVActivity checks and casts later in the class are made against this value.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            contextt=context
        }catch (ignored:Exception){}
    }


    /**
     * Builds the view and wires it in a fixed order: the context fallback comes first because the
     * right-to-left check, the preferences and the app type all read contextt. The list setup,
     * focus listeners, text watcher and click listener are attached before the root is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding= FragmentMasterSearchBinding.inflate(inflater, container, false)

        try {
            // Fills contextt from the fragment's current context only if it is still null at this
            // point.
            if (contextt ==null){
                context?.let {
                    contextt = it
                }
            }
        }catch (ignored:Exception){}
        // clone snapshots layout2's constraints as inflated, before any ConstraintSet is applied,
        // and screenNo1_dpadUP reapplies that snapshot to bring the header layout back. load reads
        // the results constraints from R.layout.fragment_master_search_2.
        constraintSetHeadertitles.clone(binding?.layout2)
        constraintSetSearchedResults.load(
            activity,
            R.layout.fragment_master_search_2
        )

        fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in)

        // Focus wiring mirrors by locale. In right-to-left the field's left neighbour is itself;
        // in left-to-right the field's left neighbour is the orb, while the field's right and the
        // orb's left point back to the views themselves, so DPAD cannot leave that row sideways.
        if(Common.isSelectedLocaleRTL(contextt)){
            binding?.etSearch?.nextFocusLeftId = binding?.etSearch?.id!!

        }else{
            binding?.etSearch?.nextFocusLeftId = binding?.searchOrb?.id!!
            binding?.etSearch?.nextFocusRightId = binding?.etSearch?.id!!
            binding?.searchOrb?.nextFocusLeftId = binding?.searchOrb?.id!!
        }

        // Read later by fetchChannelPrograms for the time format; when contextt is null this stays
        // null and the time format falls back to the default.
        loginSharedPreferences = contextt?.getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE
        )
        currentAppType = Common.getCurrentAPPType(contextt!!) ?: AppConst.TYPE_API


        // DPAD-up from the orb goes to the activity's tab_search header view.
        binding?.searchOrb?.nextFocusUpId = R.id.tab_search


        // Each list gets its DPAD behaviour once here; later searches only replace adapters, so
        // this setup carries over between queries.
        setLiveRecyclerviewInitialProperties()
        setMoviesRecyclerviewInitialProperties()
        setSeriesRecyclerviewInitialProperties()
        setProgramChannelsRecyclerviewInitialProperties()
        setProgramsRecyclerViewInitialProperties()

        // One listener instance serves the orb, the field and all four tabs, branching on view.id.
        val onAccountFocusChangeListener = OnFocusChangeAccountListener()
        binding?.searchOrb?.onFocusChangeListener = onAccountFocusChangeListener
        binding?.etSearch?.onFocusChangeListener = onAccountFocusChangeListener
        binding?.tabbLive?.onFocusChangeListener = onAccountFocusChangeListener
        binding?.tabbMovies?.onFocusChangeListener = onAccountFocusChangeListener
        binding?.tabbSeries?.onFocusChangeListener = onAccountFocusChangeListener
        binding?.tabbPrograms?.onFocusChangeListener = onAccountFocusChangeListener


        binding?.etSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                try {
                    // Reset on every change, so navigation after a new query starts from the first
                    // visible tab rather than the tab chosen for the previous query.
                    currentlySelectedTab = ""
                    // Example: typing "a" and then "b" 200 ms later removes the pending "a"
                    // callback before the "ab" one is posted, so one query for "ab" runs 500 ms
                    // after the last keystroke. Each keystroke also cancels the search already
                    // running and shows the shimmer over hidden lists.
                    if (p0?.length!! > 0) {
                        try {
                            showShimmer()
                            hideAllRecycleviews()
                            binding?.containerTabs?.visibility = View.GONE
                            cancelJobIfRunningAlready()
                            handlerSearch.removeCallbacksAndMessages(null)
                        }catch (ignored: Exception){ }
                        // debounce: search only after typing pauses for 500 ms
                        handlerSearch.postDelayed( { getSearchRecordsFromDB(p0.toString()) }, 500)
                    } else {
                        // Marks the running search interrupted before the full reset, so stages
                        // still in flight skip their view updates.
                        interruptSearch = true
                        clearMasterSearchResults(true)
                    }
                } catch (ignored: Exception){ }
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        setupClickListeners()
        return binding?.root
    }

    // Returns true when the key event has been consumed by the search screen.
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Left and right move focus between the search field and the orb, along the tab row in the
        // order live, movies, series, programs while skipping hidden tabs, and between the two
        // program lists; right-to-left locales mirror the two directions. Up and down step
        // screenNumber. A press that comes too soon after the previous handled one is consumed
        // without effect.
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                try {
                    // Example: with DPADLastPressTimeVOD at 5000, a left press at 5100 is consumed
                    // and ignored, and one at 5160 is handled and moves the stamp to 5160. A
                    // swallowed press leaves the stamp where it was.
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()
                    if (Common.isSelectedLocaleRTL(contextt)) {
                        if (activity?.currentFocus?.id == R.id.et_search && binding?.etSearch?.text.isNullOrEmpty()) return true
                        if (activity?.currentFocus?.id == R.id.search_orb) {
                            binding?.etSearch?.requestFocus()
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tabb_programs) return true

                        if (activity?.currentFocus?.id == R.id.tabb_series) {
                            if (binding?.tabbPrograms?.visibility == View.VISIBLE) binding?.tabbPrograms?.requestFocus()
                            return true
                        }

                        if (activity?.currentFocus?.id == R.id.tabb_movies) {
                            // requestFocus returns a Boolean, so the ?: return true only fires
                            // when binding or the tab is null; either way the branch ends by
                            // returning true and consuming the press.
                            if (binding?.tabbSeries?.visibility == View.VISIBLE) binding?.tabbSeries?.requestFocus() ?: return true
                            else if (binding?.tabbPrograms?.visibility == View.VISIBLE) binding?.tabbPrograms?.requestFocus() ?: return true
                            return true
                        }

                        if (activity?.currentFocus?.id == R.id.tabb_live) {
                            if (binding?.tabbMovies?.visibility == View.VISIBLE) binding?.tabbMovies?.requestFocus() ?: return true
                            else if (binding?.tabbSeries?.visibility == View.VISIBLE) binding?.tabbSeries?.requestFocus() ?: return true
                            else if (binding?.tabbPrograms?.visibility == View.VISIBLE) binding?.tabbPrograms?.requestFocus() ?: return true
                            return true
                        }

                        // From a channel row (rl_outer_channel) the press moves into the programs
                        // list when it has rows; the press is consumed either way, so default
                        // focus search never runs from there.
                        if (activity?.currentFocus?.id == R.id.rl_outer_channel) {
                            if ((binding?.rvPrograms?.adapter?.itemCount ?: 0) > 0) {
                                binding?.rvPrograms?.requestFocus()
                            }
                            return true
                        }

                        // Returning false hands the press back for default focus handling.
                        return false
                    } else {
                        // In left-to-right the left edge is closed for the header tab, the orb and
                        // the Live tab: the press is consumed and focus stays where it is.
                        if (activity?.currentFocus?.id == R.id.tab_search) return true
                        if (activity?.currentFocus?.id == R.id.search_orb) return true
                        if (activity?.currentFocus?.id == R.id.tabb_live) return true

                        if (activity?.currentFocus?.id == R.id.tabb_movies) {
                            if (binding?.tabbLive?.visibility == View.VISIBLE) binding?.tabbLive?.requestFocus()
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tabb_series) {
                            if (binding?.tabbMovies?.visibility == View.VISIBLE) binding?.tabbMovies?.requestFocus() ?: return true
                            else if (binding?.tabbLive?.visibility == View.VISIBLE) binding?.tabbLive?.requestFocus() ?: return true
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tabb_programs) {
                            if (binding?.tabbSeries?.visibility == View.VISIBLE) binding?.tabbSeries?.requestFocus() ?: return true
                            else if (binding?.tabbMovies?.visibility == View.VISIBLE) binding?.tabbMovies?.requestFocus() ?: return true
                            else if (binding?.tabbLive?.visibility == View.VISIBLE) binding?.tabbLive?.requestFocus() ?: return true
                            return true
                        }

                        // From the program row container (cl_container_program) focus goes back to
                        // the channel list when it has rows, and the press is consumed in both
                        // cases.
                        if (activity?.currentFocus?.id == R.id.cl_container_program) {
                            if ((binding?.rvProgramChannel?.adapter?.itemCount ?: 0) > 0) {
                                binding?.rvProgramChannel?.requestFocus()
                            }
                            return true
                        }

                        return false
                    }
                } catch (ex: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                try {
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()
                    // Right in right-to-left follows the same table as left in left-to-right,
                    // except that the search field moves focus to the orb.
                    if (Common.isSelectedLocaleRTL(contextt)) {
                        if (activity?.currentFocus?.id == R.id.et_search) {
                            binding?.searchOrb?.requestFocus()
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tab_search) return true
                        if (activity?.currentFocus?.id == R.id.search_orb) return true
                        if (activity?.currentFocus?.id == R.id.tabb_live) return true

                        if (activity?.currentFocus?.id == R.id.tabb_movies) {
                            if (binding?.tabbLive?.visibility == View.VISIBLE) binding?.tabbLive?.requestFocus()
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tabb_series) {
                            if (binding?.tabbMovies?.visibility == View.VISIBLE) binding?.tabbMovies?.requestFocus() ?: return true
                            else if (binding?.tabbLive?.visibility == View.VISIBLE) binding?.tabbLive?.requestFocus() ?: return true
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tabb_programs) {
                            if (binding?.tabbSeries?.visibility == View.VISIBLE) binding?.tabbSeries?.requestFocus() ?: return true
                            else if (binding?.tabbMovies?.visibility == View.VISIBLE) binding?.tabbMovies?.requestFocus() ?: return true
                            else if (binding?.tabbLive?.visibility == View.VISIBLE) binding?.tabbLive?.requestFocus() ?: return true
                            return true
                        }

                        if (activity?.currentFocus?.id == R.id.cl_container_program) {
                            if ((binding?.rvProgramChannel?.adapter?.itemCount ?: 0) > 0) {
                                binding?.rvProgramChannel?.requestFocus()
                            }
                            return true
                        }

                        return false
                    } else {

                        if (activity?.currentFocus?.id == R.id.et_search) return true
                        if (activity?.currentFocus?.id == R.id.search_orb) {
                            binding?.etSearch?.requestFocus()
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tabb_programs) return true
                        if (activity?.currentFocus?.id == R.id.tabb_series) {
                            if (binding?.tabbPrograms?.visibility == View.VISIBLE) binding?.tabbPrograms?.requestFocus()
                            return true
                        }

                        if (activity?.currentFocus?.id == R.id.tabb_movies) {
                            if (binding?.tabbSeries?.visibility == View.VISIBLE) binding?.tabbSeries?.requestFocus() ?: return true
                            else if (binding?.tabbPrograms?.visibility == View.VISIBLE) binding?.tabbPrograms?.requestFocus() ?: return true
                            return true
                        }
                        if (activity?.currentFocus?.id == R.id.tabb_live) {
                            if (binding?.tabbMovies?.visibility == View.VISIBLE) binding?.tabbMovies?.requestFocus() ?: return true
                            else if (binding?.tabbSeries?.visibility == View.VISIBLE) binding?.tabbSeries?.requestFocus() ?: return true
                            else if (binding?.tabbPrograms?.visibility == View.VISIBLE) binding?.tabbPrograms?.requestFocus() ?: return true
                            return true
                        }

                        if (activity?.currentFocus?.id == R.id.rl_outer_channel) {
                            if ((binding?.rvPrograms?.adapter?.itemCount ?: 0) > 0) {
                                binding?.rvPrograms?.requestFocus()
                            }
                            return true
                        }

                        return false
                    }
                } catch (ex: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                try {
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()
                    // Up at stage 1 returns to the header and at stage 2 restores the header
                    // layout. At stage 3 the press is taken only near the top of a list:
                    // AppConst.CURRENT_ITEM_INDEX must be 0 on the programs tab or below 6 on the
                    // others, so index 4 on movies goes back to the tabs while index 7 returns
                    // false and lets the list handle the press.
                    if (screenNumber == 1) {
                        screenNo0_dpadUP()
                        return true
                    } else if (screenNumber == 2) {
                        screenNo1_dpadUP()
                        return true
                    } else if (screenNumber == 3) {
                        if (AppConst.CURRENT_ITEM_INDEX == 0 && currentlySelectedTab == "programs") {
                            screenNo2_dpadUP(true)
                            return true
                        } else if (AppConst.CURRENT_ITEM_INDEX < 6 && currentlySelectedTab != "programs") {
                            screenNo2_dpadUP(true)
                            return true
                        }
                    }
                    return false
                } catch (ex: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                try {
                    if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                        return true
                    }
                    DPADLastPressTimeVOD = System.currentTimeMillis()
                    // From the header stage, down paints the search header tab as active and moves
                    // focus into the search field; the stage is raised even when the context is
                    // not a DashboardTVActivity.
                    if (screenNumber == 0) {
                        screenNumber += 1
                        if (contextt is DashboardTVActivity) {
                            (contextt as DashboardTVActivity).binding?.tabSearch?.setBackgroundResource(
                                R.drawable.shape_header_titles_active
                            )

                            binding?.etSearch?.requestFocus()
                        }

                        return true
                    }

                    if (screenNumber == 1) {
                        try {
                            // Stage 1 advances only when the tabs row is showing, meaning a search
                            // produced at least one category; otherwise the press is consumed and
                            // the stage stays 1.
                            if (binding == null) return true
                            if (
                                binding?.containerTabs?.visibility != View.VISIBLE
                            ) return true
                            // Raised before the layout switch; the catch below puts it back to 1
                            // when any step of the switch throws, so the next down press tries
                            // again.
                            screenNumber += 1
                            Common.animationCompleteCallback(binding?.layout2)
                            // This applies the results constraints loaded from fragment_master_search_2
                            // to layout2, after the animation callback has been set on it.
                            constraintSetSearchedResults.applyTo(binding?.layout2)
                            (contextt as DashboardTVActivity).binding?.containerHeader?.visibility =
                                View.GONE
                            (contextt as DashboardTVActivity).binding?.ivLogo?.visibility =
                                View.GONE
                            (contextt as DashboardTVActivity).binding?.cvProfile?.visibility = View.GONE
                        } catch (e: Exception) {
                            screenNumber = 1
                            return true
                        }


                        try {
                            // Focus goes to the tab focused last. After a fresh query
                            // currentlySelectedTab is "", so the first visible tab in the order
                            // live, movies, series, programs gets focus, and the focus listener
                            // then sets currentlySelectedTab from it.
                            if (currentlySelectedTab == "live") {
                                binding?.tabbLive?.requestFocus()
                            } else if (currentlySelectedTab == "movies") {
                                binding?.tabbMovies?.requestFocus()
                            } else if (currentlySelectedTab == "series") {
                                binding?.tabbSeries?.requestFocus()
                            } else if (currentlySelectedTab == "programs") {
                                binding?.tabbPrograms?.requestFocus()

                            } else if (binding?.containerTabs?.visibility == View.VISIBLE && binding?.tabbLive?.visibility == View.VISIBLE) {
                                binding?.tabbLive?.requestFocus()
                            } else if (binding?.containerTabs?.visibility == View.VISIBLE && binding?.tabbMovies?.visibility == View.VISIBLE) {
                                binding?.tabbMovies?.requestFocus()

                            } else if (binding?.containerTabs?.visibility == View.VISIBLE && binding?.tabbSeries?.visibility == View.VISIBLE) {
                                binding?.tabbSeries?.requestFocus()

                            } else if (binding?.containerTabs?.visibility == View.VISIBLE && binding?.tabbPrograms?.visibility == View.VISIBLE) {
                                binding?.tabbPrograms?.requestFocus()

                            }
                            // Fades the palette view in over 1000 ms; focusing the search field
                            // later fades it out again and drops its background.
                            val paletteFadeIn =
                                ObjectAnimator.ofFloat(
                                    binding?.posterBGColorPalleteView,
                                    "alpha",
                                    0f,
                                    1f
                                )
                            paletteFadeIn.duration = 1000
                            paletteFadeIn.start()
                        } catch (e: Exception) {
                        }
                        return true
                    }


                    // On the tabs stage the first down press on a tab marks it with the selected
                    // shape. For every tab but programs the code then sets stage 3 and returns
                    // false, so default DPAD handling moves focus into the visible list. For
                    // programs it moves focus itself to the first program row, or else the first
                    // channel row, and consumes the press.
                    if (screenNumber == 2) {
                        if (isTabSelectedAlready == "") {
                            if ((contextt as DashboardTVActivity).currentFocus?.id == R.id.tabb_live) {
                                isTabSelectedAlready = "true"
                                binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
                            } else if ((contextt as DashboardTVActivity).currentFocus?.id == R.id.tabb_movies) {
                                isTabSelectedAlready = "true"
                                binding?.tabbMovies?.setBackgroundResource(
                                    R.drawable.shape_master_search_tab_selected
                                )
                            } else if ((contextt as DashboardTVActivity).currentFocus?.id == R.id.tabb_series) {
                                isTabSelectedAlready = "true"
                                binding?.tabbSeries?.setBackgroundResource(
                                    R.drawable.shape_master_search_tab_selected
                                )
                            } else if ((contextt as DashboardTVActivity).currentFocus?.id == R.id.tabb_programs) {
                                isTabSelectedAlready = "true"
                                binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)


                                // When getChildAt(0) returns null the focus request is skipped,
                                // yet the stage still becomes 3 and the press is consumed.
                                try {
                                    // Move focus into the first program result, falling back to the program channels
                                    if (binding?.rvPrograms?.adapter?.itemCount != null && binding?.rvPrograms?.adapter?.itemCount!! > 0
                                    ) {
                                        binding?.rvPrograms?.getChildAt(0)?.requestFocus()
                                        screenNumber = 3
                                        return true
                                    }
                                    if (binding?.rvProgramChannel?.adapter?.itemCount != null && binding?.rvProgramChannel?.adapter?.itemCount!! > 0
                                    ) {
                                        binding?.rvProgramChannel?.getChildAt(0)?.requestFocus()
                                    }
                                    screenNumber = 3
                                    return true
                                } catch (e: Exception) {
                                }

                            }
                        }
                        // Reached for the other tabs, for later presses once isTabSelectedAlready
                        // is "true", when focus is on none of the tabs, and when the programs
                        // branch throws.
                        screenNumber = 3
                        return false
                    }
                    return false
                } catch (ex: Exception) {
                    return false
                }
            }

            KeyEvent.KEYCODE_BACK -> {
                // Passes the key to the activity's backPressed and consumes it. When contextt is
                // not a DashboardTVActivity the as? cast yields null, apply is skipped, and the
                // key is still consumed.
                try {
                    (contextt as? DashboardTVActivity)?.apply {
                        this.backPressed()
                    }
                    return true
                } catch (ex: Exception) {
                    return false
                }
            }
        }

        // Keys other than the four DPAD directions and back are not consumed.
        return false
    }

    /**
     * Optionally replays the fade-in on layout2 and then blocks or unblocks focus on it according
     * to AppConst.blockMasterSearchFocusFirstTime; super.onResume runs after this setup.
     */
    override fun onResume() {

        Common.logFirebaseAnalytics("Master Search Screen", "MasterSearchFragment")

        try {
            if (AppConst.shouldAnimateFragmentOnResume) {
                binding?.layout2?.startAnimation(fadeIn)
            }

            if (AppConst.blockMasterSearchFocusFirstTime) {
                Common.blockFocus(binding?.layout2)
            } else {
                Common.unBlockFocus(binding?.layout2)
            }
        } catch (e: Exception) {
        }
        super.onResume()
    }


    /**
     * true stops the next tab focus from fading its list in, and false re-enables the fade; the
     * four flags always change together.
     */
    override fun pauseRecyclerviewAnimation(pause: Boolean) {
        shouldAnimateLiveRecyclerview = !pause
        shouldAnimateMoviesRecyclerview = !pause
        shouldAnimateSeriesRecyclerview = !pause
        shouldAnimateProgramsRecyclerview = !pause

    }

    /**
     * Moves from stage 1 to 0: restores the header tab's normal selector and returns focus to it.
     * The decrement comes before the cast, so a failed cast still leaves the stage lowered.
     */
    public fun screenNo0_dpadUP() {

        try {
            screenNumber--
            (contextt as DashboardTVActivity).binding?.tabSearch?.setBackgroundResource(R.drawable.selector_header_titles)
            (contextt as DashboardTVActivity).binding?.tabSearch?.requestFocus()
        } catch (e: Exception) {

        }
    }

    /**
     * Moves from stage 2 to 1: restores the constraints snapshotted in onCreateView, re-shows only
     * the current tab's results with that tab painted as selected, brings back the activity
     * header, logo and profile, and returns focus to the search field.
     */
    public fun screenNo1_dpadUP() {

        try {

            screenNumber--
            Common.animationCompleteCallback(binding?.layout2)
            constraintSetHeadertitles.applyTo(binding?.layout2)


            if (currentlySelectedTab == "live") {

                binding?.rvSearchedRecordsLive?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)

            } else if (currentlySelectedTab == "movies") {

                binding?.rvSearchedRecordsMovies?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)

            } else if (currentlySelectedTab == "series") {

                binding?.rvSearchedRecordsSeries?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)

            } else if (currentlySelectedTab == "programs") {

                binding?.containerPrograms?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_selected)
            }

            // containerTabs is shown again only when at least one category tab is visible, so
            // after an empty query the row stays hidden.
            if (((binding?.tabbLive?.visibility == View.VISIBLE)
                            || (binding?.tabbMovies?.visibility == View.VISIBLE)
                            || (binding?.tabbSeries?.visibility == View.VISIBLE)
                            || (binding?.tabbPrograms?.visibility == View.VISIBLE))
            ) {
                binding?.containerTabs?.visibility = View.VISIBLE
            }


            (contextt as DashboardTVActivity).binding?.containerHeader?.visibility = View.VISIBLE
            (contextt as DashboardTVActivity).binding?.ivLogo?.visibility = View.VISIBLE
            (contextt as DashboardTVActivity).binding?.cvProfile?.visibility = View.VISIBLE

            // The three header views were made visible just above, so the fade runs from fully
            // transparent, with all three sharing the 1000 ms duration.
            val set1 = AnimatorSet()
            set1.playTogether(
                    ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.containerHeader, "alpha", 0.0f, 1.0f),
                    ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.ivLogo, "alpha", 0.0f, 1.0f),
                    ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvProfile, "alpha", 0.0f, 1.0f)
            )
            set1.duration = 1000
            set1.start()


            binding?.etSearch?.requestFocus()


        } catch (e: Exception) {

        }

    }

    // Goes back up from the results to the selected tab, showing only that tab's results.
    fun screenNo2_dpadUP(isToBeFocused: kotlin.Boolean) {
        // Acts only when isToBeFocused is true, which is what onKeyDown passes. The visible list
        // is reset to its first position before focus returns to the tab, so the next down press
        // enters the list at the top.
        if (isToBeFocused) {
            screenNumber--
            if (currentlySelectedTab == "live") {
                binding?.rvSearchedRecordsLive?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsLive?.setSelectedPosition(0)
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbLive?.requestFocus()
            } else if (currentlySelectedTab == "movies") {
                binding?.rvSearchedRecordsMovies?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsMovies?.setSelectedPosition(0)
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbMovies?.requestFocus()
            } else if (currentlySelectedTab == "series") {
                binding?.rvSearchedRecordsSeries?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsSeries?.setSelectedPosition(0)
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbSeries?.requestFocus()
            } else if (currentlySelectedTab == "programs") {
                binding?.containerPrograms?.visibility = View.VISIBLE
                binding?.rvProgramChannel?.setSelectedPosition(0)
                binding?.rvPrograms?.setSelectedPosition(0)
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.tabbPrograms?.requestFocus()
            }
        }
    }
    /**
     * Drives visuals and tab state from focus. The orb grows to 1.2 times its size over 300 ms
     * when focused and returns to 1.0 when it loses focus. Focusing the search field pauses list
     * fades and, if the palette view is fully opaque, fades it out over 1000 ms. Focusing a tab
     * runs its tab handler and turns its text white, and leaving a tab clears isSelected and
     * applies the theme colour.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            if (hasFocus) {
                if (view.id == R.id.search_orb) {
                    performScaleXAnimation(1.2f, view)
                    performScaleYAnimation(1.2f, view)
                } else if (view.id == R.id.et_search) {
                    isTabSelectedAlready = ""
                    pauseRecyclerviewAnimation(true)
                    // Only an alpha of exactly 1.0 starts the fade-out, so focusing the field
                    // again during or after a fade does not start another one.
                    if (binding != null && binding!!.posterBGColorPalleteView != null && binding!!.posterBGColorPalleteView
                            .getAlpha() == 1.0f
                    ) {
                        val fadeout = ObjectAnimator.ofFloat(
                            binding!!.posterBGColorPalleteView,
                            "alpha", 1f, 0.0f
                        )
                        fadeout.addListener(OnFocusChangeAnimatorListener())
                        fadeout.setDuration(1000)
                        fadeout.start()
                    }
                } else if (view.id == R.id.tabb_live) {
                    liveTabSelected()
                    if (binding == null) {
                        return
                    }
                    binding!!.tabbLive.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (view.id == R.id.tabb_movies) {
                    movieTabSelected()
                    if (binding == null) {
                        return
                    }
                    binding!!.tabbMovies.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (view.id == R.id.tabb_series) {
                    seriesTabSelected()
                    if (binding == null) {
                        return
                    }
                    binding!!.tabbSeries.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (view.id == R.id.tabb_programs) {
                    programsTabSelected()
                    if (binding == null) {
                        return
                    }
                    binding!!.tabbPrograms.setTextColor(
                        ResourcesCompat.getColor(
                            resources,
                            R.color.white,
                            null
                        )
                    )
                }
            } else {
                // The unfocused colour comes from the current theme's attribute
                // R.attr.blackAndWhiteText. It is computed once for every view losing
                // focus, including the orb, which does not use it.
                val color = Common.getColorAccordingToTheme(contextt, R.attr.blackAndWhiteText)
                if (view.id == R.id.search_orb) {
                    performScaleXAnimation(1.0f, view)
                    performScaleYAnimation(1.0f, view)
                } else if (view.id == R.id.tabb_live) {
                    if (binding != null) binding!!.tabbLive?.setSelected(false)
                    if (binding == null) {
                        return
                    }
                    binding!!.tabbLive.setTextColor(color)
                } else if (view.id == R.id.tabb_movies) {
                    if (binding != null) binding!!.tabbMovies?.setSelected(false)
                    if (binding == null) {
                        return
                    }
                    binding!!.tabbMovies.setTextColor(color)
                } else if (view.id == R.id.tabb_series) {
                    if (binding != null) binding!!.tabbSeries?.setSelected(false)
                    if (binding == null) {
                        return
                    }
                    binding!!.tabbSeries.setTextColor(color)
                } else if (view.id == R.id.tabb_programs) {
                    if (binding != null) binding!!.tabbPrograms?.setSelected(false)
                    if (binding == null) {
                        return
                    }
                    binding!!.tabbPrograms.setTextColor(color)
                }
            }
        }

        /**
         * With a single value ObjectAnimator takes the view's current scaleX as the start, so
         * quick focus changes animate from wherever the previous animation left the view; the
         * scaleY version behaves the same way.
         */
        private fun performScaleXAnimation(f: Float, view: View) {
            val ofFloat = ObjectAnimator.ofFloat(
                view, "scaleX",
                *floatArrayOf(f)
            )
            ofFloat.duration = 300
            ofFloat.start()
        }

        private fun performScaleYAnimation(f: Float, view: View) {
            val ofFloat = ObjectAnimator.ofFloat(view, "scaleY", f)
            ofFloat.duration = 300
            ofFloat.start()
        }
    }

    /**
     * Public setters that replace the fragment's references directly. None of them touches the
     * views, so an adapter set this way is not attached to any list; it is only what
     * clearMasterSearchResults will empty.
     */
    fun setAdapterLeftSideChannelsSearch(adapterLeftSideChannelsSearch: LeftSideChannelsSearch?) {
        this.adapterLeftSideChannelsSearch = adapterLeftSideChannelsSearch
    }

    fun setAdapterRightSideProgramsSearch(adapterRightSideProgramsSearch: RightSideProgramsSearch?) {
        this.adapterRightSideProgramsSearch = adapterRightSideProgramsSearch
    }

    fun setAdapterSearchedRecordsLive(adapterSearchedRecordsLive: MasterSearchAdapter?) {
        this.adapterSearchedRecordsLive = adapterSearchedRecordsLive
    }

    fun setAdapterSearchedRecordsMovies(adapterSearchedRecordsMovies: MasterSearchAdapter?) {
        this.adapterSearchedRecordsMovies = adapterSearchedRecordsMovies
    }

    fun setAdapterSearchedRecordsSeries(adapterSearchedRecordsSeries: MasterSearchAdapter?) {
        this.adapterSearchedRecordsSeries = adapterSearchedRecordsSeries
    }

    /**
     * Replacing binding redirects every later view access in the class, including the null checks
     * that end some methods early.
     */
    fun setBinding(binding: FragmentMasterSearchBinding?) {
        this.binding = binding
    }

    fun setFadeIn(fadeIn: Animation?) {
        this.fadeIn = fadeIn
    }

    /**
     * Called by the layout-completed listeners of the live, movies and series lists.
     */
    fun setLayoutManagerSearchedRecords(layoutManagerSearchedRecords: RecyclerView.LayoutManager?) {
        this.layoutManagerSearchedRecords = layoutManagerSearchedRecords
    }

    /**
     * Sets the focus stage directly. onKeyDown treats the value as the current stage, so any value
     * outside 0 to 3 makes both up and down presses return false.
     */
    fun setScreenNumber(screenNumber: Int) {
        this.screenNumber = screenNumber
    }

    // The three stages of getSearchRecordsFromDB: each runs on Dispatchers.IO and fills this
    // fragment's result lists from the logged-in playlist's rows in the local database.
    private fun fetchLiveAndMoviesRecords(searchWord: String) {
        // When Common.liveStreamDBHandler is null the stage returns with its lists still empty,
        // which the caller handles as no results by hiding those tabs.
        val db = Common.liveStreamDBHandler ?: return
        // Live channels and movies come from the same query method, distinguished only by the type
        // strings "live" and "movie".
        liveSearchResults.addAll(db.searchLiveStreamsOrMovies(searchWord, "live"))
        movieSearchResults.addAll(db.searchLiveStreamsOrMovies(searchWord, "movie"))
    }

    private fun fetchSeriesRecords(searchWord: String) {
        val db = Common.liveStreamDBHandler ?: return
        seriesSearchResults.addAll(db.searchSeries(searchWord))
    }

    private fun fetchEpgProgramRecords(searchWord: String) {
        val db = Common.liveStreamDBHandler ?: return
        epgProgramsSearchResults.addAll(db.searchEPGPrograms(searchWord))
    }

    /**
     * Ends the palette fade started when the search field takes focus: the faded view drops its
     * background.
     */
    inner class OnFocusChangeAnimatorListener : AnimatorListenerAdapter() {
        /**
         * Also runs when the fade is cancelled, since AnimatorListenerAdapter's onAnimationEnd
         * follows a cancel, so the palette view loses its background in both cases.
         */
        override fun onAnimationEnd(animation: Animator) {
            super.onAnimationEnd(animation)
            binding?.posterBGColorPalleteView?.background = null
        }
    }
}
