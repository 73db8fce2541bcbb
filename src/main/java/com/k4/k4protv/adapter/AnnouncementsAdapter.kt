/*
 * Binds each announcement's title, message and creation date to three text views in one row
 * layout. It keeps the list it is given and does not copy it, so the list must be changed only
 * with a matching notify.
 */
package com.k4.k4protv.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.callback.GetAnnouncementsSBPPanelCallback

/**
 * The announcements of the profile page: title, message and date of each. The row root is tagged
 * "container_announcement" (ProfileFragment's D-pad handling closes the page from it).
 */
class AnnouncementsAdapter(
    val context: Context,
    private val announcements: ArrayList<GetAnnouncementsSBPPanelCallback.GetAnnouncementsSBPPanelPojo>
) : RecyclerView.Adapter<AnnouncementsAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tv_announcement_title)
        val tvMessage: TextView = view.findViewById(R.id.tv_announcement_message)
        val tvDate: TextView = view.findViewById(R.id.tv_announcement_date)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_announcement_item, parent, false))

    /**
     * Values are set as they come; a null field clears the view's text.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val announcement = announcements[position]
        holder.tvTitle.text = announcement.title
        holder.tvMessage.text = announcement.message
        holder.tvDate.text = announcement.createDate
    }

    /**
     * The size follows the held list, so items added to it show after a notify.
     */
    override fun getItemCount(): Int = announcements.size
}
