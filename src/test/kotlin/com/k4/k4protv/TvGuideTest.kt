/*
 * Drives the TV guide end to end under Robolectric. Each test first imports a playlist from a
 * PanelServer through RoutingActivity and ImportDataActivity, then opens TVGuideActivity and reads
 * its EpgFragment grid row by row as channel names and cell texts. imported() must come before
 * guide(), because it creates the databases and the logged-in user that the guide reads. guide()
 * returns only once the loader is hidden and the grid has rows. Filters change through their
 * dialogs via choose(), and keys go through the activity's own dispatchKeyEvent. Each test runs in
 * UTC and gets the original zone back afterwards.
 */
package com.k4.k4protv

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.activity.APPInPurchaseActivity
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.activity.ImportDataActivity
import com.k4.k4protv.activity.LiveTVChannelPlayerActivityIJK
import com.k4.k4protv.activity.RoutingActivity
import com.k4.k4protv.activity.TVGuideActivity
import com.k4.k4protv.activity.TVGuideCategoriesActivity
import com.k4.k4protv.fragment.EpgFragment
import com.k4.k4protv.model.MultiUserDBModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class TvGuideTest {

    /**
     * Set by imported() so tearDown can stop it; a second import can pass it back in to reuse the
     * same panel.
     */
    private var server: panel.PanelServer? = null
    /**
     * Read when the test instance is built, before setUp changes the default, so tearDown can
     * restore the machine's zone.
     */
    private val timeZone = TimeZone.getDefault()

    @Before
    fun setUp() {
        // Nulls the database handlers in Common, so imported() depends on RoutingActivity to
        // create them again for this test's application.
        resetCommon()
        // The panel's programmes start at UTC midnight; the guide shows local days.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
    }

    @After
    fun tearDown() {
        // Null-safe because a test can fail before any import has set the server.
        server?.stop()
        resetCommon()
        TimeZone.setDefault(timeZone)
    }

    /** Imports a playlist of the panel as ImportDataActivity does after login. */
    private fun imported(username: String, password: String, type: String = AppConst.TYPE_API, panel: panel.PanelServer = startPanel()) {
        // Stored first, so tearDown still stops the server if the import below times out.
        server = panel
        // Only create() is run. The handlers in Common must be set by it, because the next lines
        // dereference them with !!.
        val routing = Robolectric.buildActivity(RoutingActivity::class.java).create().get()
        Common.multiUserDBHandler!!.addMultiUser(MultiUserDBModel("P", username, password, panel.baseUrl(), type, "0"))
        // Finds the auto-increment id of the row just added by matching all of its fields; !!
        // fails the test if no row matches.
        Common.setUserID(Common.multiUserDBHandler!!.getAutoIdLoggedInUser("P", username, password, panel.baseUrl(), type, null)!!, routing)
        Common.setCurrentAPPType(type, routing)
        // commit() writes synchronously, so ImportDataActivity sees these credentials and this
        // server URL when it is created just after.
        routing.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_USERNAME, username).putString(AppConst.LOGIN_PREF_PASSWORD, password)
            .putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, panel.baseUrl()).commit()
        val import = Robolectric.buildActivity(ImportDataActivity::class.java).setup().get()
        // The import counts as finished once it starts DashboardTVActivity. Each poll takes one
        // started intent from the queue, and the wait gives up after 20 seconds.
        waitUntil(20) { shadowOf(import).nextStartedActivity?.component?.className == DashboardTVActivity::class.java.name }
    }

    /**
     * Builds the intent that the category list sends: the category's id and its name as the title.
     */
    private fun guide(categoryID: String, name: String) = guide(
        Intent().putExtra(TVGuideActivity.SELECTED_CATEGORY_ID, categoryID).putExtra(TVGuideActivity.SELECTED_CATEGORY_NAME, name))

    private fun guide(intent: Intent): TVGuideActivity {
        val activity = Robolectric.buildActivity(TVGuideActivity::class.java, intent).setup().get()
        // Before the fragment or its grid exists, the chain gives null, and null also counts as
        // "not 0"; in that case only the loader decides.
        waitUntil { !activity.checkLoaderisVisible() && epg(activity)?.programGuideGrid?.childCount != 0 }
        return activity
    }

    /**
     * The nullable cast gives null when no fragment has that tag.
     */
    private fun epg(activity: TVGuideActivity) = activity.supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment?

    /** Each row of the grid: the channel's name and the texts of its cells. */
    private fun rows(activity: TVGuideActivity): List<Pair<String, List<String>>> {
        val grid = epg(activity)!!.programGuideGrid!!
        return (0 until grid.childCount).map { i ->
            val row = grid.getChildAt(i)
            // Each row keeps its programme cells in epg_programmes. Every cell is read as a
            // TextView.
            val cells = row.findViewById<LinearLayout>(R.id.epg_programmes)
            row.findViewById<TextView>(R.id.epg_channel_name).text.toString() to
                (0 until cells.childCount).map { (cells.getChildAt(it) as TextView).text.toString() }
        }
    }

    /**
     * first throws if no row has that channel name, so a missing channel fails the test.
     */
    private fun cellsOf(activity: TVGuideActivity, channel: String) = rows(activity).first { it.first == channel }.second

    /** Opens a filter and picks one of its choices. */
    private fun choose(activity: TVGuideActivity, filter: Int, choice: Int, choices: Int) {
        activity.findViewById<View>(filter).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Checking the number of choices pins what each index means before one is clicked.
        assertEquals(choices, dialog.listView.adapter.count)
        dialog.listView.performItemClick(null, choice, choice.toLong())
        val grid = epg(activity)!!.programGuideGrid!!
        // Waits until the dialog has closed and the grid has no layout pending, so rows()
        // afterwards sees the new filter.
        waitUntil { !dialog.isShowing && !grid.isLayoutRequested }
    }

    private fun focused(activity: TVGuideActivity) = activity.window.decorView.findFocus()

    /**
     * Both down and up are sent through the activity, as a remote would send them.
     */
    private fun key(activity: TVGuideActivity, code: Int) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    /**
     * Sets the purchased flag that decides whether a channel click opens the purchase screen or
     * the player.
     */
    private fun purchased() = RuntimeEnvironment.getApplication().getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, Context.MODE_PRIVATE)
        .edit().putBoolean(AppConst.BILLING_P_PURCHASED, true).commit()

    @Test
    fun theGuideIsImportedForBothLoginTypesAsThePanelServesIt() {
        // Today's UTC midnight in milliseconds, the base that the panel's programme offsets count
        // from.
        val midnight = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond() * 1000
        imported("demo", "demo123")
        // The second login type imports into the same database. The epg table keeps both sets
        // apart by app_type.
        imported("stream", "stream123", AppConst.TYPE_ONESTREAM_API, server!!)
        val db = Common.liveStreamDBHandler!!.readableDatabase
        // One list per type; each programme is its five columns as strings, in insertion order.
        val byType = listOf(AppConst.TYPE_API, AppConst.TYPE_ONESTREAM_API).map { type ->
            db.rawQuery("SELECT channel_id, start, stop, title, description FROM epg WHERE app_type = ? ORDER BY id", arrayOf(type)).use { c ->
                generateSequence { if (c.moveToNext()) (0..4).map { c.getString(it) } else null }.toList()
            }
        }
        assertEquals(14, byType[0].size)
        // Equal lists show that both login types stored the same 14 programmes.
        assertEquals(byType[0], byType[1])
        val evening = byType[0].first { it[3] == "Evening <Report>" }
        // 18 × 3,600,000 ms after midnight is 18:00 today. The stop time, 32 hours after midnight,
        // is 08:00 the next day.
        assertEquals(midnight + 18 * 3600_000L, Common.epgTimeConverter(evening[1], null))
        assertEquals(midnight + 32 * 3600_000L, Common.epgTimeConverter(evening[2], null))
        assertEquals("The day in review.", evening[4])
    }

    @Test
    fun aCategoryOpensTheGuideOfItsChannels() {
        imported("demo", "demo123")
        val categories = Robolectric.buildActivity(TVGuideCategoriesActivity::class.java).setup().get()
        val list = categories.findViewById<RecyclerView>(R.id.rv_categories)
        // The three categories are laid out as plain TextViews in the panel's order.
        waitUntil { list.childCount == 3 }
        assertEquals(listOf("News", "Sports", "Late Night"), (0..2).map { (list.getChildAt(it) as TextView).text.toString() })
        // The second row is Sports, whose category id is "2".
        list.getChildAt(1).performClick()
        val intent = shadowOf(categories).nextStartedActivity
        assertEquals(TVGuideActivity::class.java.name, intent.component!!.className)
        assertEquals("2", intent.getStringExtra(TVGuideActivity.SELECTED_CATEGORY_ID))
        val guide = guide(intent)
        assertEquals("Sports", guide.findViewById<TextView>(R.id.programguide_title).text.toString())
        assertEquals(listOf("Sport Arena", "Football TV"), rows(guide).map { it.first })
    }

    @Test
    fun theGuideShowsProgrammesByDayAndTimeOfDayAndAChosenChannelPlays() {
        imported("demo", "demo123")
        // Category "1" holds the three News channels.
        val guide = guide("1", "News")
        assertEquals(listOf("News One", "World News 24", "Business Today"), rows(guide).map { it.first })
        // Day filter with 2 choices and time-of-day filter with 4 choices; the first of each is
        // picked.
        choose(guide, R.id.programguide_day_filter, 0, 2)
        choose(guide, R.id.programguide_time_of_day_filter, 0, 4)
        assertEquals(0, guide.getCurrentlySelectedEPGTimeOfDayFilterIndex())
        // Each cell reads "start - stop\ntitle" in UTC. A programme shows in every time-of-day
        // slot it overlaps.
        assertEquals(listOf("00:00 - 08:00\nNight News", "08:00 - 18:00\nNews Day"), cellsOf(guide, "News One"))
        // Start and stop both read 00:00 when a programme runs from midnight to the next midnight.
        assertEquals(listOf("00:00 - 00:00\nMarkets Live"), cellsOf(guide, "Business Today"))
        // The third slot shows the 18:00 to 08:00 programme, which crosses into the next day.
        choose(guide, R.id.programguide_time_of_day_filter, 2, 4)
        assertEquals(listOf("18:00 - 08:00\nEvening <Report>"), cellsOf(guide, "News One"))
        assertEquals(listOf("12:00 - 00:00\nGlobal View"), cellsOf(guide, "World News 24"))
        // On the second day, News One's row starts with Morning Brief, 08:00 to midnight.
        choose(guide, R.id.programguide_day_filter, 1, 2)
        assertEquals(1, guide.getCurrentlySelectedEPGDaysFilterIndex())
        assertEquals(listOf("08:00 - 00:00\nMorning Brief"), cellsOf(guide, "News One"))

        // Unpaid, a channel opens the purchase screen; paid, the player
        val grid = epg(guide)!!.programGuideGrid!!
        // The second row is World News 24.
        grid.getChildAt(1).findViewById<View>(R.id.epg_channel_name).performClick()
        assertEquals(APPInPurchaseActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
        // The purchase path leaves the guide out of full screen.
        assertFalse(guide.fullScreen())
        purchased()
        grid.getChildAt(1).findViewById<View>(R.id.epg_channel_name).performClick()
        val intent = shadowOf(guide).nextStartedActivity
        assertEquals(LiveTVChannelPlayerActivityIJK::class.java.name, intent.component!!.className)
        assertEquals("World News 24", intent.getStringExtra("channel_name"))
        assertTrue(guide.fullScreen() && guide.isChannelPlaying)
        val player = Robolectric.buildActivity(LiveTVChannelPlayerActivityIJK::class.java, intent).setup().get()
        // The stream URL is the panel base, then live/username/password/stream id.ts; 102 is World
        // News 24's stream id.
        assertEquals(server!!.baseUrl() + "live/demo/demo123/102.ts", player.findViewById<TextView>(R.id.tv_stream_url).text.toString())
        assertEquals("World News 24", player.findViewById<TextView>(R.id.tv_channel_name).text.toString())

        // Back leaves full screen on the channel, then goes to the top of the guide, then closes it.
        key(guide, KeyEvent.KEYCODE_BACK)
        // The first Back only leaves full screen and stops the channel; focus stays on the channel
        // that played.
        assertFalse(guide.fullScreen() || guide.isChannelPlaying || guide.isFinishing)
        assertEquals("World News 24", (focused(guide) as TextView).text.toString())
        key(guide, KeyEvent.KEYCODE_BACK)
        // The second Back moves focus to the day filter at the top of the guide.
        assertEquals(R.id.programguide_day_filter, focused(guide)?.id)
        assertFalse(guide.isFinishing)
        key(guide, KeyEvent.KEYCODE_BACK)
        // Only the third Back closes the guide.
        assertTrue(guide.isFinishing)
    }

    @Test
    fun aChannelWithNoProgrammesSaysSoAndStillPlays() {
        // Inline panel data: two channels, with programmes only for news1.us, from offset 0 to
        // 2880 minutes (48 hours).
        val data = """{"accounts":[{"type":"api","username":"u","password":"p","status":"Active","content":"c"}],
            "content":{"c":{"live_categories":[{"category_id":"1","category_name":"News"}],
            "live_streams":[{"stream_id":101,"name":"News One","category_id":"1","epg_channel_id":"news1.us"},
                            {"stream_id":106,"name":"Quiet TV","category_id":"1","epg_channel_id":"quiet.tv"}],
            "epg":[{"channel":"news1.us","start_offset_min":0,"stop_offset_min":2880,"title":"All Day News"}]}}}"""
        imported("u", "p", panel = panel.PanelServer.start(0, data))
        purchased()
        val guide = guide("1", "News")
        // A 48-hour programme from midnight shows as 00:00 - 00:00.
        assertEquals(listOf("00:00 - 00:00\nAll Day News"), cellsOf(guide, "News One"))
        // A channel with no programmes gets exactly one cell holding the no-information text.
        assertEquals(listOf(guide.getString(R.string.epg_no_programme_information)), cellsOf(guide, "Quiet TV"))
        // That placeholder cell still plays the channel; purchased() was set earlier, so the
        // player opens with stream id 106.
        epg(guide)!!.programGuideGrid!!.getChildAt(1).findViewById<LinearLayout>(R.id.epg_programmes).getChildAt(0).performClick()
        assertEquals("106", shadowOf(guide).nextStartedActivity.getStringExtra("streamID"))
    }
}
