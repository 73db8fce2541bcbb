/*
 * Clears the poster palette view's background once an animation finishes, so no leftover colour
 * stays behind the next poster.
 */
package com.k4.k4protv.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.k4.k4protv.databinding.ActivityViewAllVodactivity1Binding

class AccountFocusAnimatorListener internal constructor(val activity: ViewAllVODActivity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // Nothing happens when the binding or the palette view is null.
        activity.binding?.posterBGColorPalleteView?.background = null
    }

}
