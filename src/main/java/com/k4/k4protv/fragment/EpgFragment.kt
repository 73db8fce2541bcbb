/*
 * Shows a per-channel programme guide for one live category, filtered to a chosen day and quarter
 * of the day. loadGuide() reads the channels and programme entries off the main thread, converts
 * the entries and groups them by stream id, derives the list of days, and then sets the two filter
 * indices. Each index setter re-runs showProgrammes(), which computes the time window and
 * refreshes ChannelsAdapter; each row keeps only the programmes that overlap that window. A click
 * on a channel name or a cell goes through playChannel(), which sets the full-screen state that
 * onResume() and onBackPress() later clear.
 */
package com.k4.k4protv.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.activity.APPInPurchaseActivity
import com.k4.k4protv.activity.LiveTVChannelPlayerActivityIJK
import com.k4.k4protv.activity.TVGuideActivity
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The programme guide of one live category (in TVGuideActivity, tag "epg_fragment"): a row per
 * channel with its programmes of the chosen day and time of day. Choosing a channel plays it in
 * the live player; while the player has it the guide is in full screen and takes every key, and
 * Back (or coming back from the player) leaves full screen.
 */
class EpgFragment : Fragment() {

    /**
     * Set to null in onDestroyView, so showProgrammes() and the focus helpers return early once
     * the view is gone.
     */
    var programGuideGrid: RecyclerView? = null
    private var dayFilter: TextView? = null
    private var timeOfDayFilter: TextView? = null
    private var loader: View? = null
    private var noChannels: View? = null

    private var categoryID: String? = null
    private var categoryName: String? = null
    /**
     * Replaced as a whole by loadGuide(); the adapter reads it by position.
     */
    private var channels = ArrayList<LiveStreamsDBModel>()

    // The programmes of each channel by stream id, in ms, by start
    private val programmes = HashMap<String, ArrayList<Programme>>()

    // The local midnight of each day that has programmes
    private var days = ArrayList<Long>()
    /**
     * The bounds of the shown window in epoch ms, written by showProgrammes() before the adapter
     * rebinds. A programme is shown when it overlaps the half-open range from windowStart to
     * windowEnd.
     */
    private var windowStart = 0L
    private var windowEnd = 0L
    /**
     * Replaced in onViewCreated by the pattern stored in the login preferences; it formats only
     * the cell times.
     */
    private var timeFormat = SimpleDateFormat(AppConst.defaultTimeFormat, Locale.US)
    private var playerInFullScreen = false
    /**
     * Stays -1 until a channel plays; onBackPress() uses it to find the row that gets focus back.
     */
    private var playingChannelPosition = -1

    var currentlySelectedEPGDaysFilterIndex = 0
        set(value) {
            // Every assignment redraws the grid, even one that keeps the same value. loadGuide()
            // sets both indices in turn, so the grid is drawn twice after a load.
            field = value
            showProgrammes()
        }

    var currentlySelectedEPGTimeOfDayFilterIndex = 0
        set(value) {
            field = value
            showProgrammes()
        }

    private class Programme(val start: Long, val stop: Long, val title: String?)

