/*
 * Shows the top-picks name view only when the animation ends. A cancelled animation leaves it
 * unchanged, and a null binding skips the update.
 */
package com.k4.k4protv.fragment

import android.animation.Animator
import android.view.View

class TopPicksSeriesPosterNameAnimatorListener(
    private val fragment: HomeFragment
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        fragment.binding?.movieNameTopPics?.setVisibility(View.VISIBLE)
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
