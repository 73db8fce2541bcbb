// Small replacement for the unserved com.rubensousa.dpadrecyclerview library, written from its
// callers in this project.
package com.rubensousa.dpadrecyclerview

import androidx.recyclerview.widget.RecyclerView

/** Extra pixels DpadRecyclerView lays out beyond its start and end edges. */
interface ExtraLayoutSpaceStrategy {
    fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int = 0

    fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
}
