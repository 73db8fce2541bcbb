package com.k4.k4protv.fragment

import android.animation.ObjectAnimator
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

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

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class MasterSearchFragment : Fragment() {

    private lateinit var handlerSearch: Handler
    private var contextt: Context? = null

    var binding: FragmentMasterSearchBinding? = null

    private var loginSharedPreferences: SharedPreferences? = null

    private var interruptSearch: Boolean = false
    var adapterSearchedRecordsLive: MasterSearchAdapter? = null
    var adapterSearchedRecordsMovies: MasterSearchAdapter? = null
    var adapterSearchedRecordsSeries: MasterSearchAdapter? = null

    var adapterLeftSideChannelsSearch: LeftSideChannelsSearch? = null
    var adapterRightSideProgramsSearch: RightSideProgramsSearch? = null

    lateinit var liveSearchResults: ArrayList<SearchMoviesSeriesModelClass>
    lateinit var movieSearchResults: ArrayList<SearchMoviesSeriesModelClass>
    lateinit var seriesSearchResults: ArrayList<SearchMoviesSeriesModelClass>
    lateinit var epgProgramsSearchResults: ArrayList<XMLTVProgrammePojo>

    var fadeIn: Animation? = null

    private lateinit var currentlySelectedTab: String
    private lateinit var isTabSelectedAlready: String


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
        // Z and a0 are passed false, false before any adapter is attached.
        binding?.rvSearchedRecordsSeries?.Z(false, false)
        binding?.rvSearchedRecordsSeries?.a0(false, false)
        // With no item animator, swapping in a new adapter shows the results without change
        // animations.
        binding?.rvSearchedRecordsSeries?.itemAnimator = null
        // Keep the layout manager of the series list once its layout is done
        binding?.rvSearchedRecordsSeries?.Q(object : DpadRecyclerView.d_2 {
            override fun onLayoutCompleted(state: RecyclerView.B_2) {
                setLayoutManagerSearchedRecords(binding?.rvSearchedRecordsSeries?.layoutManager)
            }
        })
    }

    private fun setSeriesSearchResults() {
        // Once a search is interrupted, late results are dropped instead of replacing what is on
        // screen.
        if (!interruptSearch) {
            hideAllRecycleviews()
            showRecyclerviewWithAnimation(binding?.rvSearchedRecordsSeries)
            SmartersLog.e("loggg","series setting adapter")
            // A new adapter is built on every call over the shared seriesSearchResults list, which
            // clearMasterSearchResults empties in place.
            adapterSearchedRecordsSeries = MasterSearchAdapter(
                requireContext(),
                seriesSearchResults, lifecycleScope, Common.liveStreamDBHandler, "series"
            )
            binding?.rvSearchedRecordsSeries?.adapter = adapterSearchedRecordsSeries
            val seriesCount = seriesSearchResults.size
            // The tab label carries the result count, e.g. "Series (12)".
            binding?.tabbSeries?.text = getString(R.string.series) + " ($seriesCount)"
            binding?.tabbSeries?.visibility = View.VISIBLE
            binding?.containerTabs?.visibility = View.VISIBLE
        }
    }

    private fun setupClickListeners() {
        binding?.searchOrb?.setOnClickListener {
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
                    // Speech input is started only when the host is DashboardTVActivity; any
                    // failure is swallowed, so the orb then does nothing.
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

    private fun showRecyclerviewWithAnimation(view: DpadRecyclerView?) {
        view?.visibility = View.VISIBLE
        // The view is made visible first and then faded from alpha 0 to 1 over 400 ms.
        val animator = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f)
        animator.duration = 400L
        animator.start()
    }

    private fun showShimmer() {
        binding?.shimmerLayout?.visibility = View.VISIBLE
        binding?.shimmerLayout?.c()
    }

    /**
     * Tab state and visible containers are always reset; the query, result lists, adapters and
     * shimmer are cleared only when clearSearchString is true.
     */
    fun clearMasterSearchResults(clearSearchString: Boolean) {
        try {
            isTabSelectedAlready = ""
            currentlySelectedTab = ""
            if (clearSearchString) {
                try {
                    // handlerSearch is lateinit, so this throws if no search was ever scheduled;
                    // the catch lets the rest of the reset go on.
                    handlerSearch.removeCallbacksAndMessages(null)
                } catch (e: Exception) {
                }
                // Pending callbacks and the running job are stopped before the lists are cleared,
                // so no late result refills them.
                cancelJobIfRunningAlready()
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
     * Fills the right-side program list for channelId and shows details of its first matching
     * program; does nothing while the search is interrupted or no EPG results exist.
     */
    fun fetchChannelPrograms(channelId: String?, isCategoryAdult: String) {
        if (!interruptSearch) {
            val filteredListTemp = ArrayList<XMLTVProgrammePojo>()
            if (epgProgramsSearchResults.isNotEmpty()) {
                // For the M3U app type no program is ever matched, so the list stays empty and
                // nothing below is shown.
                if (Common.getCurrentAPPType(contextt!!) != AppConst.TYPE_M3U) {
                    for (program in epgProgramsSearchResults) {
                        // Substring match, not equality: an id of "12" also matches "112"; a null
                        // channelId becomes "" and matches every program.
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
                    val timeFormat = loginSharedPreferences?.getString(
                        AppConst.LOGIN_PREF_TIME_FORMAT,
                        AppConst.defaultTimeFormat
                    )
                    // Falls back to the default format when the preference is missing or shared
                    // preferences are not set.
                    val timeFormat24Hrs: String =
                        timeFormat ?: AppConst.defaultTimeFormat
                    // Locale.US keeps the formatted times the same whatever the device language.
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

                    // Safe to index: this block only runs when filteredListTemp is non-empty, and
                    // the description box always shows the first matching program.
                    val firstProgram = filteredListTemp[0]
                    // Whitespace and control characters are trimmed from both ends and single
                    // quotes become spaces before the title is shown.
                    val programTitle =
                        (firstProgram.title ?: "").trim { it <= ' ' }.replace("'", " ")
                    val description = firstProgram.desc ?: ""

                    val startTime = firstProgram.start ?: ""
                    val stopTime: String = firstProgram.stop ?: ""

                    // Parse start and stop time
                    var startTimeFormatted = ""
                    var stopTimeFormatted = ""
                    val startMillis: Long =
                        Common.epgTimeConverter(startTime, context)
                    val stopMillis: Long =
                        Common.epgTimeConverter(stopTime, context)
                    var timePercentage = 0

                    // Program on air: pass the elapsed percentage
                    if (Common.isEventVisible(startMillis, stopMillis, context)) {
                        timePercentage = Common.getPercentageLeft(
                            startMillis,
                            stopMillis,
                            context
                        )
                        // getPercentageLeft gives the share still to run, so 100 minus it is the
                        // elapsed share; with 30 left the progress is 70. A result of 0 either way
                        // leaves the times blank.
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
                        // Only the day-of-month is compared, so a program on the same date in
                        // another month also counts as today and gets the short time-only label.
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
                            // Programs on another day get the date in front, e.g. "Mon Jan 05, "
                            // followed by the start time.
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
}
