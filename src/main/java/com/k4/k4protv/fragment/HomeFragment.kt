package com.k4.k4protv.fragment

import androidx.fragment.app.Fragment

/**
 * The dashboard's Home page: continue watching, the top picks, the recently added movies and
 * series.
 */
class HomeFragment : Fragment() {

    fun notifyTopPicksAdapter(position: String?) {
    }

    fun notifyTopPicksAdapterAfterResume(streamIDs: ArrayList<String>) {
    }

    fun notifyContinueWatchingAdapter() {
    }

    fun notifyContinueWatchingAdapterFavorites(position: Int) {
    }

    fun setFocusOnContinueWatchingRecyclerview() {
    }

    fun removeContinueWatchingSection() {
    }

    fun onReceiveRowIndex(rowIndex: Int) {
    }
}
