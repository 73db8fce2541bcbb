/*
 * Backs a vertical list of movie category rows on a TV dashboard, where each row shows a title
 * with a count above a horizontal DpadRecyclerView of posters fed by its own MoviePosterAdapter.
 * The category list is held by reference and changed in place. A favourites row, marked by
 * category ID "-1", lives at index 0 and is inserted, replaced or removed by the favourites
 * methods. Those methods then call back into DashboardTVActivity to refresh its other rows and
 * drain the shared AppConst.moviesStreamIDsToNotify queue, while addMoreData appends further pages
 * and hides the loader.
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
import com.k4.k4protv.model.MoviesModelClass
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.k4.k4protv.utils.SmartersLog
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ParentAlignment

import com.google.firebase.database.DatabaseReference

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

class MovieCategoriesAdapter(
    private val context: Context,
    private val categoriesList: ArrayList<MoviesModelClass>,
    private val posterBGColorPalleteView: View,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String
) :
    RecyclerView.Adapter<MovieCategoriesAdapter.ViewHolder>() {

    private val TAG = this::class.java.simpleName
    /**
     * Rows with no movies are collapsed. Any other row gets its title, scroll, alignment and focus
     * setup and a fresh poster adapter. An exception at any step is caught, and the holder keeps
     * whatever state it had reached.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        SmartersLog.e(TAG, "movie cat adapter $position loaded in recyclerview")
        try {
            if (categoriesList[position].moviesList.size > 0) {
                holder.rootContainer.visibility = View.VISIBLE
                holder.categoryName.visibility = View.VISIBLE
                holder.mainRecyclerView.visibility = View.VISIBLE
                val isRTL = Common.isSelectedLocaleRTL(context)
                // Both locale branches compute the same count. The favourites row counts the
                // movies it actually holds, and other rows use liveStreamCounter, falling back to
                // 0 when it is null, so a null counter shows as "0".
                val countMovies = if (isRTL) {

                    if (categoriesList[position].liveStreamCategoryID == "-1") {
                        categoriesList[position].moviesList.size
                    } else {
                        categoriesList[position].liveStreamCounter ?: 0
                    }
                } else {
                    if (categoriesList[position].liveStreamCategoryID == "-1") {
                        categoriesList[position].moviesList.size
                    } else {
                        categoriesList[position].liveStreamCounter ?: 0
                    }
                }

                // The two string resources take their arguments in opposite order: the RTL one
                // takes the count first and then the name, and the LTR one takes the name first
                // and then the count.
                if (isRTL) {
                    holder.categoryName.text = context.getString(
                        R.string.vod_title_count_rtl,
                        countMovies.toString(),
                        categoriesList[position].liveStreamCategoryName
                    )
                } else {
                    holder.categoryName.text = context.getString(
                        R.string.vod_title_count,
                        categoriesList[position].liveStreamCategoryName,
                        countMovies.toString()
                    )
                }


                // Lays out half the row's width beyond the start edge and nothing beyond the end.
                // For example, a 1920 px row keeps 960 px of posters laid out before the start, so
                // scrolling back has views ready.
                holder.mainRecyclerView.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                        return holder.mainRecyclerView.width / 2
                    }

                    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                        return 0
                    }
                })

                // A row without a currentIndexPosition starts at its first poster.
                val movieHorizontalAdapter = MoviePosterAdapter(
                    context,
                    categoriesList[position].moviesList,
                    posterBGColorPalleteView, categoriesList[position].currentIndexPosition ?: 0,
                    liveStreamDBHandler, lifecycleScope, firebaseDBReference, rootNode,
                    categoriesList[position].liveStreamCategoryName + " (" + categoriesList[position].liveStreamCounter + ")"
                )
                // A value of 35 is converted by Common.convertPixeltoDp and used as the alignment
                // offset below.
                val paddingPixels = Common.convertPixeltoDp(35, context)

                // Places the focused poster relative to a keyline at 45% of the row width plus the
                // offset, with the MIN edge taking precedence near the start of the row.
                val configLayoutSpaceBehavior: ParentAlignment = ParentAlignment(
                    ParentAlignment.Edge.MIN,
                    paddingPixels,
                    0.45f,
                    true,
                    false
                )
                holder.mainRecyclerView.setParentAlignment(configLayoutSpaceBehavior, true)

                val interpolator: Interpolator = LinearInterpolator()

                // Every smooth scroll in the row uses the same linear interpolator and a fixed 200
                // ms duration, whatever the distance dx or dy.
                holder.mainRecyclerView.setSmoothScrollBehavior(object :
                    DpadRecyclerView.SmoothScrollByBehavior {
                    override fun configSmoothScrollByInterpolator(
                        dx: Int,
                        dy: Int
                    ): Interpolator? {
                        return interpolator
                    }

                    override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                        return 200
                    }
                })

                // Keeps focus from leaving the row past either end when the user presses left or
                // right at the first or last poster.
                holder.mainRecyclerView.setFocusOutAllowed(false, false)

                // The adapter is set only after all of the row's behaviour has been configured.
                // Because a new MoviePosterAdapter is built on every bind, a rebound row starts
                // again from currentIndexPosition.
                holder.mainRecyclerView.setAdapter(movieHorizontalAdapter)
            } else {
                // Holders are recycled: one hidden here is shown again when the branch above
                // binds it to a non-empty row.
                holder.rootContainer.visibility = View.GONE
                holder.categoryName.visibility = View.GONE
                holder.mainRecyclerView.visibility = View.GONE
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The layout is chosen from the locale when the holder is created and viewType is ignored, so
     * holders created earlier keep the layout they were inflated with.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (Common.isSelectedLocaleRTL(context)) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.poster_layout_rtl, parent, false)
    
            ViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(context).inflate(R.layout.poster, parent, false)
    
            ViewHolder(view)
        }
    }

    /**
     * Takes one of two paths. If index 0 is already the favourites row, its name, ID and movie
     * list are replaced in place and the row is redrawn. Otherwise the given model is inserted at
     * index 0, which shifts every other row down by one. After either path, the dashboard is told
     * what to refresh based on action and rowType.
     */
    fun addFavoritesInAdapter(
        favoriteMovieModelClass: MoviesModelClass,
        rowType: Int,
        action: String?,
        status: String?,
        position: Int
    ) {
        if (categoriesList.size > 0) {

            // Category ID "-1" marks the favourites row
            if (categoriesList[0].liveStreamCategoryID!! == "-1") {
                val favouritesRow = categoriesList[0]
                favouritesRow.liveStreamCategoryName = favoriteMovieModelClass.liveStreamCategoryName
                favouritesRow.liveStreamCategoryID = favoriteMovieModelClass.liveStreamCategoryID
                favouritesRow.moviesList = favoriteMovieModelClass.moviesList
                categoriesList[0] = favouritesRow
                notifyItemChanged(0)

                // An empty action refreshes top picks and continue watching for the given
                // position. "updateFromfirebase" instead rebuilds top picks from the current
                // favourites. Any other action stops after the row update.
                if (action == "") {
                    (context as DashboardTVActivity).notifyTopPicksAdapter(position.toString())
                    (context as DashboardTVActivity).notifyContinueWatchingAdapterFavorites(position)
                } else if (action == "updateFromfirebase") {
                    // Gathers the non-null streamIds from AppConst.movieFavouritesList as the
                    // favourite set for top picks.
                    val favouriteIDsMovies = ArrayList<String>()
                    try {
                        AppConst.apply {
                            if (movieFavouritesList.isNotEmpty()) {
                                for (model in movieFavouritesList) {
                                    if (model != null) {
                                        if (model.streamId != null) {
                                            model.streamId?.let {
                                                favouriteIDsMovies.add(
                                                    it
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (context != null) {
                            if (context is DashboardTVActivity) {
                                context.notifyTopPicksAdapterAfterResume(
                                    favouriteIDsMovies
                                )
                                context.notifyContinueWatchingAdapterFavorites(
                                    position
                                )
                            }
                        }

                        // With nothing queued, this returns before the clear below. Otherwise the
                        // queue is copied first so that the activity receives a snapshot, and it
                        // is emptied only after the call.
                        if (AppConst.moviesStreamIDsToNotify.isEmpty()) {
                            return
                        }
                        val streamIDs = ArrayList<String>()
                        streamIDs.addAll(AppConst.moviesStreamIDsToNotify)

                        (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeMovies(
                            streamIDs
                        )
                        AppConst.moviesStreamIDsToNotify.clear()
                    } catch (ignored: Exception) {

                    }
                }
                // Returning here keeps the insert path below from adding a second favourites row.
                return
            }

            try {
                categoriesList.add(0, favoriteMovieModelClass)
                notifyItemInserted(0)


                // rowType 1 runs the first-time insert callback and position-based refreshes, but
                // only when the context is the dashboard. For any other context the row is
                // inserted and nothing else happens.
                if (rowType == 1) {
                    if (context !is DashboardTVActivity) {
                        return
                    }

                    context.favoriteRowInsertedMoviesFirstTime(action)

                    context.notifyTopPicksAdapter(position.toString())
                    context.notifyContinueWatchingAdapterFavorites(position)
                } else {
                    if (action == "top_picks") {
                        (context as DashboardTVActivity).favoriteRowInsertedMoviesFirstTime(action)
                    } else if (action == "updateFromfirebase") {
                        // Under "updateFromfirebase", rowType 2 or higher refreshes without a
                        // position and skips the first-time callback. Lower values also run
                        // favoriteRowInsertedMoviesFirstTime.
                        if (rowType >= 2) {
                            (context as DashboardTVActivity).notifyTopPicksAdapter()
                            (context as DashboardTVActivity).notifyContinueWatchingAdapter()
                            if (AppConst.moviesStreamIDsToNotify.isEmpty()) {
                                return
                            }
                            val streamIDs = ArrayList<String>()
                            streamIDs.addAll(AppConst.moviesStreamIDsToNotify)

                            (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeMovies(
                                streamIDs
                            )
                        } else {
                            (context as DashboardTVActivity).notifyTopPicksAdapter()
                            (context as DashboardTVActivity).favoriteRowInsertedMoviesFirstTime(action)
                            (context as DashboardTVActivity).notifyContinueWatchingAdapter()
                            if (AppConst.moviesStreamIDsToNotify.isEmpty()) {
                                return
                            }
                            val streamIDs = ArrayList<String>()
                            streamIDs.addAll(AppConst.moviesStreamIDsToNotify)

                            (context as DashboardTVActivity).notifySubAdapterWithStreamIDAfterResumeMovies(
                                streamIDs
                            )
                        }
                        // This clear is reached only when the queue was non-empty, because both
                        // branches above return early when it is empty.
                        AppConst.moviesStreamIDsToNotify.clear()

                    } else if (action == "resumed") {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(position.toString())
                        (context as DashboardTVActivity).notifyContinueWatchingAdapterFavorites(position)
                        (context as DashboardTVActivity).favoriteRowInsertedMoviesFirstTime(action)

                    } else {
                        (context as DashboardTVActivity).notifyTopPicksAdapter(position.toString())
                        (context as DashboardTVActivity).notifyContinueWatchingAdapterFavorites(position)
                    }
                }
            } catch (ignored: Exception) {

            }
        }
    }


    /**
     * Redraws only the first row whose category ID matches, and does nothing when no row matches.
     */
    fun notifyRowWithCategoryID(categoryID: String) {
        for (i in categoriesList.indices) {
            if (categoriesList[i].liveStreamCategoryID == categoryID) {
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Removes index 0 only when it is the favourites row. Only rowType 1 reports the removal to
     * the activity, passing position along.
     */
    fun removeFavoritesRowFromAdapter(rowType: Int, status: String?, position: Int) {
        if (categoriesList.size > 0 && categoriesList[0].liveStreamCategoryID == "-1") {
            categoriesList.removeAt(0)
            notifyItemRemoved(0)
            if (rowType == 1) {
                (context as DashboardTVActivity).favoriteRowRemovedMovies(position)
            }
        }
    }


    /**
     * Appends a page of category rows after the existing ones. For example, with 10 rows and 5 new
     * ones, positions 10 to 14 are reported as inserted, and then the dashboard's loader is
     * hidden.
     */
    fun addMoreData(newMoviesList: ArrayList<MoviesModelClass>) {

        try {

            val positionStart = this.categoriesList.size
            this.categoriesList.addAll(newMoviesList)

            notifyItemRangeInserted(positionStart, newMoviesList.size)

            if (context is DashboardTVActivity) {
                context.hideLoader()
            }
        } catch (ignored: Exception) {

        }
    }

    override fun getItemCount(): Int {
        return categoriesList.size
    }

    /**
     * Looks up the three views once per inflation, so both the poster and poster_layout_rtl
     * layouts must contain these IDs.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mainRecyclerView: DpadRecyclerView = itemView.findViewById(R.id.mainRecyclerView)
        var categoryName: TextView = itemView.findViewById(R.id.category_name)
        var rootContainer: ConstraintLayout = itemView.findViewById(R.id.rootContainer)
    }
}
