package com.k4.k4protv.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.activity.SeriesInfoActivity

/**
 * The seasons of the series in the seasons popup, one "Season N" row each. Choosing one closes
 * the popup and shows that season's episodes (SeriesInfoActivity.dismissPopupWindow).
 */
class SeriesSeasonsAdapter(
    private val activity: SeriesInfoActivity,
    private val seasonsList: ArrayList<Int>
) : RecyclerView.Adapter<SeriesSeasonsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.series_seasons_adapter, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list holds season numbers, not indices, and they need not run in order. For example,
        // [1, 3] shows season 3 on the second row.
        val seasonNumber = seasonsList[position]
        // The label is the resource text, a space, then the number.
        holder.tvSeason.text = activity.getString(R.string.season_number) + " " + seasonNumber
        holder.itemView.setOnClickListener {
            // The season number picks the episodes; the position is kept as the selected row.
            activity.dismissPopupWindow(true, seasonNumber, position)
        }
    }

    override fun getItemCount(): Int = seasonsList.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSeason: TextView = itemView.findViewById(R.id.tv_season)
    }
}
