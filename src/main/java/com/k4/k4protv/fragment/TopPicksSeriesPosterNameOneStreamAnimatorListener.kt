/*
 * Makes the top-picks name view visible once the animation ends. Cancel, start and repeat are
 * ignored, and nothing happens while binding is null.
 */
package com.k4.k4protv.fragment

import android.animation.Animator
import android.view.View

class TopPicksSeriesPosterNameOneStreamAnimatorListener(
    private val fragment: HomeFragment
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        fragment.binding?.movieNameTopPics?.setVisibility(View.VISIBLE)
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
