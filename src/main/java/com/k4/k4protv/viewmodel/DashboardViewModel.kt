package com.k4.k4protv.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.k4.k4protv.model.RecentMoviesInfoModel

/**
 * The dashboard's data for its pages: the recently added movies and series (Home observes them).
 */
class DashboardViewModel : ViewModel() {
    private val recentList = MutableLiveData<ArrayList<RecentMoviesInfoModel>>()
    val recentMoviesInfoModelList: LiveData<ArrayList<RecentMoviesInfoModel>> = recentList

    /** Publishes a copy of the list; callable from any thread. */
    fun updateList(list: ArrayList<RecentMoviesInfoModel>) {
        // postValue delivers on the main thread, and several posts before delivery collapse into
        // the last. The copy keeps later changes to the caller's list out.
        recentList.postValue(ArrayList(list))
    }
}
