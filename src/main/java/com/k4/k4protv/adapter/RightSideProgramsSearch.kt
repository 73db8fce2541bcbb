/*
 * Binds each programme to its title and a "start - stop" time text. The times are converted by
 * Common.epgTimeConverter and formatted with the given SimpleDateFormat. Focusing a row records
 * its index in AppConst.CURRENT_ITEM_INDEX and sends the title, description, both times and a
 * progress value to the search page's description box. clearDataSet empties the caller's list,
 * since the adapter holds that same ArrayList.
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
import com.k4.k4protv.utils.Common
import java.text.SimpleDateFormat

/**
 * The search page's Programs tab, right side: the matching programmes of the chosen channel, with
 * their times in the user's time format. A focused programme fills the description box.
 */
class RightSideProgramsSearch(
    private val context: Context,
    private val programList: ArrayList<XMLTVProgrammePojo>,
    private val timeFormat: String,
    private val simpleDateFormat: SimpleDateFormat,
    private val isCategoryAdult: String,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<RightSideProgramsSearch.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_program_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val programme = programList[position]
        val start = Common.epgTimeConverter(programme.start, context)
        val stop = Common.epgTimeConverter(programme.stop, context)
        val startTime = simpleDateFormat.format(start)
        // The separator is kept inside stopTime, so the description box also receives " - " in
        // front of the stop time.
        val stopTime = " - " + simpleDateFormat.format(stop)
        holder.tvProgramName.text = programme.title
        holder.tvProgramTime.text = startTime + stopTime
        holder.clContainerProgram.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                AppConst.CURRENT_ITEM_INDEX = position
                // The elapsed share of a programme on air, as the first programme shows it
                val progress = if (Common.isEventVisible(start, stop, context)) 100 - Common.getPercentageLeft(start, stop, context) else 0
                // The page is found the same way as on the channel side; if the context or page
                // has another type, nothing is shown. A null title or description reaches the box
                // as "".
                val page = (context as? DashboardTVActivity)?.myAdapter?.getItem(DashboardTVActivity.PAGE_SEARCH)
                (page as? MasterSearchFragment)?.loadDescriptionInSideBox(
                    programme.title ?: "", programme.desc ?: "", startTime, stopTime, progress
                )
            }
        }
    }

    override fun getItemCount(): Int = programList.size

    fun clearDataSet() {
        try {
            programList.clear()
            notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clContainerProgram: View = itemView.findViewById(R.id.cl_container_program)
        val tvProgramName: TextView = itemView.findViewById(R.id.tv_program_name)
        val tvProgramTime: TextView = itemView.findViewById(R.id.tv_program_time)
    }
}
