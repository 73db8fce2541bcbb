// Small replacement for the unserved com.rubensousa.dpadrecyclerview library, written from its
// callers in this project.
package com.rubensousa.dpadrecyclerview

/**
 * Where DpadRecyclerView keeps the selected item: its centre is placed on a keyline at
 * [offset] px plus [fraction] of the list's inner size (when [isFractionEnabled]), measured from
 * the start edge in the scrolling direction.
 *
 * [edge] and [preferKeylineOverEdge] are kept as given; the LinearLayoutManager underneath
 * already stops scrolling at both ends of the list, so the first and last items never move
 * past the list edges to reach the keyline.
 */
data class ParentAlignment(
    val edge: Edge,
    val offset: Int,
    val fraction: Float,
    val isFractionEnabled: Boolean,
    val preferKeylineOverEdge: Boolean
) {
    enum class Edge { NONE, MIN, MAX, MIN_MAX }
}
