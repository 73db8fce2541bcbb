package com.k4.k4protv.fragment

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.c_2
import androidx.fragment.app.Fragment
import com.k4.k4protv.R_2
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.databinding.FragmentMasterSearchBinding
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common

/**
 * Search screen on the TV dashboard. screenNumber tracks how deep D-pad focus has gone inside it,
 * and each dpadUP handler steps it back one level.
 */
class MasterSearchFragment : Fragment() {

    private var binding: FragmentMasterSearchBinding? = null
    private var contextt: Context? = null
    private var fadeIn: Animation? = null
    private var screenNumber = 0
    private var shouldAnimateLiveRecyclerview = true
    private var shouldAnimateMoviesRecyclerview = true
    private var shouldAnimateProgramsRecyclerview = true
    private var shouldAnimateSeriesRecyclerview = true
    private val constraintSetHeadertitles = c_2()
    private var currentlySelectedTab: String = ""


    /**
     * Everything after analytics sits in one try block, so a missing view or a null binding skips
     * the animation and focus handling without crashing the resume.
     */
    override fun onResume() {

        Common.logFirebaseAnalytics("Master Search Screen", "MasterSearchFragment")

        try {
            if (AppConst.shouldAnimateFragmentOnResume) {
                binding?.layout_2?.startAnimation(fadeIn)
            }

            // While the flag is set, focus inside layout_2 stays blocked, so focus does not land
            // in the search screen as soon as the fragment appears.
            if (AppConst.blockMasterSearchFocusFirstTime) {
                Common.blockFocus(binding?.layout_2)
            } else {
                Common.unBlockFocus(binding?.layout_2)
            }
        } catch (e: Exception) {
        }
        super.onResume()
    }


    /**
     * One switch for all four result lists, so none can be left animating while another stays
     * paused.
     */
    public fun pauseRecyclerviewAnimation(pause: Boolean) {
        shouldAnimateLiveRecyclerview = !pause
        shouldAnimateMoviesRecyclerview = !pause
        shouldAnimateSeriesRecyclerview = !pause
        shouldAnimateProgramsRecyclerview = !pause

    }

    /**
     * Leaving the top level hands focus back to the activity's search tab. This only works while
     * the host is DashboardTVActivity; with any other context the cast throws, the exception is
     * swallowed, and screenNumber has already been decremented.
     */
    public fun screenNo0_dpadUP() {

        try {
            screenNumber--
            (contextt as DashboardTVActivity).binding?.tabSearch?.setBackgroundResource(R_2.drawable.selector_header_titles)
            (contextt as DashboardTVActivity).binding?.tabSearch?.requestFocus()
        } catch (e: Exception) {

        }
    }

    public fun screenNo1_dpadUP() {

        try {

            // The decrement runs before the other steps, so a later exception still leaves the
            // level changed.
            screenNumber--
            Common.animationCompleteCallback(binding?.layout_2)
            // The constraint set is applied after the animation callback so the header layout is
            // reset before lists and tabs are shown again.
            constraintSetHeadertitles.c(binding?.layout_2)


            // An empty or unknown tab name matches no branch, so list visibility and tab
            // backgrounds stay unchanged.
            if (currentlySelectedTab == "live") {

                binding?.rvSearchedRecordsLive?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbLive?.setBackgroundResource(R_2.drawable.shape_master_search_tab_selected)

            } else if (currentlySelectedTab == "movies") {

                binding?.rvSearchedRecordsMovies?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbMovies?.setBackgroundResource(R_2.drawable.shape_master_search_tab_selected)

            } else if (currentlySelectedTab == "series") {

                binding?.rvSearchedRecordsSeries?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.containerPrograms?.visibility = View.GONE
                binding?.tabbSeries?.setBackgroundResource(R_2.drawable.shape_master_search_tab_selected)

            } else if (currentlySelectedTab == "programs") {

                binding?.containerPrograms?.visibility = View.VISIBLE
                binding?.rvSearchedRecordsLive?.visibility = View.GONE
                binding?.rvSearchedRecordsMovies?.visibility = View.GONE
                binding?.rvSearchedRecordsSeries?.visibility = View.GONE
                binding?.tabbPrograms?.setBackgroundResource(R_2.drawable.shape_master_search_tab_selected)
            }

            // The tab row is shown again only if at least one tab is visible. It is never hidden
            // here.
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

            // All three header views start fully transparent and fade in together over 1000 ms,
            // matching the visibility set just above.
            val set1 = AnimatorSet()
            set1.playTogether(
                    ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.containerHeader, "alpha", 0.0f, 1.0f),
                    ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.ivLogo, "alpha", 0.0f, 1.0f),
                    ObjectAnimator.ofFloat((contextt as DashboardTVActivity).binding?.cvProfile, "alpha", 0.0f, 1.0f)
            )
            set1.duration = 1000
            set1.start()


            // Focus goes to the search field last, after the header is visible again.
            binding?.etSearch?.requestFocus()


        } catch (e: Exception) {

        }

    }

}
