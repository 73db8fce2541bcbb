package com.k4.k4protv.fragment

import android.content.Context
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.adapter.MasterSearchAdapter
import com.k4.k4protv.databinding.FragmentMasterSearchBinding
import com.k4.k4protv.model.SearchMoviesSeriesModelClass
import com.k4.k4protv.utils.Common
import com.k4.k4protv.utils.SmartersLog
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.spacing.DpadLinearSpacingDecoration

class MasterSearchFragment : Fragment() {
    private var binding: FragmentMasterSearchBinding? = null
    private var interruptSearch: Boolean = false


    internal var movieSearchResults : ArrayList<SearchMoviesSeriesModelClass> = arrayListOf()
    internal var liveSearchResults : ArrayList<SearchMoviesSeriesModelClass>  = arrayListOf()



    private var contextt: Context? = null

    private var adapterSearchedRecordsLive: MasterSearchAdapter? = null
    private var adapterSearchedRecordsMovies: MasterSearchAdapter? = null




    private fun setLiveRecyclerviewInitialProperties() {
        //set recyclerview initial properties
        val interpolator = LinearInterpolator()
        // A linear interpolator with the default duration gives an even, predictable speed when
        // scrolling by remote-control steps.
        binding?.rvSearchedRecordsLive?.setSmoothScrollBehavior(object :
            DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int =
                RecyclerView.UNDEFINED_DURATION

            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? =
                interpolator
        })
        binding?.rvSearchedRecordsLive?.setHasFixedSize(true)
        binding?.rvSearchedRecordsLive?.Z(false, false)
        binding?.rvSearchedRecordsLive?.a0(false, false)
        // With item animations off, replacing the adapter on a new search shows the rows at once,
        // without a fade.
        binding?.rvSearchedRecordsLive?.itemAnimator = null
        binding?.rvSearchedRecordsLive?.Q(object :
            DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                // Each layout pass hands this list's layout manager back to the fragment, so the
                // handling stays tied to the most recent layout rather than one captured at setup.
                setLayoutManagerSearchedRecords(binding?.rvSearchedRecordsLive?.layoutManager)
            }
        })
    }

    private fun setLiveSearchResults() {
        // Once interruptSearch is set, nothing here is shown or rebuilt, so a result that arrives
        // late cannot replace the current view.
        if (!interruptSearch) {
            // Every list is hidden first so that only the live list is visible after this call.
            hideAllRecycleviews()
            val rvSearchedRecordstt = binding?.rvSearchedRecordsLive

            showRecyclerviewWithAnimation(rvSearchedRecordstt)


            SmartersLog.e("loggg", "live setting adapter")


            // A fresh adapter is built on every call over the shared liveSearchResults list.
            // Changes made to that list afterwards are not reported to the adapter.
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



            // The tab label shows the count, for example "(12)" for twelve results; an empty
            // result set still shows the tab with "(0)".
            val tabb = getString(R.string.live_channelss) + " (" + size + ")"

            binding?.tabbLive?.text = tabb

            binding?.tabbLive?.visibility = View.VISIBLE
            binding?.containerTabs?.visibility = View.VISIBLE
        }

    }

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
        binding?.rvSearchedRecordsMovies?.Z(false, false)
        binding?.rvSearchedRecordsMovies?.a0(false, false)
        binding?.rvSearchedRecordsMovies?.itemAnimator = null
        binding?.rvSearchedRecordsMovies?.Q(object :
            DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {

                setLayoutManagerSearchedRecords(binding?.rvSearchedRecordsMovies?.layoutManager)
            }
        })
    }

    private fun setMoviesSearchResults() {
        if (!interruptSearch) {
            // This hides the live list too, so movie and live results are never on screen
            // together.
            hideAllRecycleviews()
            val rvSearchedRecordstt = binding?.rvSearchedRecordsMovies

            showRecyclerviewWithAnimation(rvSearchedRecordstt)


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



            // The count is read when the adapter is set. Later changes to movieSearchResults are
            // not reflected in the label until this runs again.
            val tabb = getString(R.string.movies) + " (" + size + ")"

            binding?.tabbMovies?.text = tabb

            binding?.tabbMovies?.visibility = View.VISIBLE
            binding?.containerTabs?.visibility = View.VISIBLE
        }
    }

    private fun setProgramChannelsRecyclerviewInitialProperties() {
        binding?.rvProgramChannel?.setExtraLayoutSpaceStrategy(object :
            ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int =
                binding?.rvProgramChannel?.width!! / 2

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
        })

        // The same 35 offset and 0.45 fraction are used for the programs list, which keeps the
        // focused rows of both lists at the same height.
        val alignmentOffset = Common.convertPixeltoDp(35, requireContext())
        binding?.rvProgramChannel?.b0(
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
        // The two booleans for this call are swapped for right-to-left locales, so the list keeps
        // its behaviour when the reading direction is mirrored.
        if (Common.isSelectedLocaleRTL(contextt))
            binding?.rvProgramChannel?.a0(true, false)
        else
            binding?.rvProgramChannel?.a0(false, true)
        binding?.rvProgramChannel?.Z(true, false)

    }

    private fun setProgramsRecyclerViewInitialProperties() {
        // The spacing comes from a dimension resource. The non-null assertion throws if the
        // binding or its resources are missing at this point.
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
        binding?.rvPrograms?.b0(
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
        // This list gets the reverse pairing from the channel list above in both directions, so
        // the two stay mirrored against each other under either locale.
        if (Common.isSelectedLocaleRTL(contextt))
            binding?.rvPrograms?.a0(false, true)
        else
            binding?.rvPrograms?.a0(true, false)
        binding?.rvPrograms?.Z(true, false)
    }
}
