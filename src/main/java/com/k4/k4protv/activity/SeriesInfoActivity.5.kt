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

/**
 * Focus moves between three vertical screens tracked by screenNumber, and each screen has its own
 * ConstraintSet applied to layout2.
 */
class SeriesInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriesInterface {

    private var adapterCastAndCrew: CastAndCrewAdapter? = null
    private var adapterEpisodes: SeriesEpisodesAdapter? = null
    private var binding: ActivitySeriesInfoBinding? = null
    private var screenNumber = 0
    private var zoom_in_4: Animation? = null
    private var zoom_out_4: Animation? = null
    private var constraintSetMain = ConstraintSet()
    private var constraintSetCastAndCrew = ConstraintSet()
    private var constraintSetRelatedMovies = ConstraintSet()

    // Moves down to the cast row, or straight to the related series when there is no cast list
    private fun screenNo1_dpadDown() {
        try {
            // The cast row counts as absent when rvCastAndCrew has no adapter, not when
            // adapterCastAndCrew is null. The two checks can disagree.
            if (binding?.rvCastAndCrew?.adapter == null) {
                screenNumber = 2
                // Common.animationCompleteCallback is called before applyTo every time, so the
                // callback is attached to layout2 before the constraint change starts.
                Common.animationCompleteCallback(binding?.layout2)
                constraintSetRelatedMovies.applyTo(binding?.layout2)
                binding?.tvCastAndCrew?.visibility = View.GONE
                binding?.rvCastAndCrew?.visibility = View.GONE
                // Only rvRelatedSeries can take focus on this screen. Every other row is blocked,
                // so a D-pad press cannot land on a row that has moved off-screen.
                Common.blockFocus(binding?.clWatchNow)
                Common.blockFocus(binding?.clSeasons)
                Common.blockFocus(binding?.clAddToFav)
                Common.blockFocus(binding?.rvEpisodes)
                Common.blockFocus(binding?.rvCastAndCrew)
                Common.unBlockFocus(binding?.rvRelatedSeries)
                // tvSeasonEpisode is hidden whenever its text is null or empty. A GONE view takes
                // up no space in the constraint layout.
                if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                    binding?.tvSeasonEpisode?.visibility = View.GONE
                } else {
                    binding?.tvSeasonEpisode?.visibility = View.VISIBLE
                }
                binding?.tvRelatedMovies?.startAnimation(zoom_in_4)
                binding?.tvRelatedMovies?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this,
                        R.attr.blackAndWhiteText
                    )
                )
                // Focus is requested after the target row is unblocked. Asking for it while the
                // row is still blocked would not move focus there.
                binding?.rvRelatedSeries?.requestFocus()
                val set = AnimatorSet()
                set.playTogether(
                    ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 0.7f, 1.0f),
                    ObjectAnimator.ofFloat(binding?.viewMainShadowBottomUp, "alpha", 1.0f, 0.0f)
                )
                // All these fades run for 300 ms.
                set.setDuration(300)
                set.start()
            } else {
                // With a cast list present, this step goes one screen down, e.g. from 0 to 1.
                // Without one, the branch above sets screenNumber straight to 2 and skips the cast
                // row.
                screenNumber += 1
                Common.animationCompleteCallback(binding?.layout2)
                constraintSetCastAndCrew.applyTo(binding?.layout2)
                Common.blockFocus(binding?.clWatchNow)
                Common.blockFocus(binding?.clSeasons)
                Common.blockFocus(binding?.clAddToFav)
                Common.blockFocus(binding?.rvEpisodes)
                Common.unBlockFocus(binding?.rvCastAndCrew)
                Common.blockFocus(binding?.rvRelatedSeries)
                binding?.tvCastAndCrew?.startAnimation(zoom_in_4)
                binding?.tvCastAndCrew?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this,
                        R.attr.blackAndWhiteText
                    )
                )
                binding?.tvEpisodes?.startAnimation(zoom_out_4)
                binding?.tvEpisodes?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this,
                        R.attr.blackAndWhiteText
                    )
                )
                // Focus goes to the cast row only after the rows above it have been blocked.
                binding?.rvCastAndCrew?.requestFocus()
                if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                    binding?.tvSeasonEpisode?.visibility = View.GONE
                } else {
                    binding?.tvSeasonEpisode?.visibility = View.VISIBLE
                }
                val set = AnimatorSet()
                set.playTogether(
                    ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 1.0f, 0.7f),
                    ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 0.7f, 1.0f)
                )
                set.setDuration(300)
                set.start()
            }
        } catch (e: java.lang.Exception) {

        }
    }

    private fun screenNo1_dpadUP() {
        try {
            // This always steps down by one, even when the down move jumped from 0 to 2. After
            // that jump, one up press leaves screenNumber at 1 while the main layout is applied.
            screenNumber -= 1
            Common.animationCompleteCallback(binding?.layout2)
            // Moving up always returns to the main layout. Only the three buttons get focus back,
            // and all three lists are blocked.
            constraintSetMain.applyTo(binding?.layout2)
            Common.unBlockFocus(binding?.clWatchNow)
            Common.unBlockFocus(binding?.clSeasons)
            Common.unBlockFocus(binding?.clAddToFav)
            Common.blockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeries)
            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }
            // When there are no episodes, the episodes header and list are hidden, and only the
            // cast header is faded back to 70% alpha.
            if (adapterEpisodes == null) {
                binding?.rvEpisodes?.visibility = View.GONE
                binding?.tvEpisodes?.visibility = View.GONE
                binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
                ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1.0f, 0.7f).apply {
                    duration = 300
                    start()
                }
                if (binding != null) {
                    if (binding?.clWatchNow != null) {
                        binding?.clWatchNow?.requestFocus()
                    }
                }
            } else {
                // With both an episode adapter and a cast adapter, the cast header animation is
                // cleared, and the episodes header shrinks and fades to 70%.
                if (adapterCastAndCrew != null) {
                    binding?.tvCastAndCrew?.clearAnimation()
                    binding?.tvEpisodes?.startAnimation(zoom_out_4)
                    binding?.tvEpisodes?.setTextColor(
                        Common.getColorAccordingToTheme(
                            this,
                            R.attr.blackAndWhiteText
                        )
                    )
                    binding?.clWatchNow?.requestFocus()
                    ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 1.0f, 0.7f).apply {
                        duration = 300
                        start()
                    }
                } else {
                    binding?.rvCastAndCrew?.visibility = View.GONE
                    binding?.rvCastAndCrew?.visibility = View.GONE
                    binding?.tvEpisodes?.startAnimation(zoom_out_4)
                    ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 1.0f, 0.7f).apply {
                        duration = 300
                        start()
                    }
                    if (binding != null) {
                        if (binding?.clWatchNow != null) {
                            binding?.clWatchNow?.requestFocus()
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {

        }
    }

}
