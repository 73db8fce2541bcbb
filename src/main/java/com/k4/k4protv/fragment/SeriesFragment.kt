package com.k4.k4protv.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.k4.k4protv.R
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.adapter.SeriesCategoriesAdapter
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.model.SeriesModelClass
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The dashboard's Series page: one row per series category ("name (count)") with its posters from
 * the local database, a page of categories at a time as the list scrolls down (addMoreData), and
 * first the favourites row (category "-1") while the favourites tree holds series.
 */
class SeriesFragment : Fragment(), DashboardTVActivity.SeriesPage {

    private var loader: View? = null
    private var scope: LifecycleCoroutineScope? = null
    private var adapter: SeriesCategoriesAdapter? = null
    // The rows shown: the adapter's own list
    private val rows = ArrayList<SeriesModelClass>()
    // The categories (ID, name) not yet loaded into rows, and how many were
    private val categoriesToLoad = ArrayList<Pair<String?, String?>>()
    /**
     * Rows are numbered from 1 in load order. Number 0 is kept for the favourites row.
     */
    private var categoriesLoaded = 0
    /**
     * Only one extra page loads at a time. The flag is reset on the main thread once the adapter
     * has the page.
     */
    private var loadingMore = false
    private var favouritesReference: DatabaseReference? = null
    // The favourite series IDs last read from the tree
    private val favouriteIDs = ArrayList<String>()

