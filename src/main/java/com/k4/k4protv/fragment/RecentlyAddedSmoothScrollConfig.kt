/*
 * Every smooth scroll-by on a DpadRecyclerView gets the fixed duration 200 and the linear
 * interpolator passed in, whatever dx and dy are. The interpolator is declared non-null.
 */
package com.k4.k4protv.fragment

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class RecentlyAddedSmoothScrollConfig(
    private val linearInterpolator: LinearInterpolator
) : DpadRecyclerView.SmoothScrollByBehavior {

    override fun configSmoothScrollByDuration(
        dx: Int,
        dy: Int
    ): Int = 200

    override fun configSmoothScrollByInterpolator(
        dx: Int,
        dy: Int
    ): Interpolator = linearInterpolator
}
