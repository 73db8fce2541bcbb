package com.k4.k4protv.fragment

import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.adapter.LeftSideChannelsSearch
import com.k4.k4protv.adapter.MasterSearchAdapter
import com.k4.k4protv.adapter.RightSideProgramsSearch
import com.k4.k4protv.databinding.FragmentMasterSearchBinding
import com.k4.k4protv.utils.AppConstants
import com.k4.k4protv.utils.Common

class MasterSearchFragment : Fragment() {
    private var binding: FragmentMasterSearchBinding? = null
    private var screenNumber = 0
    private var contextt: Context? = null
    private var adapterSearchedRecordsLive: MasterSearchAdapter? = null
    private var adapterSearchedRecordsMovies: MasterSearchAdapter? = null
    private var adapterSearchedRecordsSeries: MasterSearchAdapter? = null
    private var adapterLeftSideChannelsSearch: LeftSideChannelsSearch? = null
    private var adapterRightSideProgramsSearch: RightSideProgramsSearch? = null
    private var layoutManagerSearchedRecords: RecyclerView.LayoutManager? = null
    private var fadeIn: Animation? = null
    private var currentlySelectedTab = ""
    private var isTabSelectedAlready = ""

    // Goes back up from the results to the selected tab, showing only that tab's results.
    fun screenNo2_dpadUP(isToBeFocused: kotlin.Boolean) {
        if (isToBeFocused) {
            // Moving up leaves the results row, so the screen counter drops by one. This happens
            // even when currentlySelectedTab matches no branch, and then visibility and focus stay
            // as they were.
            screenNumber--
            if (currentlySelectedTab == "live") {
                binding?.rvSearchedRecordsLive?.visibility = View.VISIBLE
                // Resetting the selection to row 0 means a later move down starts from the first
                // result, not from where the user left off.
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
     * Focus listener shared by the search orb, the search field and the four tabs. On gain it
     * scales or highlights the view, and on loss it restores the themed colour and scale.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        override fun onFocusChange(view: View, b: Boolean) {
            if (b) {
                if (view.id == R.id.search_orb) {
                    performScaleXAnimation(1.2f, view)
                    performScaleYAnimation(1.2f, view)
                } else if (view.id == R.id.et_search) {
                    // Focusing the search field clears this marker, so the next tab focus counts
                    // as a fresh selection.
                    isTabSelectedAlready = ""
                    pauseRecyclerviewAnimation(true)
                    // The fade runs only when the palette view is fully opaque. Repeated focus on
                    // the field then cannot start overlapping fade-outs, and a partly faded view
                    // is left alone.
                    if (binding != null && binding!!.posterBGColorPalleteView != null && binding!!.posterBGColorPalleteView
                            .getAlpha() == 1.0f
                    ) {
                        val fadeout = ObjectAnimator.ofFloat(
                            binding!!.posterBGColorPalleteView,
                            "alpha", 1f, 0.0f
                        )
                        fadeout.addListener(OnFocusChangeAnimatorListener())
                        // The fade-out lasts 1000 ms, so its listener fires about one second after
                        // focus lands on the search field.
                        fadeout.setDuration(1000)
                        fadeout.start()
                    }
                } else if (view.id == R.id.tabb_live) {
                    // The tab-selection call runs before the binding check. Only the text
                    // colouring is skipped when the binding is null.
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
                // The unfocused colour comes from the current theme, falling back to
                // AppConstants.primaryColorDefault. It is computed once for every view losing
                // focus, including the orb, which does not use it.
                val color = Common.getColorAccordingToTheme(contextt, AppConstants.primaryColorDefault)
                if (view.id == R.id.search_orb) {
                    performScaleXAnimation(1.0f, view)
                    performScaleYAnimation(1.0f, view)
                } else if (view.id == R.id.tabb_live) {
                    // A tab losing focus is marked unselected, so its selected-state styling does
                    // not outlive the focus.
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
         * Only the end value is given, so the animation starts from the view's current scaleX. A
         * reversal mid-animation then continues smoothly rather than jumping.
         */
        private fun performScaleXAnimation(f: Float, view: View) {
            val ofFloat = ObjectAnimator.ofFloat(
                view, "scaleX",
                *floatArrayOf(f)
            )
            // Both scale animations use the same 300 ms duration, so the X and Y axes stay in
            // step.
            ofFloat.duration = 300
            ofFloat.start()
        }

        private fun performScaleYAnimation(f: Float, view: View) {
            val ofFloat = ObjectAnimator.ofFloat(view, "scaleY", f)
            ofFloat.duration = 300
            ofFloat.start()
        }
    }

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
     * The binding is injected from outside and may be null. The methods above check it before
     * every access for that reason.
     */
    fun setBinding(binding: FragmentMasterSearchBinding?) {
        this.binding = binding
    }

    fun setFadeIn(fadeIn: Animation?) {
        this.fadeIn = fadeIn
    }

    fun setLayoutManagerSearchedRecords(layoutManagerSearchedRecords: RecyclerView.LayoutManager?) {
        this.layoutManagerSearchedRecords = layoutManagerSearchedRecords
    }

    /**
     * Sets the navigation depth directly. screenNo2_dpadUP only decrements it and does not check
     * the lower bound, so the caller decides which screen is current.
     */
    fun setScreenNumber(screenNumber: Int) {
        this.screenNumber = screenNumber
    }

    companion object
}
