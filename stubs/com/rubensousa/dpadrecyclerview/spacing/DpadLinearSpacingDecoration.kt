// Small replacement for the unserved com.rubensousa.dpadrecyclerview library, written from its
// callers in this project.
package com.rubensousa.dpadrecyclerview.spacing

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a linear list: [itemSpacing] between items, [edgeSpacing] before the first and
 * after the last item, [perpendicularEdgeSpacing] on both sides across the scrolling direction.
 */
class DpadLinearSpacingDecoration private constructor(
    private val itemSpacing: Int,
    private val edgeSpacing: Int,
    private val perpendicularEdgeSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildLayoutPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val before = if (position == 0) edgeSpacing else 0
        val after = if (position == state.itemCount - 1) edgeSpacing else itemSpacing
        val side = perpendicularEdgeSpacing
        val lm = parent.layoutManager as? LinearLayoutManager
        when {
            lm?.orientation != RecyclerView.HORIZONTAL -> outRect.set(side, before, side, after)
            parent.layoutDirection == View.LAYOUT_DIRECTION_RTL -> outRect.set(after, side, before, side)
            else -> outRect.set(before, side, after, side)
        }
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(
            itemSpacing: Int,
            edgeSpacing: Int = itemSpacing,
            perpendicularEdgeSpacing: Int = edgeSpacing
        ): DpadLinearSpacingDecoration =
            DpadLinearSpacingDecoration(itemSpacing, edgeSpacing, perpendicularEdgeSpacing)
    }
}
