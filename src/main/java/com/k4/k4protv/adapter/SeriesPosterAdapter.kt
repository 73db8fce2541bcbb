package com.k4.k4protv.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import coil.load
import com.google.firebase.database.DatabaseReference
import com.k4.k4protv.R
import com.k4.k4protv.activity.SeriesInfoActivity
import com.k4.k4protv.activity.ViewAllVODActivity
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.utils.AppConst

/**
 * The posters of one Series row, then (on a category row, not the favourites row) a "View all"
 * entry that opens the whole category. A click on a poster opens the series' info screen; a long
 * press adds the series to the favourites tree, or removes it, and the page's listener on that
 * tree brings the rows in step. [title] is the row's "name (count)".
 */
class SeriesPosterAdapter(
    private val context: Context,
    private val seriesList: ArrayList<SeriesDBModel>,
    posterBGColorPalleteView: View,
    private val currentIndexPosition: Int,
    lifecycleScope: LifecycleCoroutineScope,
    liveStreamDBHandler: LiveStreamDBHandler?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    private val title: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The favourites row is the row at index 0; only category rows end with "View all"
    private val showViewAll = currentIndexPosition != 0

    /**
     * A category row has one extra item at the end. For example, 8 series give 9 items, and
     * position 8 is "View all".
     */
    override fun getItemCount(): Int = seriesList.size + if (showViewAll) 1 else 0

    /**
     * Only the single position past the last series is "View all".
     */
    override fun getItemViewType(position: Int): Int = if (position < seriesList.size) TYPE_POSTER else TYPE_VIEW_ALL

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == TYPE_POSTER) {
            PosterViewHolder(inflater.inflate(R.layout.vod_poster_item, parent, false))
        } else {
            ViewAllViewHolder(inflater.inflate(R.layout.vod_poster_view_all, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This row returns before the series lookup, which would be out of range at position ==
        // seriesList.size.
        if (holder is ViewAllViewHolder) {
            holder.itemView.setOnClickListener { openViewAll() }
            return
        }
        // The cast holds because only these two holder types are created.
        val poster = holder as PosterViewHolder
        val series = seriesList[position]
        poster.tvSeriesName.text = series.name
        poster.ivPoster.load(series.cover) {
            placeholder(R.drawable.vod_poster_placeholder)
            error(R.drawable.vod_poster_placeholder)
        }
        // The heart reads the shared list. A long press does not change it directly, so the heart
        // changes only after the tree listener updates the list and rebinds.
        poster.ivFavourite.visibility =
            if (AppConst.seriesFavouritesList.any { it.seriesID == series.seriesID }) View.VISIBLE else View.GONE
        poster.itemView.setOnClickListener { openSeriesInfo(series) }
        poster.itemView.setOnLongClickListener {
            toggleFavourite(series.seriesID)
            // Returning true consumes the long press, so the click does not also open the info
            // screen.
            true
        }
        // A focused poster lifts and its name scrolls
        poster.itemView.setOnFocusChangeListener { v, hasFocus ->
            val lift = if (hasFocus) context.resources.getDimensionPixelSize(R.dimen.posterOffset).toFloat() else 0f
            // On losing focus the poster animates back to 0 over the same 200 ms.
            v.animate().translationY(lift).setDuration(200).start()
            poster.tvSeriesName.isSelected = hasFocus
        }
    }

    /**
     * The series info screen (SeriesInfoActivity), with the extras
     * MasterSearchAdapter gives it.
     */
    private fun openSeriesInfo(series: SeriesDBModel) {
        val intent = Intent(context, SeriesInfoActivity::class.java)
        intent.putExtra("num", series.num)
        intent.putExtra("name", series.name)
        intent.putExtra("streamType", series.streamType)
        intent.putExtra("seriesID", series.seriesID)
        intent.putExtra("cover", series.cover)
        intent.putExtra("plot", series.plot)
        intent.putExtra("cast", series.cast)
        // Unlike RelatedSeriesAdapter, null director, release date, rating and category are sent
        // as null, not as empty strings.
        intent.putExtra("director", series.director)
        intent.putExtra("genre", series.genre)
        intent.putExtra("releaseDate", series.releaseDate)
        intent.putExtra("lastModified", series.last_modified)
        intent.putExtra("rating", series.rating)
        intent.putExtra("categoryID", series.categoryId)
        intent.putExtra("youtubeTrailer", series.youTubeTrailer)
        intent.putExtra("backdrop", series.backdrop)
        context.startActivity(intent)
    }

    /** The whole category, in the "View all" screen (ViewAllVODActivity). */
    private fun openViewAll() {
        val intent = Intent(context, ViewAllVODActivity::class.java)
        // The category comes from the first series. With an empty row, category_id is null.
        intent.putExtra("category_id", seriesList.firstOrNull()?.categoryId)
        intent.putExtra("category_name", title)
        // Series rows always send "false", whatever the category.
        intent.putExtra("is_adult", "false")
        intent.putExtra("type", "series")
        context.startActivity(intent)
    }

    /** <root>/<PARENT_PATH_FAV>/<CHILD_PATH_SERIES>/<seriesId> = epoch seconds, or removed when it is a favourite. */
    private fun toggleFavourite(seriesId: String?) {
        if (seriesId == null) return
        // Without a database reference nothing is written.
        val reference = firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
            ?.child(AppConst.CHILD_PATH_SERIES)?.child(seriesId) ?: return
        // Add or remove is chosen by what the local list holds at the moment of the press.
        if (AppConst.seriesFavouritesList.any { it.seriesID == seriesId }) {
            reference.removeValue(null)
        } else {
            // Milliseconds are cut to whole seconds; for example, 1_234_567_890_123 becomes
            // 1_234_567_890. With a null completion listener, a failed write goes unreported here.
            reference.setValue(System.currentTimeMillis() / 1000, null)
        }
    }

    inner class PosterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPoster: ImageView = itemView.findViewById(R.id.iv_poster)
        /**
         * The poster layout is shared with movies, so the name view keeps the movie id.
         */
        val tvSeriesName: TextView = itemView.findViewById(R.id.tv_movie_name)
        val ivFavourite: ImageView = itemView.findViewById(R.id.iv_add_to_fav)
    }

    inner class ViewAllViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val TYPE_POSTER = 0
        private const val TYPE_VIEW_ALL = 1
    }
}
