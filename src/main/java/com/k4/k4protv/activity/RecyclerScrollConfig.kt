/*
 * Makes every D-pad smooth scroll run at a constant speed for a fixed duration of 250, whatever
 * the distance dx and dy cover.
 */
package com.k4.k4protv.activity

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class RecyclerScrollConfig(private val linearInterpolator: LinearInterpolator) :
    DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
        return 250
    }

    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
        // The one interpolator passed in is shared by every scroll.
        return linearInterpolator
    }

}
