/*
 * Orders Int-keyed pairs by their Long second value, ascending; the Int is ignored.
 */
package com.k4.k4protv.activity

internal class SeriesFavoritesComparator<T> : Comparator<Pair<Int, Long>> {
    override fun compare(o1: Pair<Int, Long>, o2: Pair<Int, Long>): Int {
        return compareValues(o1.second, o2.second)
    }
}
