/*
 * Makes the top-picks genre view visible when the animation ends or is cancelled, so it appears
 * either way. Start and repeat do nothing, and the name view is left alone.
 */
package com.k4.k4protv.fragment

import android.animation.Animator
import android.view.View

class TopPicksSeriesInfoAnimatorListener(
    private val fragment: HomeFragment
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        fragment.binding?.movieGenreTopPics?.setVisibility(View.VISIBLE)
    }

    override fun onAnimationCancel(animation: Animator) {
        fragment.binding?.movieGenreTopPics?.setVisibility(View.VISIBLE)
    }

    override fun onAnimationRepeat(animation: Animator) {}
}
