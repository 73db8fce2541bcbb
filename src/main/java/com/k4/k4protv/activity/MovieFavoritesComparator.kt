/*
 * Orders string-keyed pairs by their Long second value, ascending; the first value plays no part.
 */
package com.k4.k4protv.activity

internal class MovieFavoritesComparator<T> : Comparator<Pair<String, Long>> {
    override fun compare(o1: Pair<String, Long>, o2: Pair<String, Long>): Int {
        return compareValues(o1.second, o2.second)
    }
}
