package com.k4.k4protv.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintSet
import com.k4.k4protv.R
import com.k4.k4protv.adapter.CastAndCrewAdapter
import com.k4.k4protv.adapter.SeriesEpisodesAdapter
import com.k4.k4protv.databinding.ActivitySeriesInfoBinding
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.utils.Common

class SeriesInfoActivity : BaseActivity(),
    SearchTVShowsInterface, SeriesInterface {

    private var binding: ActivitySeriesInfoBinding? = null
    private var constraintSetEpisodes = ConstraintSet()
    private var constraintSetCastAndCrew = ConstraintSet()
    private var constraintSetRelatedMovies = ConstraintSet()
    private var screenNumber = 0
    private var zoom_in_4: Animation? = null
    private var zoom_out_4: Animation? = null
    private var adapterCastAndCrew: CastAndCrewAdapter? = null
    private var adapterEpisodes: SeriesEpisodesAdapter? = null

    // D-pad down from the cast section: moves focus to the related series section.
    private fun screenNo2_dpadDown() {
        // Any exception, for example from a view missing in the binding, is swallowed, leaving
        // screenNumber changed and the layout possibly only partly updated.
        try {
            screenNumber++

            Common.animationCompleteCallback(binding?.layout)
            // The constraint set is applied only after animationCompleteCallback has been
            // registered on the same layout, so any callback tied to the layout change is in place
            // before it runs.
            constraintSetRelatedMovies.applyTo(binding?.layout)

            // Every section except the target list is blocked, so exactly one list can take D-pad
            // focus when requestFocus runs below.
            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)
            Common.blockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.unBlockFocus(binding?.rvRelatedSeries)

            binding?.tvRelatedMovies?.startAnimation(zoom_in_4)
            binding?.tvRelatedMovies?.setTextColor(
                Common.getColorAccordingToTheme(
                    this@SeriesInfoActivity,

                    R.attr.blackAndWhiteText
                )
            )
            binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
            binding?.tvCastAndCrew?.setTextColor(
                Common.getColorAccordingToTheme(
                    this@SeriesInfoActivity,

                    R.attr.blackAndWhiteText
                )
            )

            // Focus is requested after unBlockFocus on the same view; requesting it first would
            // target a view that is still blocked.
            binding?.rvRelatedSeries?.requestFocus()


            // The season/episode label is hidden when its text is null or empty, so a blank line
            // takes no space in the new layout.
            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }
            // The outgoing header fades from 1.0 to 0.7 while the incoming one fades from 0.7 to
            // 1.0, all in 300 ms, so exactly one header looks fully active.
            val animatorSet = AnimatorSet()
            val animator1 =
                ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1.0f, 0.7f)
            val animator2 =
                ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 0.7f, 1.0f)
            val animator3 =
                ObjectAnimator.ofFloat(binding?.viewMainShadowBottomUp, "alpha", 1.0f, 0.0f)
            animatorSet.playTogether(animator1, animator2, animator3)
            animatorSet.duration = 300
            animatorSet.start()
        } catch (e: Exception) {
         
        }
    }

    // D-pad up from the cast section: moves focus back to the episodes section.
    private fun screenNo2_dpadUP() {
        try {
            // screenNumber tracks the focused section and must change in step with the constraint
            // set applied below, because the D-pad handlers are chosen from it.
            screenNumber--

            Common.animationCompleteCallback(binding?.layout)
            constraintSetEpisodes.applyTo(binding?.layout)

            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)
            Common.unBlockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeries)

            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }

            // Any running zoom on the related header is cleared so it does not finish after the
            // episodes header starts zooming in.
            binding?.tvRelatedMovies?.clearAnimation()
            binding?.tvEpisodes?.startAnimation(zoom_in_4)
            binding?.tvEpisodes?.setTextColor(
                Common.getColorAccordingToTheme(
                    this@SeriesInfoActivity,

                    R.attr.blackAndWhiteText
                )
            )

            // With no cast adapter the counter is forced to 1 rather than decremented, so later
            // D-pad handling treats the screen as the episodes section whatever value it held
            // before.
            if (binding?.rvCastAndCrew?.adapter == null) {
                // A fixed value is assigned here, unlike the relative steps elsewhere, so this
                // branch does not depend on the earlier decrement.
                screenNumber = 1
                binding?.tvCastAndCrew?.visibility = View.GONE
                binding?.rvCastAndCrew?.visibility = View.GONE
                binding?.rvEpisodes?.requestFocus()
                val animator =
                    ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1.0f)
                animator.duration = 300
                animator.start()
            } else if (adapterEpisodes == null){
                binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
                screenNo1_dpadUP()
            } else {
                binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
                binding?.tvCastAndCrew?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this@SeriesInfoActivity,

                        R.attr.blackAndWhiteText
                    )
                )
                binding?.rvEpisodes?.requestFocus()
                val animatorSet = AnimatorSet()
                val  animator1 =
                    ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1.0f, 0.7f)
                val  animator2 =
                    ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1.0f)
                animatorSet.playTogether(animator1, animator2)
                animatorSet.duration = 300
                animatorSet.start()
            }
        } catch (e: Exception) {
         
        }
    }

    // D-pad up from the related series section: moves focus to the cast section,
    // or further up when the cast or episode lists are missing.
    private fun screenNo3_dpadUP() {
        try {
            // This decrement covers one step; the branches below subtract more when a section has
            // no adapter.
            screenNumber--
            Common.animationCompleteCallback(binding?.layout)
            constraintSetCastAndCrew.applyTo(binding?.layout)

            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)
            Common.blockFocus(binding?.rvEpisodes)
            Common.unBlockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeries)

           

            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }
            if (adapterCastAndCrew == null) {
                binding?.rvCastAndCrew?.visibility = View.GONE
                binding?.tvCastAndCrew?.visibility = View.GONE
                if (adapterEpisodes == null) {
                    // Cast and episodes are both absent, so the step goes down two more (three in
                    // total) and control passes to screenNo1_dpadUP, which handles the top section
                    // itself.
                    screenNumber -= 2
                    binding?.rvEpisodes?.visibility = View.GONE
                    binding?.tvEpisodes?.visibility = View.GONE
                    screenNo1_dpadUP()
                } else {
                    // Only the cast list is absent, so the step skips past it by one more, leaving
                    // the counter two lower in total and focus on the episodes list.
                    screenNumber--
                    Common.unBlockFocus(binding?.rvEpisodes)
                    binding?.tvEpisodes?.startAnimation(zoom_in_4)
                    binding?.tvEpisodes?.setTextColor(
                        Common.getColorAccordingToTheme(
                            this@SeriesInfoActivity,

                            R.attr.blackAndWhiteText
                        )
                    )
                    binding?.tvRelatedMovies?.startAnimation(zoom_out_4)
                    val animatorSet = AnimatorSet()
                    val  animator1 =
                        ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 1.0f, 0.7f)
                    val animator2 =
                        ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1.0f)
                    animatorSet.playTogether(animator1, animator2)
                    animatorSet.duration = 300
                    animatorSet.start()
                    binding?.rvEpisodes?.requestFocus()
                }
            } else {
                // With cast present but no episodes, the episodes list and header are hidden
                // before the cast header is highlighted.
                if (adapterEpisodes == null) {
                    binding?.rvEpisodes?.visibility = View.GONE
                    binding?.tvEpisodes?.startAnimation(zoom_out_4)
                    binding?.tvEpisodes?.visibility = View.GONE
                } 

                binding?.tvCastAndCrew?.startAnimation(zoom_in_4)
                binding?.tvCastAndCrew?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this@SeriesInfoActivity,

                        R.attr.blackAndWhiteText
                    )
                )
                binding?.tvRelatedMovies?.startAnimation(zoom_out_4)
                binding?.tvRelatedMovies?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this@SeriesInfoActivity,

                        R.attr.blackAndWhiteText
                    )
                )
                // Focus moves to the cast list, which was unblocked above; the related list is
                // blocked again.
                binding?.rvCastAndCrew?.requestFocus()
                val animatorSet = AnimatorSet()
                val animator1 =
                    ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 1.0f, 0.7f)
                val animator2 =
                    ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 0.7f, 1.0f)
          
                animatorSet.playTogether(animator1, animator2)
                animatorSet.duration = 300
                animatorSet.start()
            }
        } catch (e: Exception) {
         
        }
    }

}
