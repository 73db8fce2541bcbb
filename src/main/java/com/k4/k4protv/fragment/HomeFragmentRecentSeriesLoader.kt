/*
 * Reads the snapshot and sorts its data into three maps keyed by each top-level child's key. It
 * then removes every series row from the shared AppConst list and has loadRecentSeriesEpisodes
 * build candidate rows on the IO dispatcher. It keeps the first qualifying row per series, appends
 * these rows to the shared list, re-sorts that list and shows it. The shared list is changed in
 * place and handed directly to the adapter, so the adapter and this loader share one object. After
 * the IO block, load resumes on the caller's dispatcher and then changes views, so it has to be
 * called from one that may touch them.
 */
package com.k4.k4protv.fragment

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DataSnapshot
import com.k4.k4protv.adapter.ContinueWatchingMoviesSeriesAdapter
import com.k4.k4protv.model.ContinueWatchingMoviesSeriesClass
import com.k4.k4protv.pojo.FirebaseRecentSeriesEpisodesModel
import com.k4.k4protv.utils.AppConst
import java.util.Collections
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads recent series episodes snapshot and updates continue watching movies & series.
 *
 * Responsibilities:
 * - Parse Firebase snapshot of recently watched series episodes
 * - Map episodes to ContinueWatchingMoviesSeriesClass
 * - De-duplicate series by seriesID
 * - Update global continue-watching list and UI adapter
 */
