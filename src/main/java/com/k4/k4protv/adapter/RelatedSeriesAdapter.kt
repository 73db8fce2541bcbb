/*
 * Binds each SeriesDBModel to a cover, a name and a favourite heart, reading the heart from
 * AppConst.seriesFavouritesList at bind time. A click starts SeriesInfoActivity with the series'
 * fields as string-keyed extras. The heart is only read while binding, so a change to the
 * favourites needs notifySingleStreamID to redraw that row.
 */
package com.k4.k4protv.adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import coil.load
import coil.size.Scale
import com.k4.k4protv.R
import com.k4.k4protv.activity.SeriesInfoActivity
import com.k4.k4protv.model.SeriesDBModel
import com.k4.k4protv.utils.AppConst

/**
 * The other series of the category on the series screen: cover, name and a heart when the series
 * is a favourite. Choosing one opens its series screen.
 */
class RelatedSeriesAdapter(
    private val context: Context,
    private val seriesList: ArrayList<SeriesDBModel>,
    private val loginPreferencesSharedPref: SharedPreferences?,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<RelatedSeriesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.related_series_adapter, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val series = seriesList[position]
        holder.tvSeriesName.text = series.name ?: ""
        // The loading-failed drawable shows while loading, on error and, through fallback, when
        // cover is null. Scale.FILL makes the image cover the whole view.
        holder.ivSeriesCover.load(series.cover) {
            placeholder(R.drawable.bg_poster_loading_failed)
            error(R.drawable.bg_poster_loading_failed)
            fallback(R.drawable.bg_poster_loading_failed)
            scale(Scale.FILL)
        }
        // Visibility is set both ways on every bind, since a recycled row would otherwise keep the
        // heart of the series it showed before.
        holder.ivFavourite.visibility =
            if (AppConst.seriesFavouritesList.any { it.seriesID == series.seriesID }) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener {
            // Director, releaseDate, rating and categoryID are sent as "" when null; the other
            // fields are passed as they are, possibly null.
            context.startActivity(Intent(context, SeriesInfoActivity::class.java)
                .putExtra("num", series.num).putExtra("name", series.name).putExtra("streamType", series.streamType)
                .putExtra("seriesID", series.seriesID).putExtra("cover", series.cover).putExtra("plot", series.plot)
                .putExtra("cast", series.cast).putExtra("director", series.director ?: "")
                .putExtra("genre", series.genre).putExtra("releaseDate", series.releaseDate ?: "")
                .putExtra("lastModified", series.last_modified).putExtra("rating", series.rating ?: "")
                .putExtra("categoryID", series.categoryId ?: "").putExtra("youtubeTrailer", series.youTubeTrailer)
                .putExtra("backdrop", series.backdrop))
        }
    }

    override fun getItemCount(): Int = seriesList.size

    /** Shows the favourite state of the series [streamId] again, after it changed. */
    fun notifySingleStreamID(streamId: String) {
        // indexOfFirst gives -1 for a series not in this list, and that case is skipped. Only the
        // first row with that id is refreshed.
        val position = seriesList.indexOfFirst { it.seriesID == streamId }
        if (position >= 0) notifyItemChanged(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivSeriesCover: ImageView = itemView.findViewById(R.id.iv_series_cover)
        val tvSeriesName: TextView = itemView.findViewById(R.id.tv_series_name)
        val ivFavourite: ImageView = itemView.findViewById(R.id.iv_favourite)
    }
}
