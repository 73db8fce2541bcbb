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
import com.k4.k4protv.activity.MoviesInfoActivity
import com.k4.k4protv.activity.ViewAllVODActivity
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.utils.AppConst

/**
 * The posters of one Movies row, then (on a category row, not the favourites row) a "View all"
 * entry that opens the whole category. A click on a poster opens the movie's info screen; a long
 * press adds the movie to the favourites tree, or removes it, and the page's listener on that tree
 * brings the rows in step. [title] is the row's "name (count)".
 */
class MoviePosterAdapter(
    private val context: Context,
    private val moviesList: ArrayList<LiveStreamsDBModel>,
    posterBGColorPalleteView: View,
    private val currentIndexPosition: Int,
    liveStreamDBHandler: LiveStreamDBHandler?,
    lifecycleScope: LifecycleCoroutineScope,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    private val title: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The favourites row is the row at index 0; only category rows end with "View all"
    private val showViewAll = currentIndexPosition != 0

    /**
     * A category row has one extra item at the end. For example, 12 movies give 13 items, and
     * position 12 is "View all".
     */
    override fun getItemCount(): Int = moviesList.size + if (showViewAll) 1 else 0

    /**
     * Only the single position past the last movie is "View all".
     */
    override fun getItemViewType(position: Int): Int = if (position < moviesList.size) TYPE_POSTER else TYPE_VIEW_ALL

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        return if (viewType == TYPE_POSTER) {
            PosterViewHolder(inflater.inflate(R.layout.vod_poster_item, parent, false))
        } else {
            ViewAllViewHolder(inflater.inflate(R.layout.vod_poster_view_all, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This row returns before the movie lookup, which would be out of range at position ==
        // moviesList.size.
        if (holder is ViewAllViewHolder) {
            holder.itemView.setOnClickListener { openViewAll() }
            return
        }
        // The cast holds because only these two holder types are created.
        val poster = holder as PosterViewHolder
        val movie = moviesList[position]
        poster.tvMovieName.text = movie.name
        poster.ivPoster.load(movie.streamIcon) {
            placeholder(R.drawable.vod_poster_placeholder)
            error(R.drawable.vod_poster_placeholder)
        }
        // The heart reads the shared list. A long press does not change that list itself, so the
        // heart changes only after the tree listener updates the list and rebinds.
        poster.ivFavourite.visibility =
            if (AppConst.movieFavouritesList.any { it.streamId == movie.streamId }) View.VISIBLE else View.GONE
        // The bind-time position goes to the info screen as indexPosition.
        poster.itemView.setOnClickListener { openMovieInfo(movie, position) }
        poster.itemView.setOnLongClickListener {
            toggleFavourite(movie.streamId)
            // Returning true consumes the long press, so the click does not also open the info
            // screen.
            true
        }
        // A focused poster lifts and its name scrolls
        poster.itemView.setOnFocusChangeListener { v, hasFocus ->
            val lift = if (hasFocus) context.resources.getDimensionPixelSize(R.dimen.posterOffset).toFloat() else 0f
            // On losing focus the poster animates back to 0 over the same 200 ms.
            v.animate().translationY(lift).setDuration(200).start()
            poster.tvMovieName.isSelected = hasFocus
        }
    }

    /** The movie info screen, with the extras MasterSearchAdapter gives it. */
    private fun openMovieInfo(movie: LiveStreamsDBModel, position: Int) {
        val intent = Intent(context, MoviesInfoActivity::class.java)
        intent.putExtra("cover", movie.streamIcon)
        intent.putExtra("title", movie.name)
        intent.putExtra("streamID", movie.streamId)
        intent.putExtra("streamType", movie.streamType)
        intent.putExtra("containerExtension", movie.contaiinerExtension)
        intent.putExtra("categoryID", movie.categoryId)
        // num and the index are sent as strings, not numbers.
        intent.putExtra("num", movie.num.toString())
        intent.putExtra("url", movie.url)
        intent.putExtra("indexPosition", position.toString())
        intent.putExtra("movieRating", movie.ratingFromTen)
        intent.putExtra("tmdbID", movie.tmdbID)
        intent.putExtra("isAdult", movie.isAdult)
        intent.putExtra("genre", movie.genre)
        context.startActivity(intent)
    }

    /** The whole category, in the "View all" screen (ViewAllVODActivity). */
    private fun openViewAll() {
        val intent = Intent(context, ViewAllVODActivity::class.java)
        // The category comes from the first movie. With an empty row, category_id is null.
        intent.putExtra("category_id", moviesList.firstOrNull()?.categoryId)
        intent.putExtra("category_name", title)
        // "false" is sent when the row is empty or the first movie's isAdult is null.
        intent.putExtra("is_adult", moviesList.firstOrNull()?.isAdult ?: "false")
        intent.putExtra("type", "movie")
        context.startActivity(intent)
    }

    /** <root>/<PARENT_PATH_FAV>/<CHILD_PATH_MOVIES>/<streamId> = epoch seconds, or removed when it is a favourite. */
    private fun toggleFavourite(streamId: String?) {
        if (streamId == null) return
        // Without a database reference nothing is written.
        val reference = firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
            ?.child(AppConst.CHILD_PATH_MOVIES)?.child(streamId) ?: return
        // Add or remove is chosen by what the local list holds at the moment of the press.
        if (AppConst.movieFavouritesList.any { it.streamId == streamId }) {
            reference.removeValue(null)
        } else {
            // Milliseconds are cut to whole seconds; for example, 1_234_567_890_123 becomes
            // 1_234_567_890. With a null completion listener, a failed write goes unreported here.
            reference.setValue(System.currentTimeMillis() / 1000, null)
        }
    }

    inner class PosterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivPoster: ImageView = itemView.findViewById(R.id.iv_poster)
        val tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        val ivFavourite: ImageView = itemView.findViewById(R.id.iv_add_to_fav)
    }

    inner class ViewAllViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        /**
         * These view types must differ; getItemViewType and onCreateViewHolder both rely on them.
         */
        private const val TYPE_POSTER = 0
        private const val TYPE_VIEW_ALL = 1
    }
}
