/*
 * Shows a cast list as rows of actor name and character. The list is bound by position and held as
 * given, not copied.
 */
package com.k4.k4protv.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.callback.TMDBCastsCallback

/**
 * The cast of a series from TMDB: one row per actor, with the part played. [isSeries] and
 * [backdrop] describe the title the cast belongs to.
 */
class CastAndCrewAdapter(
    private val castList: List<TMDBCastsCallback.Cast>,
    private val context: Context?,
    private val isSeries: Boolean,
    private val backdrop: String
) : RecyclerView.Adapter<CastAndCrewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cast_and_crew_adapter, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Null names and characters become empty text, so a recycled row never keeps the previous
        // actor's values.
        holder.tvCastName.text = castList[position].name ?: ""
        holder.tvCastCharacter.text = castList[position].character ?: ""
    }

    override fun getItemCount(): Int = castList.size

    /**
     * Each holder looks up its two text views once, not on every bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvCastName: TextView = itemView.findViewById(R.id.tv_cast_name)
        val tvCastCharacter: TextView = itemView.findViewById(R.id.tv_cast_character)
    }
}
