package com.k4.k4protv.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintSet
import coil.load
import coil.request.ImageRequest
import coil.size.Scale
import com.k4.k4protv.R
import com.k4.k4protv.adapter.CastAndCrewAdapter
import com.k4.k4protv.adapter.SeriesEpisodesAdapter
import com.k4.k4protv.databinding.ActivitySeriesInfoBinding
import com.k4.k4protv.interfaces.SearchTVShowsInterface
import com.k4.k4protv.interfaces.SeriesInterface
import com.k4.k4protv.utils.Common

class SeriesInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriesInterface {
    private var binding: ActivitySeriesInfoBinding?=null
    private var adapterEpisodes: SeriesEpisodesAdapter?=null
    private var adapterCastAndCrew: CastAndCrewAdapter?=null
    private var zoom_in_4: Animation?=null
    private var constraintSetEpisodes:ConstraintSet = ConstraintSet()

    private var screenNumber = 0
    private fun loadPoster(movieBackgroundImage: String?) {
        // Load failures are swallowed. A blank or null URL shows the same failure drawable through
        // fallback, so the poster area is never left empty.
        try {
            binding?.ivMoviePoster?.load(movieBackgroundImage) {
                placeholder(R.drawable.bg_poster_loading_failed)
                error(R.drawable.bg_poster_loading_failed)
                fallback(R.drawable.bg_poster_loading_failed)
                scale(Scale.FILL)
                // This is a 750 ms crossfade, longer than the 300 ms scale and alpha animations
                // used elsewhere on this screen.
                crossfade(750)
                allowConversionToBitmap(false)
                allowHardware(true)
                listener(object : ImageRequest.Listener {})
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Animates to the given scale from the view's current scaleX over 300 ms. Calling it again
     * mid-animation starts from wherever the view is at that moment.
     */
    private fun performScaleXAnimation(value:Float,view:View) {
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", value)
        scaleX.duration = 300
        scaleX.start()
    }

    private fun performScaleYAnimation(value:Float,view:View) {
        val scaleX = ObjectAnimator.ofFloat(view, "scaleY", value)
        scaleX.duration = 300
        scaleX.start()
    }



    // Moves focus down from the action buttons to the next row that has content.
    private fun screenNo0_dpadDown(){
        try{
            // This is incremented before any view work, so screenNumber still advances if a later
            // step throws and is swallowed by the catch below.
            screenNumber+=1

            Common.animationCompleteCallback(binding?.layout)
            constraintSetEpisodes.c(binding?.layout)
            // Every row is blocked first and then only the target row is unblocked. This keeps the
            // D-pad from landing on a hidden or skipped row.
            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)
            Common.unBlockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeries)


            // The season/episode label takes no space when it has no text, so the layout does not
            // keep an empty gap.
            if ( binding?.tvSeasonEpisode?.text.isNullOrEmpty()){
                binding?.tvSeasonEpisode?.visibility=View.GONE
            }else{
                binding?.tvSeasonEpisode?.visibility=View.VISIBLE
            }


            // Which rows exist is decided only by whether their adapters were created. A null
            // adapter means the row has no content, so it is hidden and focus skips past it.
            if(adapterEpisodes==null){
                binding?.rvEpisodes?.visibility=View.GONE
                binding?.tvEpisodes?.visibility=View.GONE
                if(adapterCastAndCrew==null){
                    binding?.tvCastAndCrew?.visibility=View.GONE
                    binding?.rvCastAndCrew?.visibility=View.GONE
                    // Both the episodes and cast rows are gone, so related series is the only row
                    // left to unblock and focus.
                    Common.unBlockFocus(binding?.rvRelatedSeries)
                    binding?.tvRelatedMovies?.startAnimation(zoom_in_4)
                    val animationSet = AnimatorSet()
                    animationSet.playTogether(
                        ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 0.7f, 1f),
                        ObjectAnimator.ofFloat(binding?.viewMainShadowBottomUp, "alpha", 1f,0f),
                    )
                    animationSet.duration = 300
                    animationSet.start()
                    binding?.rvRelatedSeries?.requestFocus()

                }else{
                    Common.unBlockFocus(binding?.rvCastAndCrew)
                    // Focus lands on cast and crew, one row further down, so screenNumber advances
                    // a second time. With no episodes it goes from 0 to 2 in one key press.
                    screenNumber+=1
                    binding?.tvCastAndCrew?.startAnimation(zoom_in_4)
                    binding?.rvCastAndCrew?.requestFocus()
                    val animationSet = AnimatorSet()
                    animationSet.playTogether(
                        ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 0.7f, 1f),
                    )
                    animationSet.duration = 300
                    animationSet.start()
                }

            }else{
                if(adapterCastAndCrew==null){
                    binding?.tvCastAndCrew?.visibility=View.GONE
                    binding?.rvCastAndCrew?.visibility=View.GONE
                    binding?.tvEpisodes?.startAnimation(zoom_in_4)
                    binding?.tvEpisodes?.setTextColor(Common.getColorAccordingToTheme(this,R.attr.blackAndWhiteText))
                    binding?.rvEpisodes?.requestFocus()
                    val animationEpisodes = ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1f)
                    animationEpisodes.duration = 300
                    animationEpisodes.start()
                }else{
                    binding?.tvEpisodes?.startAnimation(zoom_in_4)
                    binding?.tvEpisodes?.setTextColor(Common.getColorAccordingToTheme(this,R.attr.blackAndWhiteText))
                    binding?.rvEpisodes?.requestFocus()

                    val animationSet = AnimatorSet()
                    // Cast and crew stays visible below the episodes but is dimmed to 0.7 while
                    // the episodes title brightens to 1, marking which row holds focus.
                    animationSet.playTogether(
                        ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1f, 0.7f),
                        ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1f)
                    )
                    animationSet.duration = 300
                    animationSet.start()
                }

            }

        }catch (e:Exception){}

    }

}
