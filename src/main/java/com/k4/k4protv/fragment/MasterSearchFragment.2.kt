package com.k4.k4protv.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.k4.k4protv.R
import com.k4.k4protv.databinding.FragmentMasterSearchBinding

// The tab-selection handlers switch the Live, Movies and Programs tabs, update their
// styling and show or hide the matching result lists or the empty-state title.
class MasterSearchFragment : Fragment()  {
    /**
     * The binding is nullable, so every view access goes through safe calls. When it is null, each
     * handler does nothing to the views.
     */
    private var binding: FragmentMasterSearchBinding? = null
    /**
     * Holds one of "live", "movies" or "programs", as set by the tab-selection handlers. It is
     * lateinit, so reading it before any tab has been selected throws.
     */
    private lateinit var currentlySelectedTab: String
    /**
     * Every tab-selection handler resets this to an empty string when a tab is chosen.
     */
    private lateinit var isTabSelectedAlready : String
    /**
     * These flags choose between an animated reveal and a plain visibility change. Each flag
     * applies to its own tab's list.
     */
    private var shouldAnimateLiveRecyclerview = false
    private var shouldAnimateMoviesRecyclerview = false
    private var shouldAnimateProgramsRecyclerview = false

    /**
     * Marks Live as the only selected tab and hides the other result views. It then shows the live
     * list, or the empty title with the no-channel text when the list has no adapter or no items.
     */
    private fun liveTabSelected() {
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
        if (binding?.rvSearchedRecordsLive?.adapter != null && binding?.rvSearchedRecordsLive!!.adapter!!.itemCount.toInt() > 0) {
            // check if the recyclerview should be animated
            if (shouldAnimateLiveRecyclerview) {
                // display recyclerview with animation
                showRecyclerviewWithAnimation(binding?.rvSearchedRecordsLive)
            } else {
                // display recyclerview without animation
                binding?.rvSearchedRecordsLive?.visibility = View.VISIBLE
            }
        } else {
            // The empty title is shared by all tabs, so its text is rewritten for the tab being
            // shown.
            binding?.tvEmptyTitle?.visibility = View.VISIBLE
            binding?.tvEmptyTitle?.text = getString(R.string.no_channel_available)
        }
        // Every handler ends with this call with false, whether results were shown or not.
        pauseRecyclerviewAnimation(false)
    }

    /**
     * Same flow as the Live handler, applied to the movies list with the no-movie text.
     */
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

        if (binding?.rvSearchedRecordsMovies?.adapter != null && binding?.rvSearchedRecordsMovies!!.adapter!!.itemCount.toInt() > 0) {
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
     * Unlike the other tabs, the programs container is made visible before the result check. It
     * stays visible even when the empty title is shown.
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

        // The Programs tab counts as having results only when the channel list has items. The
        // programs list alone is never enough to skip the empty title.
        if (binding?.rvProgramChannel?.adapter != null && binding?.rvProgramChannel!!.adapter!!.itemCount.toInt() > 0) {
            // check if the recyclerviews should be animated
            if (shouldAnimateProgramsRecyclerview) {
                // display recyclerview with animation
                showRecyclerviewWithAnimation(binding?.rvProgramChannel)

                // show programs list too if it has records
                if (binding?.rvPrograms?.adapter != null && binding?.rvPrograms!!.adapter!!.itemCount.toInt() > 0) {
                    // In the animated branch the programs list is shown only when its own adapter
                    // has items. A channel list with no matching programs therefore stays alone.
                    showRecyclerviewWithAnimation(binding?.rvPrograms)
                }
            } else {
                // display recyclerview without animation
                binding?.rvProgramChannel?.visibility = View.VISIBLE
                // Without animation, both lists are made visible together, without checking the
                // programs list's own item count.
                binding?.rvPrograms?.visibility = View.VISIBLE
            }
        } else {
            binding?.tvEmptyTitle?.visibility = View.VISIBLE
            binding?.tvEmptyTitle?.text = getString(R.string.no_program_found)
        }
        pauseRecyclerviewAnimation(false)

    }

}
