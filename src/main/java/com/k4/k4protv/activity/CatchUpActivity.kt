/*
 * Lists the channels that offer catch-up from the local database and, for the one chosen, builds
 * its finished programmes from the stored EPG. Choosing a programme builds a URL through
 * Common.catchUpStreamUrl and opens SmartersPlayerIJK with it. showProgrammes sets channel and
 * programmes and rebuilds the right list's adapter in one step, and play reads both, so a clicked
 * position matches the programme list of the channel last shown. Times are parsed from XMLTV text
 * into ms, then written back in the panel's saved time zone for the URL.
 */
package com.k4.k4protv.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.k4.k4protv.R
import com.k4.k4protv.model.CatchUpChannelModel
import com.k4.k4protv.player.SmartersPlayerIJK
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Catch-up: the live channels that offer it (left) and the chosen channel's past programmes from
 * the EPG, most recent first, within the channel's archive days (right). Choosing a programme
 * plays its recording (the Player API's timeshift URL) in the player.
 */
class CatchUpActivity : BaseActivity() {

    /**
     * Filled once in onCreate; the left list shows these names in the same order, so a clicked
     * position indexes this list.
     */
    private var channels = ArrayList<CatchUpChannelModel>()
    /**
     * Replaced on each showProgrammes together with the right list's adapter, so a clicked
     * position indexes the list currently shown.
     */
    private var programmes = ArrayList<Programme>()
    /**
     * Null until the first showProgrammes; play does nothing while it is null.
     */
    private var channel: CatchUpChannelModel? = null
    private lateinit var lvProgrammes: ListView

    /** A past programme, its times in ms. */
    private class Programme(val start: Long, val stop: Long, val title: String?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_catch_up)
        val lvChannels = findViewById<ListView>(R.id.lv_catch_up_channels)
        lvProgrammes = findViewById(R.id.lv_catch_up_programmes)
        lvChannels.emptyView = findViewById(R.id.tv_catch_up_no_channels)
        lvProgrammes.emptyView = findViewById(R.id.tv_catch_up_no_programmes)
        /**
         * Without a database handler the list is empty, and the empty view shows instead.
         */
        channels = Common.liveStreamDBHandler?.getCatchUpChannels() ?: ArrayList()
        lvChannels.adapter = ArrayAdapter(this, R.layout.layout_catch_up_item, channels.map { it.name ?: "" })
        lvChannels.setOnItemClickListener { _, _, position, _ -> showProgrammes(channels[position]) }
        lvProgrammes.setOnItemClickListener { _, _, position, _ -> play(programmes[position]) }
        /**
         * The first channel's programmes show at once; with no channels both lists stay on their
         * empty views.
         */
        channels.firstOrNull()?.let { showProgrammes(it) }
        lvChannels.requestFocus()
    }

    private fun showProgrammes(chosen: CatchUpChannelModel) {
        channel = chosen
        val now = System.currentTimeMillis()
        // archiveDays of 0 or less sets no lower bound; with 3 days, from is now minus 259,200,000
        // ms.
        val from = if (chosen.archiveDays > 0) now - chosen.archiveDays * DAY_MS else 0L
        // Kept are programmes that start no earlier than from, end after they start, and have
        // already ended, newest first; one still running is left out because its stop is after
        // now.
        programmes = ArrayList(
            (Common.liveStreamDBHandler?.getEPGProgrammesOfChannel(chosen.epgChannelId) ?: ArrayList())
                .map { Programme(xmltvTime(it.start), xmltvTime(it.stop), it.title) }
                .filter { it.start in from until it.stop && it.stop <= now }
                .sortedByDescending { it.start }
        )
        // These labels use the device's time zone, as no zone is set on these formats.
        val shown = SimpleDateFormat("EEE dd MMM, HH:mm", Locale.US)
        val end = SimpleDateFormat("HH:mm", Locale.US)
        lvProgrammes.adapter = ArrayAdapter(this, R.layout.layout_catch_up_item,
            programmes.map { "${shown.format(Date(it.start))} - ${end.format(Date(it.stop))}  ${it.title ?: ""}" })
    }

    private fun play(programme: Programme) {
        val chosen = channel ?: return
        // While AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff is set, playback needs the billing
        // flag to read true; otherwise the purchase screen opens and nothing plays.
        if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {
            if (Common.getBillingP(getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, Context.MODE_PRIVATE)) != true) {
                startActivity(Intent(this, APPInPurchaseActivity::class.java))
                return
            }
        }
        // The panel keeps its recordings in its own time zone (saved at login)
        val zone = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, null)
        // Without a saved zone the device's zone applies; with a zone two hours ahead of UTC, a
        // start of 10:00 UTC is written as 12-00.
        val start = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).apply {
            if (!zone.isNullOrEmpty()) timeZone = TimeZone.getTimeZone(zone)
        }.format(Date(programme.start))
        // The duration is in whole minutes, truncated: 10:00 to 11:30 is 5,400,000 ms, so 90.
        val url = Common.catchUpStreamUrl(this, chosen.streamId, (programme.stop - programme.start) / 60000, start)
        startActivity(Intent(this, SmartersPlayerIJK::class.java)
            .putExtra(SmartersPlayerIJK.EXTRA_TITLE, "${chosen.name} - ${programme.title ?: ""}")
            .putExtra(SmartersPlayerIJK.EXTRA_URL, url)
            .putExtra(SmartersPlayerIJK.EXTRA_STREAM_ID, chosen.streamId))
    }

    /** An XMLTV time ("20240501100000 +0000") in ms; 0 when it does not parse. */
    private fun xmltvTime(time: String?): Long = try {
        // A null or unparsable time throws here and falls to 0.
        SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(time!!)!!.time
    } catch (e: Exception) {
        0L
    }

    companion object {
        /**
         * 86,400,000 ms in one day.
         */
        private const val DAY_MS = 24 * 60 * 60 * 1000L
    }
}
