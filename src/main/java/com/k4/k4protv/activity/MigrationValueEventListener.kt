package com.k4.k4protv.activity

import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common

import f4.a_2
import f4.b_2
import f4.p_2

/**
 * Listener for a one-time read of the user's old data node; whether the read succeeds or fails, it
 * ends by switching on MD5 node addressing and building the dashboard pager.
 */
class MigrationValueEventListener(
    private val activity: DashboardTVActivity
) :
    p_2 {

    override fun onDataChange(rootSnapshot: a_2) {
        // When the old node holds data, each favourite and recent list is copied under the
        // MD5-addressed root; when it is empty, only the migrated marker is written.
        if(rootSnapshot.c()) {
            // Rewrite the existing favourites and recents in the current layout
            if(rootSnapshot.b(AppConst.PARENT_PATH_FAV).c()){
                if(rootSnapshot.b(AppConst.PARENT_PATH_FAV).b(AppConst.CHILD_PATH_LIVE).c()){
                    val favLiveData = HashMap<String?, Any?>()
                    for (favSnapShot in rootSnapshot.b(AppConst.PARENT_PATH_FAV).b(AppConst.CHILD_PATH_LIVE).d()) {
                        // Only the keys are kept and every value is replaced by the current time
                        // in seconds, so old values are dropped and all entries share one
                        // timestamp.
                        favLiveData[favSnapShot.e().toString()] = System.currentTimeMillis()/1000
                    }
                    Common.getFirebaseRootNodeAddress(activity.context, true).let {
                        // Set replaces the whole target list, so entries already under the new
                        // root for this list are overwritten.
                        activity.ref?.j(it)?.j(AppConst.PARENT_PATH_FAV)?.j(AppConst.CHILD_PATH_LIVE)!!.s(favLiveData, FavLiveListener())
                    }
                }


                if(rootSnapshot.b(AppConst.PARENT_PATH_FAV).b(AppConst.CHILD_PATH_MOVIES).c()){
                    val favMoviesData = HashMap<String?, Any?>()
                    for (favSnapShot in rootSnapshot.b(AppConst.PARENT_PATH_FAV).b(AppConst.CHILD_PATH_MOVIES).d()) {
                        favMoviesData[favSnapShot.e().toString()] = System.currentTimeMillis()/1000
                    }
                    Common.getFirebaseRootNodeAddress(activity.context, true).let {
                        activity.ref?.j(it)?.j(AppConst.PARENT_PATH_FAV)?.j(AppConst.CHILD_PATH_MOVIES)!!.s(favMoviesData, FavMoviesListener())
                    }
                }


                if(rootSnapshot.b(AppConst.PARENT_PATH_FAV).b(AppConst.CHILD_PATH_SERIES).c()){
                    val favSeriesData = HashMap<String?, Any?>()
                    for (favSnapShot in rootSnapshot.b(AppConst.PARENT_PATH_FAV).b(AppConst.CHILD_PATH_SERIES).d()) {
                        favSeriesData[favSnapShot.e().toString()] = System.currentTimeMillis()/1000
                    }
                    Common.getFirebaseRootNodeAddress(activity.context, true).let {
                        activity.ref?.j(it)?.j(AppConst.PARENT_PATH_FAV)?.j(AppConst.CHILD_PATH_SERIES)!!.s(favSeriesData, FavSeriesListener())
                    }
                }

            }

            if(rootSnapshot.b(AppConst.PARENT_PATH_RECENT).c()){
                if(rootSnapshot.b(AppConst.PARENT_PATH_RECENT).b(AppConst.CHILD_PATH_LIVE).c()){
                    val recentLiveData = HashMap<String?, Any?>()
                    for (recentSnapShot in rootSnapshot.b(AppConst.PARENT_PATH_RECENT).b(AppConst.CHILD_PATH_LIVE).d()) {
                        recentLiveData[recentSnapShot.e().toString()] = System.currentTimeMillis()/1000
                    }
                    Common.getFirebaseRootNodeAddress(activity.context, true).let {
                        activity.ref?.j(it)?.j(AppConst.PARENT_PATH_RECENT)?.j(AppConst.CHILD_PATH_LIVE)!!.s(recentLiveData, RecentLiveListener())
                    }
                }


                if(rootSnapshot.b(AppConst.PARENT_PATH_RECENT).b(AppConst.CHILD_PATH_MOVIES).c()){
                    for (recentSnapShot in rootSnapshot.b(AppConst.PARENT_PATH_RECENT).b(AppConst.CHILD_PATH_MOVIES).d()) {
                        val recentMoviesData = HashMap<String, Any>()
                        // Every child field of a recent movie is copied as it is, with a fresh
                        // timestamp added; a null value throws here.
                        for (recentSnapShot2 in rootSnapshot.b(AppConst.PARENT_PATH_RECENT).b(AppConst.CHILD_PATH_MOVIES).b(recentSnapShot.e()!!).d()) {
                            recentMoviesData[recentSnapShot2.e()!!] = recentSnapShot2.g()!!
                        }
                        val timestamp = System.currentTimeMillis()/1000
                        recentMoviesData["timestamp"] = timestamp
                        Common.getFirebaseRootNodeAddress(activity.context, true).let {
                            activity.ref?.j(it)?.j(AppConst.PARENT_PATH_RECENT)?.j(AppConst.CHILD_PATH_MOVIES)?.j(recentSnapShot.e()!!)!!.s(recentMoviesData, RecentMovieItemListener())
                        }
                    }
                }


                if(rootSnapshot.b(AppConst.PARENT_PATH_RECENT).b(AppConst.CHILD_PATH_SERIES).c()){
                    for (recentSnapShot in rootSnapshot.b(AppConst.PARENT_PATH_RECENT).b(AppConst.CHILD_PATH_SERIES).d()) {
                        val recentSeriesData = HashMap<String, Any>()
                        // If no episode child exists, this stays empty and the remaining fields
                        // are written under a child with an empty key.
                        var recentSeriesEpisode: String = ""
                        for (recentSnapShot2 in rootSnapshot.b(AppConst.PARENT_PATH_RECENT).b(AppConst.CHILD_PATH_SERIES).b(recentSnapShot.e()!!).d()) {
                            if(recentSnapShot2.e()!! == "episode") {
                                recentSeriesEpisode = recentSnapShot2.g().toString()
                            }else{
                                recentSeriesData[recentSnapShot2.e()!!] = recentSnapShot2.g()!!
                            }
                        }
                        val timestamp = System.currentTimeMillis()/1000
                        recentSeriesData["lastWatched"] = "true"

                        val updates = HashMap<String, Any>()
                        updates["timestamp"] = timestamp
                        updates["showInContinueWatchingList"] = "true"

                        Common.getFirebaseRootNodeAddress(activity.context, true).let {
                            // The series node gets the flags, the episode child gets the remaining fields
                            val seriesRef = activity.ref?.j(it)?.j(AppConst.PARENT_PATH_RECENT)?.j(AppConst.CHILD_PATH_SERIES)?.j(recentSnapShot.e()!!)!!
                            // Update merges these flags into the series node rather than replacing
                            // it, so other children already there are kept.
                            seriesRef.r(updates)
                            seriesRef.j(recentSeriesEpisode).r(recentSeriesData)
                        }
                    }
                }
            }

            // The migrated marker is written with set on the new root, which replaces anything
            // else already stored at that node.
            val map = HashMap<String?, Any?>()
            map["migrated"] = "true"
            Common.getFirebaseRootNodeAddress(activity.context, true).let {
                activity.ref?.j(it)!!.s(map, MigratedListener())
            }
            // The flag changes only after all writes are queued, since they are addressed with
            // true passed in directly, not through this flag.
            AppConst.useMD5forFirebaseEncryption = true
        } else {
            // Set before the address is built, because that address is derived from this flag.
            AppConst.useMD5forFirebaseEncryption = true
            val map = HashMap<String?, Any?>()
            map["migrated"] = "true"
            Common.getFirebaseRootNodeAddress(activity.context, AppConst.useMD5forFirebaseEncryption).let {
                // Update keeps any existing data at the new root and only adds the marker.
                activity.ref?.j(it)!!.r(map)
            }
        }

        activity.setupViewPager()
    }

    /**
     * On a failed read no migration happens, but the app still moves to MD5 addressing and
     * continues.
     */
    override fun onCancelled(error: b_2) {
        AppConst.useMD5forFirebaseEncryption = true
        activity.setupViewPager()
    }
}