internal class HomeFragmentRecentSeriesLoader(
    private val rootSnapshot: DataSnapshot,
    private val fragment: HomeFragment
) {
    suspend fun load() {
        // ------------------- PHASE 1: SNAPSHOT PARSING -------------------
        val recentSeriesEpisodesClassMap: MutableMap<String, Any> = LinkedHashMap()
        // Holds the timestamp child's value for each top-level key; a key with no timestamp child
        // is absent.
        val recentEpisodesOrderMap: MutableMap<String, Any> = LinkedHashMap()
        // Holds the showInContinueWatchingList child's value for each top-level key.
        val recentSeries: MutableMap<String, Any> = LinkedHashMap()

        for (recentEpisodesSeriesOrderDs in rootSnapshot.children) {
            val recentEpisodesSeriesListMap: MutableMap<String, Any> = LinkedHashMap()

            // child(key) reads the same node as the outer loop variable, so this loop walks that
            // node's own children.
            for (recentEpisodesSeriesDS in
                rootSnapshot.child(recentEpisodesSeriesOrderDs.key.toString()).children) {

                val recentEpisodesSeriesMap: MutableMap<String, Any> = LinkedHashMap()

                when {
                    recentEpisodesSeriesDS.key.toString() == "timestamp" -> {
                        // A null value throws at the !! here; nothing in load catches it, so the
                        // whole load stops.
                        recentEpisodesOrderMap[recentEpisodesSeriesOrderDs.key.toString()] =
                            recentEpisodesSeriesDS.value!!
                    }

                    recentEpisodesSeriesDS.key.toString() == "showInContinueWatchingList" -> {
                        recentSeries[recentEpisodesSeriesOrderDs.key.toString()] =
                            recentEpisodesSeriesDS.value!!
                    }

                    else -> {
                        // Any child that is not one of the two special keys counts as an episode,
                        // and only its direct children are copied.
                        for (recentEpisodeDS in recentEpisodesSeriesDS.children) {
                            recentEpisodesSeriesMap[recentEpisodeDS.key.toString()] =
                                recentEpisodeDS.value!!
                        }
                        recentEpisodesSeriesListMap[recentEpisodesSeriesDS.key.toString()] =
                            recentEpisodesSeriesMap
                    }
                }
            }

            // Stored even when it is empty, so every top-level key appears in this map.
            recentSeriesEpisodesClassMap[recentEpisodesSeriesOrderDs.key.toString()] =
                recentEpisodesSeriesListMap
        }

        // ------------------- PHASE 2: CLEAR OLD SERIES -------------------
        try {
            // Series rows from earlier loads are removed before new ones are added, while rows of
            // other stream types stay. The explicit iterator allows removal during the walk.
            val iterator = AppConst.continueWatchingMoviesSeriesListFromFirebase.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().streamType == "series") {
                    iterator.remove()
                }
            }
        } catch (_: Exception) {
            // ignore
        }

        // ------------------- PHASE 3: MAP TO CONTINUE WATCHING -------------------
        val continueWatchingMoviesSeriesClassList = mutableListOf<ContinueWatchingMoviesSeriesClass>()
        val recentSeriesEpisodesModelList = mutableListOf<FirebaseRecentSeriesEpisodesModel>()

        withContext(Dispatchers.IO) {
            // Both lists are handed over empty. Whatever this call adds to
            // continueWatchingMoviesSeriesClassList is what the sort and filter below work on.
            loadRecentSeriesEpisodes(
                recentSeriesEpisodesClassMap = recentSeriesEpisodesClassMap,
                recentSeriesEpisodesModelList = recentSeriesEpisodesModelList,
                fragment = fragment,
                recentEpisodesOrderMap = recentEpisodesOrderMap,
                recentSeries = recentSeries,
                continueWatchingMoviesSeriesClassList = continueWatchingMoviesSeriesClassList
            )
        }

        // ------------------- PHASE 4: SORT + DEDUPE + MERGE -------------------
        try {

            // Any exception from the sort, the filter or the merge is swallowed here, so the
            // shared list can end up with only part of the new rows.
            Collections.sort(
                continueWatchingMoviesSeriesClassList,
                TimestampComparator()
            )
            // Sorting ascending with TimestampComparator and then reversing gives descending
            // order. The de-duplication below keeps the first entry it meets per series, so that
            // first entry wins.
            continueWatchingMoviesSeriesClassList.reverse()

            val distinctSeriesList = mutableListOf<ContinueWatchingMoviesSeriesClass>()

            // A row passes only when streamType is series and both flags equal the string "true".
            // If two passing rows share a seriesID, only the one nearer the front after the
            // reversal is kept.
            for (cw in continueWatchingMoviesSeriesClassList) {
                if (cw.streamType == "series" &&
                    cw.showInContinueWatchingList == "true" &&
                    cw.recentlyWatchedStatus == "true"
                ) {
                    var isDuplicate = "false"
                    // The scan is linear for each row, so the cost grows with the square of the
                    // number of qualifying rows.
                    for (item in distinctSeriesList) {
                        if (cw.seriesID == item.seriesID) {
                            isDuplicate = "true"
                            break
                        }
                    }
                    if (isDuplicate != "true") {
                        distinctSeriesList.add(cw)
                    }
                }
            }

            for (cw in distinctSeriesList) {
                // contains relies on ContinueWatchingMoviesSeriesClass.equals, so which rows count
                // as already present depends on that class's equality.
                if (!AppConst.continueWatchingMoviesSeriesListFromFirebase.contains(cw)) {
                    AppConst.continueWatchingMoviesSeriesListFromFirebase.add(cw)
                }
            }
        } catch (_: Exception) {
            // ignore
        }

        // ------------------- PHASE 5: UI UPDATE -------------------
        if (AppConst.continueWatchingMoviesSeriesListFromFirebase.isNotEmpty()) {

            // The heading is handled only when the list was hidden. A visible list with a hidden
            // heading is left unchanged.
            if (fragment.binding?.rvMainContent?.visibility != View.VISIBLE) {
                fragment.binding?.rvMainContent?.visibility = View.VISIBLE
                if (fragment.binding?.tvContinueWatching?.visibility != View.VISIBLE) {
                    fragment.binding?.tvContinueWatching?.visibility = View.VISIBLE
                }
            }

            // An existing adapter with at least one item is reused. A null adapter, or one with
            // zero items, is replaced by a new adapter that is attached to the list.
            if (fragment.adapterContinueWatching != null &&
                fragment.adapterContinueWatching?.itemCount != 0
            ) {
                try {
                    // New series rows were added at the end of a list that also holds other rows,
                    // so the whole list is sorted and reversed again before display.
                    Collections.sort(
                        AppConst.continueWatchingMoviesSeriesListFromFirebase,
                        TimestampComparator()
                    )
                    AppConst.continueWatchingMoviesSeriesListFromFirebase.reverse()
                } catch (_: Exception) {
                }
                fragment.adapterContinueWatching?.updateDataSet(
                    AppConst.continueWatchingMoviesSeriesListFromFirebase
                )
            } else {
                try {
                    Collections.sort(
                        AppConst.continueWatchingMoviesSeriesListFromFirebase,
                        TimestampComparator()
                    )
                    AppConst.continueWatchingMoviesSeriesListFromFirebase.reverse()
                } catch (_: Exception) {
                }

                // contextt and posterBGColorPalleteView are force-unwrapped, so this throws if the
                // fragment has no context or binding at this point.
                fragment.adapterContinueWatching =
                    ContinueWatchingMoviesSeriesAdapter(
                        fragment.contextt!!,
                        AppConst.continueWatchingMoviesSeriesListFromFirebase,
                        fragment.binding?.posterBGColorPalleteView!!,
                        fragment.liveStreamDBHandlerFragment,
                        fragment.lifecycleScope,
                        fragment.rq,
                        fragment.fr,
                        fragment.dt,
                        fragment.df,
                        fragment.elv,
                        fragment.fmw,
                        fragment.ukd,
                        fragment.unad,
                        fragment.uk,
                        fragment.una,
                        AppConst.rowIndexContinueWatching,
                        fragment.loginPreferencesSharedPref
                    )

                fragment.binding?.rvMainContent?.adapter = fragment.adapterContinueWatching
            }

        } else {
            // Reached when the shared list is empty after the merge, for example when no row
            // qualified and no other rows remain.
            fragment.removeContinueWatchingMoviesAndSeriesAndNotifyAdapter("series")
        }
    }
}