    private val favouritesListener = object : ValueEventListener {
        override fun onDataChange(dataSnapshot: DataSnapshot) {
            showFavourites(favouriteIDsNewestFirst(dataSnapshot))
        }

        override fun onCancelled(databaseError: DatabaseError) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vod_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view starts from the first page
        rows.clear()
        categoriesToLoad.clear()
        categoriesLoaded = 0
        loadingMore = false
        // Starting empty makes the first snapshot count every favourite as changed, so all their
        // rows get redrawn.
        favouriteIDs.clear()
        val dashboard = requireActivity() as DashboardTVActivity
        val recyclerView = view.findViewById<DpadRecyclerView>(R.id.rv_categories)
        loader = view.findViewById(R.id.pb_loader)
        val scope = viewLifecycleOwner.lifecycleScope
        this.scope = scope
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (recyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
                // Before the adapter exists, rows is empty and any position passes this test.
                // loadMoreRows then returns on adapter == null.
                if (last >= rows.size - 2) loadMoreRows()
            }
        })

        scope.launch {
            val firstPage = withContext(Dispatchers.IO) {
                // This runs on an IO thread. loadMoreRows can't touch categoriesToLoad at the same
                // time, because adapter is still null until this page is in.
                categoriesToLoad.addAll(Common.liveStreamDBHandler?.getVODCategories("series") ?: ArrayList())
                loadRows(nextCategories())
            }
            rows.addAll(firstPage)
            val rootNode = Common.getFirebaseRootNodeAddress(dashboard, AppConst.useMD5forFirebaseEncryption)
            adapter = SeriesCategoriesAdapter(
                dashboard, rows, dashboard.binding!!.posterBGColorPalleteView, scope,
                Common.liveStreamDBHandler, dashboard.ref, rootNode
            )
            recyclerView.adapter = adapter
            favouritesReference = dashboard.ref?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_SERIES)
            favouritesReference?.addValueEventListener(favouritesListener)
        }
    }

    override fun onDestroyView() {
        // Without this, tree changes would keep reaching a fragment whose view is gone.
        favouritesReference?.removeEventListener(favouritesListener)
        favouritesReference = null
        adapter = null
        super.onDestroyView()
    }

    /** Takes the next page of categories off the list of those to load. */
    private fun nextCategories(): List<Pair<String?, String?>> {
        // The copy is needed because the next line removes these same entries. With fewer than
        // PAGE_SIZE left, the page just holds what remains.
        val page = ArrayList(categoriesToLoad.take(PAGE_SIZE))
        categoriesToLoad.subList(0, page.size).clear()
        return page
    }

    /** The rows of these categories, with their series from the local database. */
    private fun loadRows(categories: List<Pair<String?, String?>>): ArrayList<SeriesModelClass> {
        val page = ArrayList<SeriesModelClass>()
        for ((id, name) in categories) {
            val series = Common.liveStreamDBHandler?.getAllSeriesStreamsWithCategoryId(id, false) ?: ArrayList()
            page.add(SeriesModelClass().apply {
                liveStreamCategoryID = id
                liveStreamCategoryName = name
                liveStreamCounter = series.size
                // Pre-increment: with PAGE_SIZE 10, the first page is numbered 1 to 10 and the
                // second 11 to 20.
                currentIndexPosition = ++categoriesLoaded
                seriesList = series
            })
        }
        return page
    }

    /** The next page of rows, with the loader shown until the adapter has them (hideLoader). */
    private fun loadMoreRows() {
        if (loadingMore || adapter == null || categoriesToLoad.isEmpty()) return
        loadingMore = true
        loader?.visibility = View.VISIBLE
        // The categories are taken on the main thread before launching, so a later call can't take
        // the same ones.
        val categories = nextCategories()
        scope?.launch {
            val page = withContext(Dispatchers.IO) { loadRows(categories) }
            adapter?.addMoreData(page)
            // If the view is destroyed first, the coroutine is cancelled and the flag stays true
            // until onViewCreated resets it.
            loadingMore = false
        }
    }

    /**
     * The favourite IDs as the tree orders them: by their time (epoch seconds), newest first; any
     * without a time last.
     */
    private fun favouriteIDsNewestFirst(dataSnapshot: DataSnapshot): ArrayList<String> {
        val timed = ArrayList<Pair<String, Long>>()
        val untimed = ArrayList<String>()
        for (child in dataSnapshot.children) {
            val key = child.key ?: continue
            val value = child.value
            // Only a Long counts as a time. A string, fraction or boolean puts the ID among the
            // untimed.
            if (value is Long) timed.add(Pair(key, value)) else untimed.add(key)
        }
        // The sort is stable, so IDs with equal times keep the tree's order.
        val ids = ArrayList(timed.sortedByDescending { it.second }.map { it.first })
        ids.addAll(untimed)
        return ids
    }

    /**
     * Puts the favourites read from the tree in AppConst.seriesFavouritesList and in the favourites
     * row: the row is added first, updated, or (no favourites left) removed. The series whose
     * state changed wait in AppConst.seriesStreamIDsToNotify for their rows to be redrawn.
     */
    private fun showFavourites(ids: ArrayList<String>) {
        val scope = scope ?: return
        scope.launch {
            val favourites = withContext(Dispatchers.IO) {
                // IDs with no series in the local database are dropped, so the row can count fewer
                // than the tree holds.
                ids.mapNotNull { Common.liveStreamDBHandler?.getSeriesStreamsWithSeriesId(it) }
            }
            // After onDestroyView this stops before any state changes, so the next view compares
            // against an empty favouriteIDs.
            val adapter = adapter ?: return@launch
            // Both directions count: removed IDs and newly added IDs are queued for a redraw.
            for (id in favouriteIDs) if (id !in ids) AppConst.seriesStreamIDsToNotify.add(id)
            for (id in ids) if (id !in favouriteIDs) AppConst.seriesStreamIDsToNotify.add(id)
            favouriteIDs.clear()
            favouriteIDs.addAll(ids)
            AppConst.seriesFavouritesList.clear()
            AppConst.seriesFavouritesList.addAll(favourites)

            if (favourites.isNotEmpty()) {
                val favouritesRow = SeriesModelClass()
                // 0 puts this row ahead of the categories, which are numbered from 1.
                favouritesRow.currentIndexPosition = 0
                favouritesRow.liveStreamCategoryID = "-1"
                favouritesRow.liveStreamCategoryName = getString(R.string.favorites_camel_case)
                favouritesRow.liveStreamCounter = favourites.size
                favouritesRow.seriesList = ArrayList<SeriesDBModel>(favourites)
                adapter.addFavoritesInAdapter(favouritesRow, 1, "updateFromfirebase", null, favourites.size)
            } else {
                adapter.removeFavoritesRowFromAdapter(1, null, 0)
            }
        }
    }

    /** Redraws the category rows holding these series (their favourite marks). */
    override fun notifySubAdapterWithStreamIDAfterResume(streamIDs: ArrayList<String>) {
        for (row in rows) {
            val categoryID = row.liveStreamCategoryID ?: continue
            // The favourites row itself is skipped. Only category rows showing these series are
            // redrawn.
            if (categoryID != "-1" && row.seriesList.any { it.seriesID in streamIDs }) {
                adapter?.notifyRowWithCategoryID(categoryID)
            }
        }
    }

    override fun favoriteRowInsertedFirstTime(action: String?) {
        notifyPendingStreamIDs()
    }

    override fun favoriteRowRemoved(position: Int) {
        notifyPendingStreamIDs()
    }

    override fun hideLoader() {
        loader?.visibility = View.GONE
    }

    private fun notifyPendingStreamIDs() {
        if (AppConst.seriesStreamIDsToNotify.isEmpty()) return
        notifySubAdapterWithStreamIDAfterResume(ArrayList(AppConst.seriesStreamIDsToNotify))
        // The queue is emptied only after the redraw, so IDs queued before the row change are
        // redrawn once.
        AppConst.seriesStreamIDsToNotify.clear()
    }

    companion object {
        // How many categories load at a time
        private const val PAGE_SIZE = 10
    }
}
