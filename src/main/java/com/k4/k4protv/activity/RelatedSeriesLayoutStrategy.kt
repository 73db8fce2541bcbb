package com.k4.k4protv.activity

import androidx.recyclerview.widget.RecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

/**
 * Before the row is measured its width is 0, so no extra space is asked for. A 1280 px row lays
 * out 640 px ahead of its start.
 */
class RelatedSeriesLayoutStrategy(private val activity: SeriesInfoActivity) : ExtraLayoutSpaceStrategy {
    /**
     * Half the related row's width is laid out before its start edge, as in the episode and cast
     * rows, so the items left of the selected one are ready while scrolling.
     */
    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int =
        (activity.binding?.rvRelatedSeries?.width ?: 0) / 2

    /**
     * No extra space past the end edge; only the leading side is laid out in advance.
     */
    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
}
