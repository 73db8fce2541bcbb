package com.k4.k4protv.fragment

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.k4.k4protv.R
import com.k4.k4protv.adapter.LeftSideChannelsSearch
import com.k4.k4protv.databinding.FragmentMasterSearchBinding
import com.k4.k4protv.pojo.XMLTVProgrammePojo
import com.k4.k4protv.utils.AppConst
import java.util.ArrayList

class MasterSearchFragment : Fragment() {

    private var binding: FragmentMasterSearchBinding? = null
    private lateinit var currentlySelectedTab: String
    private lateinit var isTabSelectedAlready: String

    private var adapterLeftSideChannelsSearch: LeftSideChannelsSearch? = null


    private var shouldAnimateSeriesRecyclerview = false

    private var interruptSearch = false


    private var contextt: Context? = null


    /**
     * Called when a search finishes. It hides the other tabs' lists, marks the chosen tab with the
     * "selected" shape and fades in its list. Any tabType other than "live", "movies", "series" or
     * "programs" changes nothing.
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

                // The programs tab has two lists, channels and their programmes, so both are
                // shown.
                showRecyclerviewWithAnimation(binding?.rvProgramChannel)
                showRecyclerviewWithAnimation(binding?.rvPrograms)

                binding?.containerTabs?.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Switching to the series tab uses the "focused" shape, unlike the "selected" shape used once
     * a search completes.
     */
    private fun seriesTabSelected() {
        // Both lateinit tab fields are assigned here; reading either before its first assignment
        // throws.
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
        // A missing adapter counts the same as an empty one and shows the "no series" message
        // instead of the list.
        if (adapter == null || adapter.itemCount <= 0) {
            binding?.tvEmptyTitle?.visibility = View.VISIBLE
            binding?.tvEmptyTitle?.text = getString(R.string.no_series_available)
        } else {
            // The list only fades in when the flag is set; otherwise it just becomes visible.
            if (shouldAnimateSeriesRecyclerview) {
                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsSeries)
            } else {
                binding?.rvSearchedRecordsSeries?.visibility = View.VISIBLE
            }
        }

        // Runs on every path, including the empty case.
        pauseRecyclerviewAnimation(false)
    }


    private fun setEPGProgramChannelSearchResults(
        result: ArrayList<XMLTVProgrammePojo>?,
        totalResult: Int
    ) {
        // Results that arrive after the search was interrupted are dropped, so the tabs and lists
        // keep their current state.
        if (interruptSearch) return

        val finalList = ArrayList<XMLTVProgrammePojo>()
        val seenNames = ArrayList<String>()

        try {
            // Keeps only the first programme seen for each channel name, in input order, so the
            // channel list has one row per channel.
            result?.forEach { current ->
                if (!seenNames.contains(current.liveName)) {
                    // A null liveName is stored as "", so contains(null) never matches and every
                    // entry with a null name is kept rather than collapsed into one.
                    seenNames.add(current.liveName ?: "")
                    finalList.add(current)  // Clean & distinct
                }
            }
        } catch (e: Exception) {
        }
        // On a null or empty result, or when the whole loop throws before adding anything, no
        // adapter is set and the Programs tab stays as it was.
        if (finalList.isNotEmpty()) {
            adapterLeftSideChannelsSearch = LeftSideChannelsSearch(
                contextt,
                finalList,
                0,
                lifecycleScope
            )
            binding?.rvProgramChannel?.adapter = adapterLeftSideChannelsSearch
            // The first channel's programmes are loaded straight away, but only when it has a
            // stream ID; otherwise the programme list is left as it was.
            if (!finalList[0].liveStreamID.isNullOrEmpty()) {
                fetchChannelPrograms(
                    finalList[0].liveStreamID ?: "",
                    if (AppConst.adultCategoryIDList.isNotEmpty() &&
                        AppConst.adultCategoryIDList.any { m -> m != null && m.categoryID == finalList[0].liveCategoryId }
                    ) "true" else ""
                )
            }
            // The count is the raw result size, not the distinct channel count: 5 programmes
            // across 2 channels shows "(5)" while only 2 channel rows appear.
            binding?.tabbPrograms?.text = getString(R.string.programs) + " (" + (result?.size ?: 0).toString() + ")"
            binding?.tabbPrograms?.visibility = View.VISIBLE
            binding?.containerTabs?.visibility = View.VISIBLE
            binding?.containerPrograms?.visibility = View.VISIBLE
        }
    }

}
