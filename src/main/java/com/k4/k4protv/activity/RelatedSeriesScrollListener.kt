package com.k4.k4protv.activity

import androidx.recyclerview.widget.RecyclerView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class RelatedSeriesScrollListener(private val activity: SeriesInfoActivity) :
    DpadRecyclerView.OnLayoutCompletedListener {
    /**
     * Keeps the related row's layout manager once a layout has completed, as the other rows do.
     */
    override fun onLayoutCompleted(state: RecyclerView.State) {
        // Stored in layoutManagerRelatedMovies. If the binding or the row is absent, null is
        // stored.
        activity.layoutManagerRelatedMovies = activity.binding?.rvRelatedSeries?.layoutManager
    }
}
