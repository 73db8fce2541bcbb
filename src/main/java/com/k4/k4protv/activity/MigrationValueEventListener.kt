/*
 * Copies a user's favourites and recents from a read snapshot into the database node that
 * `Common.getFirebaseRootNodeAddress(context, true)` addresses, then shows the dashboard pages.
 * `onDataChange` rebuilds each favourites list and the recent live list as item keys stamped with
 * the current time. It copies recent movies field by field and splits recent series into a series
 * node and an episode child. It then merges a `"migrated"` marker and sets
 * `AppConst.useMD5forFirebaseEncryption`. Every path, including `onCancelled`, ends by setting
 * that flag to true and calling `activity.setupViewPager()`.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

/**
 * Uses the activity for its `context` and database `ref`, and for starting the view pager once the
 * snapshot has been handled.
 */
class MigrationValueEventListener(
    private val activity: DashboardTVActivity
) :
    ValueEventListener {

    override fun onDataChange(rootSnapshot: DataSnapshot) {
        // With no data at all, nothing is copied; only the marker is written, through the `else`
        // branch.
        if(rootSnapshot.exists()) {
            // Rewrite the existing favourites and recents in the current layout
            if(rootSnapshot.child(AppConst.PARENT_PATH_FAV).exists()){
                // Only sub-lists that exist are written, so a missing category leaves the new
                // location untouched.
                if(rootSnapshot.child(AppConst.PARENT_PATH_FAV).child(AppConst.CHILD_PATH_LIVE).exists()){
                    val favLiveData = HashMap<String?, Any?>()
                    for (favSnapShot in rootSnapshot.child(AppConst.PARENT_PATH_FAV).child(AppConst.CHILD_PATH_LIVE).children) {
                        // The original child values are dropped; each key maps to whole seconds
                        // from integer division, for example 12,345 ms to 12.
                        favLiveData[favSnapShot.key.toString()] = System.currentTimeMillis()/1000
                    }
                    Common.getFirebaseRootNodeAddress(activity.context, true).let {
                        // `setValue` replaces the whole target list with this map, rather than
                        // merging into it.
                        activity.ref?.child(it)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_LIVE)!!.setValue(favLiveData, FavLiveListener())
                    }
                }


                // Same rebuild as for live favourites, here for movies.
                if(rootSnapshot.child(AppConst.PARENT_PATH_FAV).child(AppConst.CHILD_PATH_MOVIES).exists()){
                    val favMoviesData = HashMap<String?, Any?>()
                    for (favSnapShot in rootSnapshot.child(AppConst.PARENT_PATH_FAV).child(AppConst.CHILD_PATH_MOVIES).children) {
                        favMoviesData[favSnapShot.key.toString()] = System.currentTimeMillis()/1000
                    }
                    Common.getFirebaseRootNodeAddress(activity.context, true).let {
                        activity.ref?.child(it)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_MOVIES)!!.setValue(favMoviesData, FavMoviesListener())
                    }
                }


                // Same rebuild again, for series.
                if(rootSnapshot.child(AppConst.PARENT_PATH_FAV).child(AppConst.CHILD_PATH_SERIES).exists()){
                    val favSeriesData = HashMap<String?, Any?>()
                    for (favSnapShot in rootSnapshot.child(AppConst.PARENT_PATH_FAV).child(AppConst.CHILD_PATH_SERIES).children) {
                        favSeriesData[favSnapShot.key.toString()] = System.currentTimeMillis()/1000
                    }
                    Common.getFirebaseRootNodeAddress(activity.context, true).let {
                        activity.ref?.child(it)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_SERIES)!!.setValue(favSeriesData, FavSeriesListener())
                    }
                }

            }

            if(rootSnapshot.child(AppConst.PARENT_PATH_RECENT).exists()){
                // Recent live channels are stored as keys with a timestamp, like the favourites.
                if(rootSnapshot.child(AppConst.PARENT_PATH_RECENT).child(AppConst.CHILD_PATH_LIVE).exists()){
                    val recentLiveData = HashMap<String?, Any?>()
                    for (recentSnapShot in rootSnapshot.child(AppConst.PARENT_PATH_RECENT).child(AppConst.CHILD_PATH_LIVE).children) {
                        recentLiveData[recentSnapShot.key.toString()] = System.currentTimeMillis()/1000
                    }
                    Common.getFirebaseRootNodeAddress(activity.context, true).let {
                        activity.ref?.child(it)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_LIVE)!!.setValue(recentLiveData, RecentLiveListener())
                    }
                }


                if(rootSnapshot.child(AppConst.PARENT_PATH_RECENT).child(AppConst.CHILD_PATH_MOVIES).exists()){
                    // Unlike live items, each recent movie keeps its stored fields and is written
                    // as its own node.
                    for (recentSnapShot in rootSnapshot.child(AppConst.PARENT_PATH_RECENT).child(AppConst.CHILD_PATH_MOVIES).children) {
                        val recentMoviesData = HashMap<String, Any>()
                        for (recentSnapShot2 in rootSnapshot.child(AppConst.PARENT_PATH_RECENT).child(AppConst.CHILD_PATH_MOVIES).child(recentSnapShot.key!!).children) {
                            recentMoviesData[recentSnapShot2.key!!] = recentSnapShot2.value!!
                        }
                        val timestamp = System.currentTimeMillis()/1000
                        // Added after the copy, so it overwrites any `"timestamp"` field the old
                        // item had.
                        recentMoviesData["timestamp"] = timestamp
                        Common.getFirebaseRootNodeAddress(activity.context, true).let {
                            activity.ref?.child(it)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_MOVIES)?.child(recentSnapShot.key!!)!!.setValue(recentMoviesData, RecentMovieItemListener())
                        }
                    }
                }


                if(rootSnapshot.child(AppConst.PARENT_PATH_RECENT).child(AppConst.CHILD_PATH_SERIES).exists()){
                    // Each recent series is split into a parent node and a child named after its
                    // `"episode"` value.
                    for (recentSnapShot in rootSnapshot.child(AppConst.PARENT_PATH_RECENT).child(AppConst.CHILD_PATH_SERIES).children) {
                        val recentSeriesData = HashMap<String, Any>()
                        var recentSeriesEpisode: String = ""
                        for (recentSnapShot2 in rootSnapshot.child(AppConst.PARENT_PATH_RECENT).child(AppConst.CHILD_PATH_SERIES).child(recentSnapShot.key!!).children) {
                            // The `"episode"` value is used only as the child key and is not
                            // copied into the episode fields.
                            if(recentSnapShot2.key!! == "episode") {
                                recentSeriesEpisode = recentSnapShot2.value.toString()
                            }else{
                                recentSeriesData[recentSnapShot2.key!!] = recentSnapShot2.value!!
                            }
                        }
                        val timestamp = System.currentTimeMillis()/1000
                        // The flags are stored as the string `"true"`, not as booleans.
                        recentSeriesData["lastWatched"] = "true"

                        val updates = HashMap<String, Any>()
                        updates["timestamp"] = timestamp
                        updates["showInContinueWatchingList"] = "true"

                        Common.getFirebaseRootNodeAddress(activity.context, true).let {
                            // The series node gets the flags, the episode child gets the remaining fields
                            val seriesRef = activity.ref?.child(it)?.child(AppConst.PARENT_PATH_RECENT)?.child(AppConst.CHILD_PATH_SERIES)?.child(recentSnapShot.key!!)!!
                            // Both writes merge through `updateChildren`, so other children
                            // already under the series node or the episode are kept.
                            seriesRef.updateChildren(updates)
                            seriesRef.child(recentSeriesEpisode).updateChildren(recentSeriesData)
                        }
                    }
                }
            }

            // The migrated marker is merged into the new root, so the lists written above stay.
            val map = HashMap<String?, Any?>()
            // The marker is also a string `"true"`.
            map["migrated"] = "true"
            Common.getFirebaseRootNodeAddress(activity.context, true).let {
                activity.ref?.child(it)!!.updateChildren(map, MigratedListener())
            }
            // The flag is set right after the writes are queued, without waiting for them to
            // complete.
            AppConst.useMD5forFirebaseEncryption = true
        } else {
            // Here the flag is set first and then passed in, so the address is built with the same
            // `true` value as the other branch.
            AppConst.useMD5forFirebaseEncryption = true
            val map = HashMap<String?, Any?>()
            map["migrated"] = "true"
            Common.getFirebaseRootNodeAddress(activity.context, AppConst.useMD5forFirebaseEncryption).let {
                activity.ref?.child(it)!!.updateChildren(map)
            }
        }

        // Runs right after the writes are issued, not after the database confirms them.
        activity.setupViewPager()
    }

    /**
     * A failed read skips all copying and still sets the flag and shows the pager.
     */
    override fun onCancelled(error: DatabaseError) {
        AppConst.useMD5forFirebaseEncryption = true
        activity.setupViewPager()
    }
}
