package com.k4.k4protv.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.k4.k4protv.R
import com.k4.k4protv.model.RecentMoviesInfoModel
import com.k4.k4protv.utils.AppConst

/**
 * A row of Home posters (the top picks, the recently added movies or series), with the favourite
 * mark and the lock of an adult category; a focused or clicked poster is reported with its position.
 */
class HomePosterAdapter(
    private var items: List<RecentMoviesInfoModel>,
    private val onPosterClicked: ((Int) -> Unit)? = null,
    private val onPosterFocused: (RecentMoviesInfoModel, Int) -> Unit
) : RecyclerView.Adapter<HomePosterAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPoster: ImageView = itemView.findViewById(R.id.iv_poster)
        val ivFavorite: ImageView = itemView.findViewById(R.id.iv_add_to_fav)
        val ivLock: ImageView = itemView.findViewById(R.id.iv_lock)
        val tvName: TextView = itemView.findViewById(R.id.tv_movie_name)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.home_poster, parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.tvName.text = item.name
        // Coil shows the placeholder while the cover loads, the error image when loading fails,
        // and the fallback when the cover is null. All three use the same drawable.
        holder.ivPoster.load(item.cover) {
            placeholder(R.drawable.bg_poster_loading_failed)
            error(R.drawable.bg_poster_loading_failed)
            fallback(R.drawable.bg_poster_loading_failed)
        }
        // Movies are matched on the favourite's streamId and series on its seriesID, both against
        // the item's streamID.
        holder.ivFavorite.visibility = if (isFavourite(item)) View.VISIBLE else View.GONE
        holder.ivLock.visibility = if (isBlocked(item.categoryID)) View.VISIBLE else View.GONE
        // The position is read at click time, not bind time, so it follows moves since the bind.
        // It can be RecyclerView.NO_POSITION while the row is being removed.
        holder.itemView.setOnClickListener { onPosterClicked?.invoke(holder.bindingAdapterPosition) }
        holder.itemView.setOnFocusChangeListener { _, hasFocus ->
            holder.tvName.isSelected = hasFocus
            // The listener is told only on gaining focus. Losing focus just clears the name's
            // selection.
            if (hasFocus) onPosterFocused(item, holder.bindingAdapterPosition)
        }
    }

    fun updateItems(newItems: List<RecentMoviesInfoModel>) {
        items = newItems
        // The given list is held, not copied, and every row is rebound.
        notifyDataSetChanged()
    }

    /** Refreshes the posters of these ids (all posters when none is given). */
    fun notifyStreamIDs(streamIDs: List<String>) {
        // An empty id list refreshes every poster. Otherwise each item is checked against every
        // id, so the cost grows with items times ids.
        items.forEachIndexed { i, item -> if (streamIDs.isEmpty() || item.streamID in streamIDs) notifyItemChanged(i) }
    }

    private fun isFavourite(item: RecentMoviesInfoModel): Boolean =
        if (isMovie(item.type)) AppConst.movieFavouritesList.any { it.streamId == item.streamID }
        else AppConst.seriesFavouritesList.any { it.seriesID == item.streamID }

    companion object {
        /** "movies", "movie" and "vod" are movies; any other type is a series. */
        fun isMovie(type: String?): Boolean = type == "movies" || type == "movie" || type == "vod"

        /** An item of an adult category (AppConst.adultCategoryIDList) is locked. */
        fun isBlocked(categoryID: String?): Boolean = AppConst.adultCategoryIDList.any { it?.categoryID == categoryID }
    }
}
