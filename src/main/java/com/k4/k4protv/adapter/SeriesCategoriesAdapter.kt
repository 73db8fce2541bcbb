/*
 * Shows a vertical list of series categories. Each row has a title with a count and a horizontal
 * DpadRecyclerView of posters, which gets its own SeriesPosterAdapter. The adapter keeps
 * categoriesList by reference and changes it in place. The methods that change the list pair each
 * change with the matching notify call, so adapter positions stay in step with the list. After a
 * favourites change, the context, cast to DashboardTVActivity, is told which of its other rows to
 * refresh, chosen by the source string and positionToSet. AppConst.seriesFavouritesList is read
 * and AppConst.seriesStreamIDsToNotify is forwarded, then cleared.
 */
package com.k4.k4protv.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.model.SeriesModelClass
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.rubensousa.dpadrecyclerview.ParentAlignment.Edge
import com.google.firebase.database.DatabaseReference
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

/**
 * The palette view, lifecycle scope, database handler, Firebase reference and rootNode are not
 * used by this adapter itself. They are handed unchanged to every SeriesPosterAdapter it creates.
 */
class SeriesCategoriesAdapter(
    private val context: Context,
    private val categoriesList: ArrayList<SeriesModelClass>,
    private val posterBGColorPalleteView: View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String
) :
    RecyclerView.Adapter<SeriesCategoriesAdapter.ViewHolder>() {

    // Provide a direct reference to each of the views within a data item
    // Used to cache the views within the item layout for fast access

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Your holder should contain a member variable
        // for any view that will be set as you render a row

        var mainRecyclerView: DpadRecyclerView = itemView.findViewById(R.id.mainRecyclerView)
        var categoryName: TextView = itemView.findViewById(R.id.category_name)
        var rootContainer: ConstraintLayout = itemView.findViewById(R.id.rootContainer)
    }

    /**
     * Both layouts are wrapped in the same ViewHolder, which looks up mainRecyclerView,
     * category_name and rootContainer into non-null fields. So the RTL layout must contain all
     * three IDs, just like the standard one.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Inflate the custom layout

        if (Common.isSelectedLocaleRTL(context)) {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.poster_layout_rtl, parent, false)
            return ViewHolder(view)
        } else {
            val view: View = LayoutInflater.from(context)
                .inflate(R.layout.poster, parent, false)
            return ViewHolder(view)
        }
    }

    // Involves populating data into the item through holder
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Any exception thrown while binding is swallowed, so the holder simply keeps whatever
        // state it had reached when the exception was thrown.
        try {

            // A row whose seriesList is empty is collapsed entirely by the else branch instead of
            // showing an empty poster strip.
            if (categoriesList[position].seriesList.size > 0) {
                holder.rootContainer.visibility = View.VISIBLE
                holder.categoryName.visibility = View.VISIBLE
                holder.mainRecyclerView.visibility = View.VISIBLE
                if (Common.isSelectedLocaleRTL(context)) {
                    // The favourites row (ID "-1") counts the posters it actually holds. Other
                    // rows show the stored liveStreamCounter, which may differ from the loaded
                    // list size. For example, a favourites row with 3 series shows 3, while a
                    // category with counter 120 and 20 loaded posters shows 120. A null counter
                    // shows 0.
                    val videoCounter: Int = if (categoriesList[position].liveStreamCategoryID == "-1") {
                        categoriesList[position].seriesList.size
                    } else {
                        categoriesList[position].liveStreamCounter ?: 0
                    }

                    // The RTL string receives the count before the category name, while the LTR
                    // string at the other branch receives the name first.
                    holder.categoryName.text = context.getString(
                        R.string.vod_title_count_rtl,
                        videoCounter.toString(),
                        categoriesList[position].liveStreamCategoryName
                    )
                } else {
                    val videoCounter: Int = if (categoriesList[position].liveStreamCategoryID == "-1") {
                        categoriesList[position].seriesList.size
                    } else {
                        categoriesList[position].liveStreamCounter ?: 0
                    }

                    holder.categoryName.text = context.getString(
                        R.string.vod_title_count,
                        categoriesList[position].liveStreamCategoryName,
                        videoCounter.toString()
                    )
                }

                // The strategy is queried during layout, so it reads the row's current width
                // rather than its width at bind time. On a 1920 px wide row, 960 px of posters are
                // laid out beyond the start edge, and none beyond the end.
                holder.mainRecyclerView.setExtraLayoutSpaceStrategy(
                    object : ExtraLayoutSpaceStrategy {
                        override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                            return holder.mainRecyclerView.width / 2
                        }

                        override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                            return 0
                        }
                    }
                )

                // A row without a currentIndexPosition starts at its first poster.
                val posterAdapter = SeriesPosterAdapter(
                    context,
                    categoriesList[position].seriesList,
                    posterBGColorPalleteView,
                    categoriesList[position].currentIndexPosition ?: 0,
                    lifecycleScope,
                    liveStreamDBHandler,
                    firebaseDBReference,
                    rootNode,
                    categoriesList[position].liveStreamCategoryName + " (" + categoriesList[position].liveStreamCounter + ")"
                )
                // This value becomes the offset of the parent alignment below.
                val px_35dp = Common.convertPixeltoDp(35, context)
                // The alignment uses the MIN edge, the 35 offset from above and a 0.45 fraction of
                // the row, with fraction alignment enabled, to position the focused poster.
                val parentAlignment = ParentAlignment(Edge.MIN, px_35dp, 0.45f, true, false)

                holder.mainRecyclerView.setParentAlignment(parentAlignment, true)

                // One linear interpolator is shared by every smooth scroll in this row. Each
                // smooth scroll takes 200 ms whatever its distance.
                val interpolator = LinearInterpolator()
                holder.mainRecyclerView.setSmoothScrollBehavior(
                    object : DpadRecyclerView.SmoothScrollByBehavior {
                        override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                            return 200
                        }

                        override fun configSmoothScrollByInterpolator(
                            dx: Int,
                            dy: Int
                        ): Interpolator {
                            return interpolator
                        }
                    })
                // With both flags false, pressing past the first or the last poster keeps focus
                // inside this row.
                holder.mainRecyclerView.setFocusOutAllowed(false, false)
                // A new SeriesPosterAdapter is created on every bind, replacing the one a recycled
                // holder was showing.
                holder.mainRecyclerView.adapter = posterAdapter
            } else {
                // Holders are recycled: one hidden here is shown again when the branch above
                // binds it to a non-empty row.
                holder.rootContainer.visibility = View.GONE
                holder.categoryName.visibility = View.GONE
                holder.mainRecyclerView.visibility = View.GONE
            }
        } catch (ignore: java.lang.Exception) {
        }


    }

    // Returns the total count of items in the list
    override fun getItemCount(): Int {
        return categoriesList.size
    }

    /**
     * New rows are appended after the existing ones. If 10 rows exist and 5 arrive, positions 10
     * to 14 are reported as inserted. The loader is hidden only when the context is
     * DashboardTVActivity.
     */
    fun addMoreData(newSeriesList: ArrayList<SeriesModelClass>) {
        try {
            val previousDataSize = categoriesList.size
            categoriesList.addAll(newSeriesList)
            notifyItemRangeInserted(previousDataSize, newSeriesList.size)
            if (context is DashboardTVActivity) {
                context.hideLoader()
            }
        } catch (ignore: java.lang.Exception) {
        }
    }

    // The first row carries category ID "-1" while it holds the favourites
    fun addFavoritesInAdapter(
        favoriteSeriesModelClass: SeriesModelClass,
        positionToSet: Int,
        source: String?,
        categoryID: String?,
        newFavouriteCount: Int
    ) {
        // With an empty category list nothing happens at all, so a favourites row can only be
        // added once at least one category is present.
        if (categoriesList.size > 0) {
            if (categoriesList[0].liveStreamCategoryID!! == "-1") {
                // The existing row object is updated in place with the incoming name, ID and list.
                // notifyItemChanged(0) then rebinds it, which builds a fresh poster adapter over
                // the new seriesList.
                val favouritesRow = categoriesList[0]
                favouritesRow.liveStreamCategoryName = favoriteSeriesModelClass.liveStreamCategoryName
                favouritesRow.liveStreamCategoryID = favoriteSeriesModelClass.liveStreamCategoryID
                favouritesRow.seriesList = favoriteSeriesModelClass.seriesList
                categoriesList[0] = favouritesRow
                notifyItemChanged(0)

                // An empty source passes the new count as text to top picks. A null source matches
                // neither branch, so nothing beyond the row refresh happens.
                if (source == "") {
                    (context as DashboardTVActivity).notifyTopPicksAdapter(newFavouriteCount.toString())
                    context.notifyContinueWatchingAdapterFavorites(newFavouriteCount)
                } else if (source.equals("updateFromfirebase")) {
                    try {
                        // Collects the IDs of the current favourites as strings, skipping null
                        // entries and entries without a seriesID.
                        val stringListFavSeries = ArrayList<String>()
                        if (AppConst.seriesFavouritesList.isNotEmpty()) {
                            for (favourite in AppConst.seriesFavouritesList) {
                                if (null != favourite && null != favourite.seriesID) {
                                    stringListFavSeries.add((favourite.seriesID).toString())
                                }
                            }
                        }
                        if (context is DashboardTVActivity) {
                            context.notifyTopPicksAdapterAfterResume(
                                stringListFavSeries
                            )
                            context.notifyContinueWatchingAdapterFavorites(newFavouriteCount)
                        }
                        // The queued stream IDs are copied into a new list before being passed on.
                        // The queue is then cleared, so each ID is forwarded once. If anything
                        // above throws, the catch skips the clear.
                        if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {
                            val stringList = ArrayList<String>()
                            stringList.addAll(AppConst.seriesStreamIDsToNotify)
                            (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeSeries(
                                stringList
                            )

                        }
                        AppConst.seriesStreamIDsToNotify.clear()
                    } catch (ignored: Exception) {
                    }
                }
            } else {
                try {
                    // No favourites row exists yet, so one is inserted at the top and every
                    // category moves down one position.
                    categoriesList.add(0, favoriteSeriesModelClass)
                    notifyItemInserted(0)
                    // When positionToSet is 1 but the context is not DashboardTVActivity, neither
                    // this branch nor the next runs, and only the insert happens.
                    if (positionToSet == 1 && context is DashboardTVActivity) {
                        context.favoriteRowInsertedSeriesFirstTime(source)
                        context.notifyTopPicksAdapter(newFavouriteCount.toString())
                        context.notifyContinueWatchingAdapterFavorites(newFavouriteCount)
                    } else if (positionToSet != 1) {
                        // Only "top_picks" skips refreshing top picks. That row presumably
                        // triggered the change, so it only gets the first-time insert notice and
                        // the continue-watching count.
                        if (source == "top_picks") {
                            (context as DashboardTVActivity).favoriteRowInsertedSeriesFirstTime(source)
                            context.notifyContinueWatchingAdapterFavorites(newFavouriteCount)
                        } else if (source == "updateFromfirebase") {

                            // Because positionToSet 1 was handled above, this branch runs for
                            // values 0 or below: 0 also announces the first-time insert, while 3
                            // goes to the else branch. Both branches use the count-free refresh
                            // calls.
                            if (positionToSet < 2) {
                                (context as DashboardTVActivity).notifyTopPicksAdapter()
                                context.favoriteRowInsertedSeriesFirstTime(source)
                                context.notifyContinueWatchingAdapter()
                            } else {
                                (context as DashboardTVActivity).notifyTopPicksAdapter()
                                context.notifyContinueWatchingAdapter()
                            }

                            // Forwards and then clears the queued stream IDs, just as the update
                            // path for an existing favourites row does.
                            if (AppConst.seriesStreamIDsToNotify.isNotEmpty()) {
                                val stringList = ArrayList<String>()
                                stringList.addAll(AppConst.seriesStreamIDsToNotify)
                                context.notifySubAdapterWithStreamIDAfterResumeSeries(stringList)
                            }
                            AppConst.seriesStreamIDsToNotify.clear()
                        } else if (source == "resumed") {
                            (context as DashboardTVActivity).notifyTopPicksAdapter(newFavouriteCount.toString())
                            context.notifyContinueWatchingAdapterFavorites(newFavouriteCount)
                            (context as DashboardTVActivity).favoriteRowInsertedSeriesFirstTime(source)
                        } else {
                            (context as DashboardTVActivity).notifyTopPicksAdapter(newFavouriteCount.toString())
                            context.notifyContinueWatchingAdapterFavorites(newFavouriteCount)
                        }
                    }
                } catch (ignore: java.lang.Exception) {
                }
            }
        }


    }

    /**
     * Nothing is removed unless row 0 is the favourites row. The activity hears about the removal,
     * with the remaining count, only when positionToSet is 1.
     */
    fun removeFavoritesRowFromAdapter(positionToSet: Int, source: String?, favouriteCount: Int) {
        if (categoriesList.size > 0 && categoriesList[0].liveStreamCategoryID == "-1") {
            categoriesList.removeAt(0)
            notifyItemRemoved(0)
            if (positionToSet == 1) {
                (context as DashboardTVActivity).favoriteRowRemovedSeries(favouriteCount)
            }
        }
    }

    /**
     * Rebinds only the first row whose ID matches, which recreates its poster adapter. Rows with a
     * null ID never match, and an unknown ID changes nothing.
     */
    fun notifyRowWithCategoryID(categoryID: String) {
        for (index in categoriesList.indices) {
            if (categoriesList[index].liveStreamCategoryID.equals(categoryID)) {
                notifyItemChanged(index)
                break
            }
        }
    }

}
