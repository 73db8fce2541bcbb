/*
 * Orders continue-watching entries by ascending timestamp, comparing the values as Int.
 */
package com.k4.k4protv.fragment

import com.k4.k4protv.model.ContinueWatchingMoviesSeriesClass

class TimestampComparator : Comparator<ContinueWatchingMoviesSeriesClass> {
    override fun compare(o1: ContinueWatchingMoviesSeriesClass?, o2: ContinueWatchingMoviesSeriesClass?): Int {
        return o1?.timestamp?.toInt()!!.compareTo(o2?.timestamp?.toInt()!!)
    }
}
