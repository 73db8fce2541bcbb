/*
 * Shows the top-picks movie name and genre views when the animation ends. Start, cancel and repeat
 * do nothing, so a cancelled animation leaves both views as they were.
 */
package com.k4.k4protv.fragment

import android.animation.Animator
import android.view.View

class TopPicksMovieAnimatorListener(
    private val fragment: HomeFragment
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        fragment.binding?.movieNameTopPics?.setVisibility(View.VISIBLE)
        fragment.binding?.movieGenreTopPics?.setVisibility(View.VISIBLE)
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
