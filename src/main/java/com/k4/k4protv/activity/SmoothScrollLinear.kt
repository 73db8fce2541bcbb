package com.k4.k4protv.activity

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.RecyclerView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

/**
 * The only state is the interpolator, so one instance can serve several rows.
 */
class SmoothScrollLinear(private val linearInterpolator: LinearInterpolator) :
    DpadRecyclerView.SmoothScrollByBehavior {
    /**
     * The duration is left to RecyclerView, as in the episode and cast rows; only the easing is
     * linear.
     */
    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int = RecyclerView.UNDEFINED_DURATION

    /**
     * The same interpolator instance is returned for every scroll, whatever the distance.
     */
    override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? = linearInterpolator
}