    companion object {
        private const val ARG_CATEGORY_ID = "category_id"
        private const val ARG_CATEGORY_NAME = "category_name"

        // Where each time of day (R.array.epg_time_of_day) begins and ends, in hours
        private val TIME_OF_DAY_HOURS = arrayOf(6 to 12, 12 to 18, 18 to 24, 0 to 6)

        /**
         * The arguments go in a Bundle so they survive when the fragment manager re-creates the
         * fragment.
         */
        fun newInstance(catId: String?, catName: String?): EpgFragment = EpgFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_CATEGORY_ID, catId)
                putString(ARG_CATEGORY_NAME, catName)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_epg, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        categoryID = arguments?.getString(ARG_CATEGORY_ID)
        categoryName = arguments?.getString(ARG_CATEGORY_NAME)
        val prefs = requireContext().getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        // getString is typed as nullable, so the elvis falls back to the default pattern.
        timeFormat = SimpleDateFormat(
            prefs.getString(AppConst.LOGIN_PREF_TIME_FORMAT, AppConst.defaultTimeFormat) ?: AppConst.defaultTimeFormat,
            Locale.US
        )
        view.findViewById<TextView>(R.id.programguide_title).text = categoryName
        dayFilter = view.findViewById(R.id.programguide_day_filter)
        timeOfDayFilter = view.findViewById(R.id.programguide_time_of_day_filter)
        loader = view.findViewById(R.id.programguide_loading)
        noChannels = view.findViewById(R.id.programguide_no_channels)
        // The layout manager is set before any adapter, which showProgrammes() attaches later.
        programGuideGrid = view.findViewById<RecyclerView>(R.id.programguide_grid).apply {
            layoutManager = LinearLayoutManager(context)
        }
        dayFilter?.setOnClickListener { chooseDay() }
        timeOfDayFilter?.setOnClickListener { chooseTimeOfDay() }
        loadGuide()
    }

    override fun onResume() {
        super.onResume()
        // Back from the player
        if (playerInFullScreen) onBackPress()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        programGuideGrid = null
    }

    /** The channels of the category and their programmes from the database; today, now. */
    private fun loadGuide() {
        // The loader stays visible until the coroutine finishes, and checkLoaderisVisible()
        // reports it in the meantime.
        loader?.visibility = View.VISIBLE
        // The view lifecycle's scope cancels the load when the view is destroyed, so results never
        // land on a view that is gone.
        viewLifecycleOwner.lifecycleScope.launch {
            val db = Common.liveStreamDBHandler
            // Both queries run on the IO dispatcher. A null database handler yields null for both,
            // and the lines below treat that as no channels and no programmes.
            val (list, epg) = withContext(Dispatchers.IO) {
                Pair(db?.getAllLiveStreasWithCategoryId(categoryID, "live", false), db?.getEPGOfLiveCategory(categoryID))
            }
            channels = list ?: ArrayList()
            programmes.clear()
            for (p in epg.orEmpty()) {
                val start = Common.epgTimeConverter(p.start, context)
                val stop = Common.epgTimeConverter(p.stop, context)
                // An entry whose stop is not after its start is dropped, so zero-length and
                // reversed entries reach neither the grid nor the day list.
                if (stop > start) programmes.getOrPut(p.liveStreamID ?: "") { ArrayList() }.add(Programme(start, stop, p.title))
            }
            // Sorting by start puts each row's cells in time order.
            programmes.values.forEach { list -> list.sortBy { it.start } }
            days = daysWithProgrammes()
            val now = Calendar.getInstance()
            // This picks the day that contains now. When today has no programmes, indexOf gives
            // -1, which coerceAtLeast lifts to 0, the first day. With no days at all,
            // showProgrammes() falls back to today's midnight.
            currentlySelectedEPGDaysFilterIndex = days.indexOf(midnight(now.timeInMillis)).coerceAtLeast(0)
            // This picks the slot whose hour range holds the current hour: 03:00 gives index 3 (0
            // to 6) and 18:00 gives index 2. The four ranges cover hours 0 to 23, so a slot is
            // always found.
            currentlySelectedEPGTimeOfDayFilterIndex =
                TIME_OF_DAY_HOURS.indexOfFirst { now.get(Calendar.HOUR_OF_DAY) in it.first until it.second }
            loader?.visibility = View.GONE
            noChannels?.visibility = if (channels.isEmpty()) View.VISIBLE else View.GONE
            // post defers the focus request until after the layout pass that the adapter change
            // triggers.
            programGuideGrid?.post { programGuideGrid?.requestFocus() }
        }
    }

    /**
     * Calendar uses the default time zone, so this is local midnight.
     */
    private fun midnight(time: Long): Long = Calendar.getInstance().apply {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * The hours are added from the given instant in the default time zone.
     */
    private fun addHours(day: Long, hours: Int): Long =
        Calendar.getInstance().apply { timeInMillis = day; add(Calendar.HOUR_OF_DAY, hours) }.timeInMillis

    /** Every day on which some programme runs, in order. */
    private fun daysWithProgrammes(): ArrayList<Long> {
        // A sorted set removes duplicate days and keeps them in ascending order.
        val set = sortedSetOf<Long>()
        for (p in programmes.values.flatten()) {
            // This walks from the day of the start through each day the programme touches. Adding
            // 36 hours to a midnight and snapping back lands on the next midnight, even on 23-hour
            // or 25-hour days. Example: a programme from 23:00 to 01:00 adds its own day and the
            // next one, and stops at the midnight after that.
            var day = midnight(p.start)
            while (day < p.stop) {
                set.add(day)
                day = midnight(addHours(day, 36))
            }
        }
        return ArrayList(set)
    }

    /**
     * Day and month names follow the device locale, unlike the Locale.US time format used in the
     * cells.
     */
    private fun dayLabel(day: Long): String = SimpleDateFormat("EEE dd MMM", Locale.getDefault()).format(Date(day))

    /** The grid for the chosen day and time of day, and the filters' labels. */
    private fun showProgrammes() {
        // Setting an index before onViewCreated, or after the view is destroyed, only stores the
        // index.
        val grid = programGuideGrid ?: return
        val day = days.getOrNull(currentlySelectedEPGDaysFilterIndex) ?: midnight(System.currentTimeMillis())
        // An index out of range shows the first slot's hours, 6 to 12.
        val hours = TIME_OF_DAY_HOURS.getOrElse(currentlySelectedEPGTimeOfDayFilterIndex) { TIME_OF_DAY_HOURS[0] }
        // Example: slot 2 (18 to 24) of day D spans D plus 18 hours to D plus 24 hours, which is
        // the next midnight.
        windowStart = addHours(day, hours.first)
        windowEnd = addHours(day, hours.second)
        dayFilter?.text = dayLabel(day)
        timeOfDayFilter?.text =
            resources.getStringArray(R.array.epg_time_of_day).getOrElse(currentlySelectedEPGTimeOfDayFilterIndex) { "" }
        // The first call creates the adapter. Later calls rebind every row, so the cells are
        // recomputed against the new window.
        if (grid.adapter == null) grid.adapter = ChannelsAdapter() else grid.adapter?.notifyDataSetChanged()
    }

    private fun chooseDay() {
        // With no days loaded, no dialog opens.
        if (days.isEmpty()) return
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.epg_day_filter_title)
            .setSingleChoiceItems(days.map { dayLabel(it) }.toTypedArray(), currentlySelectedEPGDaysFilterIndex) { dialog, which ->
                dialog.dismiss()
                // Setting the index after dismissing the dialog redraws the grid for the chosen
                // day.
                currentlySelectedEPGDaysFilterIndex = which
            }
            .show()
    }

    private fun chooseTimeOfDay() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.epg_time_of_day_filter_title)
            .setSingleChoiceItems(R.array.epg_time_of_day, currentlySelectedEPGTimeOfDayFilterIndex) { dialog, which ->
                dialog.dismiss()
                currentlySelectedEPGTimeOfDayFilterIndex = which
            }
            .show()
    }

    /** Plays a channel in the live player, unless the guide is loading or already playing one. */
    private fun playChannel(position: Int) {
        // The click is ignored outside TVGuideActivity, for a position with no channel, and while
        // the activity reports loading or full screen.
        val tvGuide = activity as? TVGuideActivity ?: return
        val channel = channels.getOrNull(position) ?: return
        if (tvGuide.checkLoaderisVisible() || tvGuide.fullScreen()) return
        // When the purchase switch is on, a billing flag other than true, including null, opens
        // the purchase screen instead of the player.
        if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {
            if (Common.getBillingP(tvGuide.getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, Context.MODE_PRIVATE)) != true) {
                startActivity(Intent(tvGuide, APPInPurchaseActivity::class.java))
                return
            }
        }
        // The flags are set before the player starts, so onResume() sees them when the user comes
        // back.
        playerInFullScreen = true
        playingChannelPosition = position
        tvGuide.isChannelPlaying = true
        val intent = Intent(tvGuide, LiveTVChannelPlayerActivityIJK::class.java)
        intent.putExtra("channel_icon", channel.streamIcon)
        intent.putExtra("channel_name", channel.name)
        intent.putExtra("streamID", channel.streamId)
        intent.putExtra("categoryID", channel.categoryId)
        startActivity(intent)
    }

    fun checkLoaderisVisible(): Boolean = loader?.visibility == View.VISIBLE

    fun isPlayerInFullScreen(): Boolean = playerInFullScreen

    /** Leaves full screen: back to the guide, on the channel that played. */
    fun onBackPress() {
        // This clears both the local flag and the activity's flag. The focus request works only
        // when the played row's view holder is laid out; with no holder, or with position -1,
        // nothing is focused.
        playerInFullScreen = false
        (activity as? TVGuideActivity)?.isChannelPlaying = false
        programGuideGrid?.findViewHolderForAdapterPosition(playingChannelPosition)
            ?.itemView?.findViewById<View>(R.id.epg_channel_name)?.requestFocus()
    }

    // In full screen the guide takes every key; Back leaves full screen.
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) onBackPress()
        return true
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean = true

    /** True when the focus is on a channel below the first one. */
    fun shouldResetFocusToTop(): Boolean {
        val grid = programGuideGrid ?: return false
        val focused = grid.findFocus() ?: return false
        // A focused view that is outside any row counts as position 0, and so does a row whose
        // holder has no container. NO_POSITION (-1) is not above 0 either, so all of these give
        // false.
        return (grid.findContainingViewHolder(focused)?.bindingAdapterPosition ?: 0) > 0
    }

    /** Back to the first channel, with the focus on the day filter. */
    fun resetFocusToTop() {
        // The grid scrolls to the top first, and then the day filter above it takes focus.
        programGuideGrid?.scrollToPosition(0)
        dayFilter?.requestFocus()
    }

    private inner class ChannelsAdapter : RecyclerView.Adapter<ChannelsAdapter.Row>() {

        inner class Row(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.epg_channel_name)
            val programmesRow: LinearLayout = view.findViewById(R.id.epg_programmes)
        }

        override fun getItemCount(): Int = channels.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Row =
            Row(LayoutInflater.from(parent.context).inflate(R.layout.epg_channel_row, parent, false))

        override fun onBindViewHolder(holder: Row, position: Int) {
            val channel = channels[position]
            holder.name.text = channel.name
            // bindingAdapterPosition is read at click time, so a recycled or moved row plays its
            // current channel. NO_POSITION makes playChannel() return through getOrNull.
            holder.name.setOnClickListener { playChannel(holder.bindingAdapterPosition) }
            // A recycled row still holds its earlier cells, so they are cleared before the new
            // ones are added.
            holder.programmesRow.removeAllViews()
            // Example: a window from 18:00 to 24:00 keeps a programme running from 17:30 to 18:30,
            // but drops one that ends exactly at 18:00.
            val shown = programmes[channel.streamId].orEmpty().filter { it.start < windowEnd && it.stop > windowStart }
            if (shown.isEmpty()) addCell(holder, getString(R.string.epg_no_programme_information))
            for (p in shown) {
                // A programme with a null title shows only its time range.
                addCell(holder, timeFormat.format(Date(p.start)) + " - " + timeFormat.format(Date(p.stop)) + "\n" + (p.title ?: ""))
            }
        }

        private fun addCell(holder: Row, text: String) {
            val cell = LayoutInflater.from(holder.itemView.context)
                .inflate(R.layout.epg_programme_cell, holder.programmesRow, false) as TextView
            cell.text = text
            cell.setOnClickListener { playChannel(holder.bindingAdapterPosition) }
            holder.programmesRow.addView(cell)
        }
    }
}
