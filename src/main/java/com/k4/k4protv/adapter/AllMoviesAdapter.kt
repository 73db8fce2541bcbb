package com.k4.k4protv.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.google.firebase.database.DatabaseReference
import com.k4.k4protv.R
import com.k4.k4protv.activity.MoviesInfoActivity
import com.k4.k4protv.activity.SeriesInfoActivity
import com.k4.k4protv.activity.ViewAllVODActivity
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.utils.AppConst

/**
 * The posters of ViewAllVODActivity's grid: [moviesList] when [type] is "movie", else
 * [seriesList]. The list is kept by reference, so a list changed elsewhere (the shared favourites
 * list) shows on the next notify. A click opens the movie or series info screen; a focused poster
 * tells the activity its index; [filter] narrows the grid by name and [loadAllContent] restores it.
 * [liveStreamDBHandler], [isAdult], [posterBGColorPalleteView], [firebaseDBReference], [rootNode]
 * and [lifecycleScope] are what the activity hands every poster adapter; the grid's jobs need none.
 */
class AllMoviesAdapter(
    private val context: Context,
    moviesList: List<Any>,
    seriesList: List<Any>,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val isAdult: String,
    private val posterBGColorPalleteView: View?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    private val type: String,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<AllMoviesAdapter.ViewHolder>(), Filterable {

    /**
     * Chosen once, so a change of type needs a new adapter. This is the caller's list, not a copy,
     * so changes to it show on the next notify.
     */
    private val allItems: List<Any> = if (type == "movie") moviesList else seriesList
    /**
     * What the grid shows: allItems, or the last filter result.
     */
    private var shownItems: List<Any> = allItems

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_all_poster_item, parent, false))

    override fun getItemCount(): Int = shownItems.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position past the shown list binds nothing and leaves the row as it was.
        val item = shownItems.getOrNull(position) ?: return
        holder.tvMovieName.text = nameOf(item)
        // Movies use the stream icon and series the cover; any other type has no poster.
        val poster = if (item is LiveStreamsDBModel) item.streamIcon else (item as? SeriesDBModel)?.cover
        // Cleared first, so a recycled row never keeps the previous item's poster while the new
        // one loads or when this item has none.
        holder.ivPoster.setImageDrawable(null)
        if (!poster.isNullOrEmpty()) holder.ivPoster.load(poster)
        // Recomputed at every bind from the shared favourites lists: movies match by stream id,
        // series by series id.
        holder.ivFavorite.visibility = if (isFavorite(item)) View.VISIBLE else View.GONE

        // The item is the one bound here; the position is read at click time.
        holder.rlOuter.setOnClickListener { openInfoScreen(item, holder.bindingAdapterPosition) }
        // Only a ViewAllVODActivity host is told which poster has focus.
        holder.rlOuter.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) (context as? ViewAllVODActivity)?.setCurrentlyFocusedItemIndex(holder.bindingAdapterPosition)
        }
    }

    /**
     * Only movies and series have names, so anything else never matches a search.
     */
    private fun nameOf(item: Any): String? = when (item) {
        is LiveStreamsDBModel -> item.name
        is SeriesDBModel -> item.name
        else -> null
    }

    private fun isFavorite(item: Any): Boolean = when (item) {
        is LiveStreamsDBModel -> AppConst.movieFavouritesList.any { it.streamId == item.streamId }
        is SeriesDBModel -> AppConst.seriesFavouritesList.any { it.seriesID == item.seriesID }
        else -> false
    }

    /** The movie info screen, or the series info screen, with the extras MasterSearchAdapter passes. */
    private fun openInfoScreen(item: Any, position: Int) {
        // num and indexPosition are sent as strings; the other values keep their own types. Any
        // item that is neither a movie nor a series opens nothing.
        if (item is LiveStreamsDBModel) {
            val intent = Intent(context, MoviesInfoActivity::class.java)
            intent.putExtra("cover", item.streamIcon)
            intent.putExtra("title", item.name)
            intent.putExtra("streamID", item.streamId)
            intent.putExtra("streamType", item.streamType)
            intent.putExtra("containerExtension", item.contaiinerExtension)
            intent.putExtra("categoryID", item.categoryId)
            intent.putExtra("num", item.num.toString())
            intent.putExtra("url", item.url)
            intent.putExtra("indexPosition", position.toString())
            intent.putExtra("movieRating", item.ratingFromTen)
            intent.putExtra("tmdbID", item.tmdbID)
            intent.putExtra("isAdult", item.isAdult)
            intent.putExtra("genre", item.genre)
            context.startActivity(intent)
        } else if (item is SeriesDBModel) {
            val intent = Intent(context, SeriesInfoActivity::class.java)
            intent.putExtra("num", item.num)
            intent.putExtra("name", item.name)
            intent.putExtra("streamType", item.streamType)
            intent.putExtra("seriesID", item.seriesID)
            intent.putExtra("cover", item.cover)
            intent.putExtra("plot", item.plot)
            intent.putExtra("cast", item.cast)
            intent.putExtra("director", item.director)
            intent.putExtra("genre", item.genre)
            intent.putExtra("releaseDate", item.releaseDate)
            intent.putExtra("lastModified", item.last_modified)
            intent.putExtra("rating", item.rating)
            intent.putExtra("categoryID", item.categoryId)
            intent.putExtra("youtubeTrailer", item.youTubeTrailer)
            intent.putExtra("backdrop", item.backdrop)
            context.startActivity(intent)
        }
    }

    /** Shows every item again (after a search). */
    fun loadAllContent() {
        // Drops the filter result. The no-content message is hidden even when the full list is
        // empty.
        shownItems = allItems
        (context as? ViewAllVODActivity)?.hideNoContentFound()
        notifyDataSetChanged()
    }

    /**
     * Called when a favourite may have changed on a screen opened from here: this adapter has no
     * popup of its own, so it redraws the posters' favourite marks.
     */
    fun updateFavoriteStatusInPopUpWindow() {
        // Redraws every row, since any poster's mark may have changed.
        notifyDataSetChanged()
    }

    /** Keeps the items whose name contains the query (any case); none shows "no content found". */
    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            // A null or blank constraint becomes "". Every non-null name contains "", so it shows
            // all named items, but never an item without a name.
            val query = constraint?.toString()?.trim() ?: ""
            // Filters a copy of the full list, not the shown one, so each query starts from every
            // item.
            val found = ArrayList(allItems).filter { nameOf(it)?.contains(query, ignoreCase = true) == true }
            return FilterResults().apply {
                values = found
                count = found.size
            }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // A result that is not a list is shown as empty.
            shownItems = results?.values as? List<Any> ?: emptyList()
            if (shownItems.isEmpty()) {
                (context as? ViewAllVODActivity)?.showNoContentFound()
            } else {
                (context as? ViewAllVODActivity)?.hideNoContentFound()
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Every id must exist in view_all_poster_item; a missing one fails when the holder is created.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rlOuter: RelativeLayout = itemView.findViewById(R.id.rl_outer)
        val ivPoster: ImageView = itemView.findViewById(R.id.iv_poster)
        val tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        val ivFavorite: ImageView = itemView.findViewById(R.id.iv_favorite)
    }
}
