/*
 * Binds each channel of the given list to a row showing its name. Moving focus onto a row records
 * its index in AppConst.CURRENT_ITEM_INDEX. It then passes the channel's stream id and an adult
 * flag to the search page, found through DashboardTVActivity's pager adapter. The list is the
 * caller's own ArrayList, so clearDataSet empties it for everyone holding that reference.
 */
package com.k4.k4protv.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.fragment.MasterSearchFragment
import com.k4.k4protv.pojo.XMLTVProgrammePojo
import com.k4.k4protv.utils.AppConst

/**
 * The search page's Programs tab, left side: one row per channel whose programmes matched. A
 * focused channel shows its matching programmes on the right (MasterSearchFragment.fetchChannelPrograms).
 */
class LeftSideChannelsSearch(
    private val context: Context?,
    private val channelList: ArrayList<XMLTVProgrammePojo>,
    private val selectedPosition: Int,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<LeftSideChannelsSearch.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_program_channel_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val channel = channelList[position]
        holder.tvChannelName.text = channel.liveName
        // Only gaining focus acts, and losing focus does nothing. The index stored is the position
        // captured when the row was bound, not bindingAdapterPosition.
        holder.rlOuterChannel.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                AppConst.CURRENT_ITEM_INDEX = position
                // The flag is the string "true" when the channel's category is in
                // adultCategoryIDList, and an empty string otherwise; null entries in that list
                // are skipped.
                val isCategoryAdult = if (AppConst.adultCategoryIDList.any { it != null && it.categoryID == channel.liveCategoryId }) "true" else ""
                // If the context is not a DashboardTVActivity, or that page is not a
                // MasterSearchFragment, the ?. calls yield null and no programmes are fetched.
                val page = (context as? DashboardTVActivity)?.myAdapter?.getItem(DashboardTVActivity.PAGE_SEARCH)
                (page as? MasterSearchFragment)?.fetchChannelPrograms(channel.liveStreamID, isCategoryAdult)
            }
        }
    }

    override fun getItemCount(): Int = channelList.size

    fun clearDataSet() {
        try {
            channelList.clear()
            notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val rlOuterChannel: View = itemView.findViewById(R.id.rl_outer_channel)
        val tvChannelName: TextView = itemView.findViewById(R.id.tv_channel_name)
    }
}
