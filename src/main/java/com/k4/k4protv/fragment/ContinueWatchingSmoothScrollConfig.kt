/*
 * Every smooth scroll-by on a DpadRecyclerView gets a fixed duration of 200 and the linear
 * interpolator passed in, whatever the dx and dy distances are.
 */
package com.k4.k4protv.fragment

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class ContinueWatchingSmoothScrollConfig(
    private val linearInterpolator: LinearInterpolator
) : DpadRecyclerView.SmoothScrollByBehavior {

    override fun configSmoothScrollByDuration(
        dx: Int,
        dy: Int
    ): Int = 200

    override fun configSmoothScrollByInterpolator(
        dx: Int,
        dy: Int
    ): Interpolator? = linearInterpolator
}
