package com.k4.k4protv.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.facebook.shimmer.ShimmerFrameLayout
import com.k4.k4protv.R
import com.k4.k4protv.adapter.LeftSideChannelsSearch
import com.k4.k4protv.adapter.MasterSearchAdapter
import com.k4.k4protv.adapter.RightSideProgramsSearch
import com.k4.k4protv.databinding.FragmentMasterSearchBinding
import com.k4.k4protv.model.SearchMoviesSeriesModelClass
import com.k4.k4protv.pojo.XMLTVProgrammePojo
import com.k4.k4protv.utils.SmartersLog
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MasterSearchFragment : Fragment() {

    private var liveSearchResults: ArrayList<SearchMoviesSeriesModelClass> = ArrayList<SearchMoviesSeriesModelClass>()
    private var movieSearchResults: ArrayList<SearchMoviesSeriesModelClass> = ArrayList<SearchMoviesSeriesModelClass>()
    private var seriesSearchResults: ArrayList<SearchMoviesSeriesModelClass> = ArrayList<SearchMoviesSeriesModelClass>()
    private var epgProgramsSearchResults: ArrayList<XMLTVProgrammePojo> = ArrayList<XMLTVProgrammePojo>()
    private var binding: FragmentMasterSearchBinding?=null

    private var contextt: Context? = null
    private var loginSharedPreferences: SharedPreferences?=null

    private var job: Job? = null
    private var interruptSearch = false

    private var currentlySelectedTab = ""
    private var isTabSelectedAlready = ""

    private var currentAppType = ""

    private var adapterRightSideProgramsSearch: RightSideProgramsSearch? = null
    private var adapterLeftSideChannelsSearch: LeftSideChannelsSearch? = null
    private var adapterSearchedRecordsLive: MasterSearchAdapter? = null
    private var adapterSearchedRecordsMovies: MasterSearchAdapter? = null
    private var adapterSearchedRecordsSeries: MasterSearchAdapter? = null

    private var layoutManagerSearchedRecords: RecyclerView.LayoutManager? = null

    private val DpadPauseTime = 300
    private var DPADLastPressTimeVOD = 0L
    private val DpadPauseTimeLeftRight = 150

    private var screenNumber = 0
    private var shouldAnimateProgramsRecyclerview = false
    private var shouldAnimateLiveRecyclerview = false
    private var shouldAnimateMoviesRecyclerview = false
    private var shouldAnimateSeriesRecyclerview = false

    private var fadeIn: Animation? = null

    private val constraintSetHeadertitles = ConstraintSet()
    private val constraintSetSearchedResults = ConstraintSet()

    /**
     * Bound to the main looper, so posted work runs on the UI thread and may touch views.
     */
    private var handlerSearch: Handler = Handler(Looper.getMainLooper())

    companion object {
        private const val SPEECH_REQUEST_CODE = 0
    }

    /**
     * Sets interruptSearch before cancelling so the stage checks in the running search skip their
     * remaining fetches and UI updates. If no search has been launched yet, job!! throws, the
     * empty catch swallows it, and the call does nothing.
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
     * Resets every tab to the unfocused background. The selected tab is expected to be restyled
     * after this call.
     */
    private fun clearAllTabsFocus() {
        binding?.tabbLive?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbMovies?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbSeries?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
        binding?.tabbPrograms?.setBackgroundResource(R.drawable.shape_master_search_tab_unfocused)
    }
    /**
     * Empties the detail panel and hides the progress bar, so no text or progress from a previous
     * item stays on screen.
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
     * Runs a staged search in a fixed order: live and movies, then series, then EPG programs. Each
     * stage fetches on Dispatchers.IO and updates views back on Main. A stage with no results
     * hides its tab, so the final tab choice depends on which stages produced anything.
     */
    private fun getSearchRecordsFromDB(searchWord: String) {
        clearMasterSearchResults(false)
        // The job is kept so cancelJobIfRunningAlready can stop this search when a new one starts.
        job = lifecycleScope.launch(Dispatchers.Main) {
            interruptSearch = false
            // The result lists are shared fields filled by the fetch calls. They are cleared
            // before fetching so rows from an earlier search never mix with this one.
            liveSearchResults.clear()
            movieSearchResults.clear()
            seriesSearchResults.clear()
            epgProgramsSearchResults.clear()

            if (interruptSearch) {
                cancelJobIfRunningAlready()
                clearMasterSearchResults(false)
            } else {
                // The fetch runs on IO, and withContext suspends until it returns. This means the
                // lists below are read on Main only after they are filled.
                withContext(Dispatchers.IO){
                    fetchLiveAndMoviesRecords(searchWord)
                }
                //FETCH LIVE CHANNELS
                if (liveSearchResults.isNotEmpty()) {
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
                // Checked between stages so a search interrupted during the live and movies fetch
                // does not go on to fetch series or programs.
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
                    // Same check before the EPG stage, which is the last one run.
                    if (!interruptSearch) {
                        //FETCH EPG PROGRAMS RECORDS
                        withContext(Dispatchers.IO) {
                            fetchEpgProgramRecords(searchWord) }
                        if (epgProgramsSearchResults.isNotEmpty()) {
                            hideShimmer()
                            val event =0
                            setEPGProgramChannelSearchResults(epgProgramsSearchResults,event)
                        } else {
                            SmartersLog.e("loggg", "Empty search programs")
                            binding?.tabbPrograms?.visibility = View.GONE
                        }
                    }
                }
            }
            // Skipped when interrupted, so a cancelled search neither picks a tab nor shows the
            // no-content view.
            if (!interruptSearch) {
                // Tab priority is live, then movies, series and programs. The first tab still
                // visible is selected. If all four are hidden, the tab bar is removed and the
                // no-content container is shown instead.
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
     * Hides every result list, including both program lists, so the caller can then show only the
     * one for the selected tab.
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

}
