/*
 * Drives the dashboard's profile page, and the screens it opens, under Robolectric against a local
 * panel server and a login written straight into shared preferences. Each test first calls
 * resetCommon and points the firebase.file property at a new temp file. It then usually calls
 * panel() before loggedIn(), so that the stored server URL is that of the running server. Views
 * are built with Robolectric, and the main looper is idled, or waitUntil is awaited, before the
 * test checks views, started intents or dialogs. tearDown stops whichever server the last panel()
 * call stored and clears the panel URL property.
 */
package com.k4.k4protv

import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.amazonaws.amplify.generated.graphql.GetSmartersProQuery
import com.k4.k4protv.activity.CatchUpActivity
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.activity.MultiScreenIJKActivity
import com.k4.k4protv.activity.MultiUserActivity
import com.k4.k4protv.activity.MyAccountActivity
import com.k4.k4protv.activity.RoutingActivity
import com.k4.k4protv.activity.SettingsActivity
import com.k4.k4protv.activity.TVGuideCategoriesActivity
import com.k4.k4protv.callback.LiveStreamsCallback
import com.k4.k4protv.fragment.ProfileFragment
import com.k4.k4protv.model.MultiUserDBModel
import com.k4.k4protv.player.SmartersPlayerIJK
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * Holds the server that the latest panel() call started, so tearDown can stop it. It is null
     * when a test never calls panel(), and each call to panel() replaces it.
     */
    private var server: panel.PanelServer? = null
    /**
     * A getter, so each read returns the application of the current Robolectric run instead of one
     * captured when the test object was built.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetCommon()
        // Each test gets a new, empty temp file as firebase.file, so anything written under that
        // property by an earlier test is not seen.
        System.setProperty("firebase.file", File.createTempFile("firebase", ".json").path)
    }

    @After
    fun tearDown() {
        // Uses ?. because tests that never call panel() leave server null.
        server?.stop()
        // Clears the URL that panel() set, so it does not carry over into the next test.
        System.clearProperty(GetSmartersProQuery.PANEL_URL_PROPERTY)
    }

    /** The panel's stand-in (with [data], or the shipped data file), AppSync's setting pointing at it. */
    private fun panel(data: String? = null): panel.PanelServer {
        // With data, PanelServer.start is called with 0 and the caller's JSON. With null, the
        // startPanel helper is used instead.
        val started = if (data == null) startPanel() else panel.PanelServer.start(0, data)
        System.setProperty(GetSmartersProQuery.PANEL_URL_PROPERTY, started.baseUrl() + "sbp/")
        // Stored before returning, so tearDown stops the server even if a later assertion fails.
        server = started
        return started
    }

    /** Logged in to the Player API account demo of [base] as the login leaves it (user 1). */
    private fun loggedIn(base: String, type: String = AppConst.TYPE_API) {
        Common.setUserID(1, context)
        Common.setCurrentAPPType(type, context)
        // commit() writes synchronously, so these login values are in place before the activity
        // built next reads them. The server URL goes under the MAG key for both app types.
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, "Demo").putString(AppConst.LOGIN_PREF_USERNAME, "demo")
            .putString(AppConst.LOGIN_PREF_PASSWORD, "demo123").putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, base)
            .putString(AppConst.LOGIN_PREF_SERVER_TIME_ZONE, "UTC").commit()
    }

    /**
     * Sets the billing purchased flag in its own preference file. The multiscreen and catch-up
     * tests call it before opening those screens.
     */
    private fun purchased() = context.getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, Context.MODE_PRIVATE)
        .edit().putBoolean(AppConst.BILLING_P_PURCHASED, true).commit()

    /** The dashboard with its profile page open (the profile circle pressed). */
    private fun openProfile(): Pair<DashboardTVActivity, ProfileFragment> {
        // setup() takes the activity through create, start, resume and visible, so the dashboard's
        // views exist before the profile circle is clicked.
        val dashboard = Robolectric.buildActivity(DashboardTVActivity::class.java).setup().get()
        dashboard.binding!!.cvProfile.performClick()
        // Fragment transactions run on the main looper. Without this idle, findFragmentById below
        // would return null and the cast would throw.
        shadowOf(Looper.getMainLooper()).idle()
        return dashboard to dashboard.supportFragmentManager.findFragmentById(R.id.profile_container) as ProfileFragment
    }

    /**
     * True once either the list or the empty message is visible, meaning the announcement load has
     * ended one way or the other. It does not say which way.
     */
    private fun announcementsShown(fragment: ProfileFragment): Boolean =
        fragment.binding!!.rvAnnouncements.visibility == View.VISIBLE || fragment.binding!!.emptyAnnouncements.visibility == View.VISIBLE

    /** The live channels of the shipped data: 101 and 104 offer catch-up (3 days). */
    private fun addLiveChannels() {
        // Three channels with ids 101, 102 and 104. Each gets epgChannelId "ch" plus its id
        // (ch101, ch102, ch104) and uses its id as the added value.
        val channels = listOf("101" to "News One", "102" to "World News 24", "104" to "Sport Arena").map { (id, name) ->
            LiveStreamsCallback().apply {
                streamId = id
                this.name = name
                epgChannelId = "ch$id"
                added = id
                // Only 102 has tvArchive 0, so catch-up is expected to list News One and Sport
                // Arena but not World News 24. All three carry the same archive duration of 3.
                tvArchive = if (id == "102") "0" else "1"
                tvArchiveDuration = "3"
            }
        }
        // The !! throws unless liveStreamDBHandler is already set. The tests that call this build
        // RoutingActivity first.
        Common.liveStreamDBHandler!!.addAllAvailableChannel(channels)
    }

    @Test
    fun profilePageShowsPlaylistVersionAndAnnouncementsAndClosesAtItsEdge() {
        // panel() runs inside the loggedIn call, so the saved server URL is the running server's.
        loggedIn(panel().baseUrl())
        val (dashboard, fragment) = openProfile()
        val binding = fragment.binding!!
        // Text is checked only after the load ends; the shimmer is expected to be GONE by then.
        waitUntil { announcementsShown(fragment) }
        assertEquals("Demo", binding.tvProfileName.text)
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        assertEquals("App version: $version", binding.tvVersion.text)
        assertEquals(View.GONE, binding.shimmerLayout.visibility)
        val rv = binding.rvAnnouncements
        // An exact 440 by 1000 measure and layout makes the RecyclerView bind its rows. Without a
        // layout pass, findViewHolderForAdapterPosition returns null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 440, 1000)
        // The shipped panel data is expected to give two announcements, the first titled New
        // channels.
        assertEquals(2, rv.adapter!!.itemCount)
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("New channels", first.findViewById<TextView>(R.id.tv_announcement_title).text)
        // Left from an item at the panel's start edge closes it (keys as the host routes them)
        assertTrue(fragment.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null, first))
        // The panel closing shows as the dashboard's profileContainer turning GONE.
        assertEquals(View.GONE, dashboard.binding!!.profileContainer.visibility)
    }

    @Test
    fun keysReachTheOpenProfilePageBeforeTheSearchPage() {
        loggedIn(panel().baseUrl())
        val dashboard = Robolectric.buildActivity(DashboardTVActivity::class.java).setup().get()
        // A non-null myAdapter is taken as the dashboard having finished loading before focus is
        // moved.
        waitUntil { dashboard.myAdapter != null }
        val b = dashboard.binding!!
        // The search page is shown under the overlay, whose key handling comes first
        b.tabSearch.requestFocus()
        b.cvProfile.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val profile = (dashboard.supportFragmentManager.findFragmentById(R.id.profile_container) as ProfileFragment).binding!!
        // Opening the profile is expected to move focus to the name row, even though the search
        // tab held it.
        assertTrue(profile.clProfileName.isFocused)
        // Sends a down event and then an up event for the code, but returns only the down event's
        // result. So true means the press was handled.
        val key = { code: Int ->
            dashboard.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code)).also { dashboard.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code)) }
        }
        // Down is the profile page's to leave to the focus search, not the search field's
        assertFalse(key(KeyEvent.KEYCODE_DPAD_DOWN))
        // Focus stays on the name row, so nothing beneath the overlay took the Down press.
        assertTrue(profile.clProfileName.isFocused)
        // Left at the panel's edge closes it
        profile.clSettings.requestFocus()
        // True here, unlike Down, because the profile page consumes Left at its edge.
        assertTrue(key(KeyEvent.KEYCODE_DPAD_LEFT))
        assertEquals(View.GONE, b.profileContainer.visibility)
    }

    @Test
    fun eachNavigationTargetStarts() {
        loggedIn(panel().baseUrl())
        val (dashboard, fragment) = openProfile()
        val binding = fragment.binding!!
        // Clicks the view and returns the class name of the next started activity, or null when
        // the click started none. nextStartedActivity removes the intent from Robolectric's queue,
        // so each call sees only its own start.
        val started = { view: View ->
            view.performClick()
            shadowOf(dashboard).nextStartedActivity?.component?.className
        }
        assertEquals(MyAccountActivity::class.java.name, started(binding.clProfileName))
        assertEquals(SettingsActivity::class.java.name, started(binding.clSettings))
        // Checked by hand because the intent's CHANNEL_NUM extra is also read. The default of -1
        // tells a missing extra apart from the expected 0.
        binding.clMultiscreen.performClick()
        val multiscreen = shadowOf(dashboard).nextStartedActivity
        assertEquals(MultiScreenIJKActivity::class.java.name, multiscreen.component!!.className)
        assertEquals(0, multiscreen.getIntExtra(MultiScreenIJKActivity.CHANNEL_NUM, -1))
        assertEquals(CatchUpActivity::class.java.name, started(binding.clCatchup))
        assertEquals(TVGuideCategoriesActivity::class.java.name, started(binding.clTvGuide))
        assertEquals(MultiUserActivity::class.java.name, started(binding.clSwitchPlaylist))
        // Switching playlist is expected to finish the dashboard as well as start
        // MultiUserActivity.
        assertTrue(dashboard.isFinishing)
        // An M3U playlist has no panel API behind it: no multiscreen, catch-up or TV guide
        Common.setCurrentAPPType(AppConst.TYPE_M3U, context)
        // null from started() means the click started no activity.
        listOf(binding.clMultiscreen, binding.clCatchup, binding.clTvGuide).forEach { assertNull(started(it)) }
    }

    @Test
    fun myAccountShowsTheDetailsTheLoginSaved() {
        val base = panel().baseUrl()
        // The default zone is saved and then set to UTC, so dates render as fixed strings. The
        // finally block restores the zone so later tests keep their own.
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        try {
            Robolectric.buildActivity(RoutingActivity::class.java).create() // opens the databases
            val user = MultiUserDBModel("Demo", "demo", "demo123", base, AppConst.TYPE_API, "0")
            Common.multiUserDBHandler!!.addMultiUser(user)
            val multiUser = Robolectric.buildActivity(MultiUserActivity::class.java).setup().get()
            // The id of the row that matches these login fields becomes the current user, set
            // through the MultiUserActivity context.
            Common.setUserID(Common.multiUserDBHandler!!.getAutoIdLoggedInUser("Demo", "demo", "demo123", base, AppConst.TYPE_API, null)!!, multiUser)
            Common.setCurrentAPPType(AppConst.TYPE_API, multiUser)
            Common.liveStreamDBHandler!!.updateImportStatus("live", AppConst.DOWNLOADED_STATUS)
            val rv = multiUser.findViewById<RecyclerView>(R.id.rv_multi_user)
            // measure(0, 0) passes UNSPECIFIED specs, and the 1920 by 1080 layout then binds the
            // first card.
            rv.measure(0, 0); rv.layout(0, 0, 1920, 1080)
            // Clicking the first card logs in. A started activity is taken as the sign that the
            // login has finished and stored its details.
            rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cl_container).performClick()
            waitUntil { shadowOf(multiUser).nextStartedActivity != null }

            // Built fresh, so every value it shows comes from what the login stored, not from the
            // intent started above.
            val account = Robolectric.buildActivity(MyAccountActivity::class.java).setup().get()
            val text = { id: Int -> account.findViewById<TextView>(id).text.toString() }
            assertEquals("demo", text(R.id.tv_account_username))
            assertEquals("Active", text(R.id.tv_account_status))
            // Expiry and creation dates fall on January 01 only in the UTC zone set above.
            assertEquals("January 01, 2031", text(R.id.tv_account_expiry))
            assertEquals("No", text(R.id.tv_account_trial))
            assertEquals("0", text(R.id.tv_account_active_connections))
            assertEquals("1", text(R.id.tv_account_max_connections))
            assertEquals("January 01, 2024", text(R.id.tv_account_created))
            assertEquals(base, text(R.id.tv_account_server))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun multiscreenPlaysTheChannelChosenForASlot() {
        // No panel is started here; the server URL only feeds the stream URL checked at the end.
        loggedIn("http://127.0.0.1:8088/")
        purchased()
        val intent = android.content.Intent(context, MultiScreenIJKActivity::class.java).putExtra(MultiScreenIJKActivity.CHANNEL_NUM, 0)
        Robolectric.buildActivity(RoutingActivity::class.java).create() // opens the databases
        addLiveChannels()
        // A CHANNEL_NUM of 0 is the same value that the profile's Multiscreen row sends.
        val activity = Robolectric.buildActivity(MultiScreenIJKActivity::class.java, intent).setup().get()
        val slot = activity.findViewById<View>(R.id.slot_1)
        slot.performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The names come in adapter order. The expected Sport Arena, World News 24, News One is
        // the reverse of the ids 104, 102, 101.
        val names = (0 until dialog.listView.adapter.count).map { dialog.listView.adapter.getItem(it).toString() }
        assertEquals(listOf("Sport Arena", "World News 24", "News One"), names)
        // Picks item 0, Sport Arena. Its URL is the server URL followed by live, the username, the
        // password, and stream 104 with .ts.
        dialog.listView.performItemClick(null, 0, 0)
        assertEquals("Sport Arena", slot.findViewById<TextView>(R.id.tv_slot_title).text)
        assertEquals("http://127.0.0.1:8088/live/demo/demo123/104.ts", slot.findViewById<TextView>(R.id.tv_slot_url).text)
    }

    @Test
    fun catchUpListsArchiveChannelsAndPlaysAPastProgramme() {
        loggedIn("http://127.0.0.1:8088/")
        purchased()
        Robolectric.buildActivity(RoutingActivity::class.java).create() // opens the databases
        addLiveChannels()
        // The XMLTV pattern with a UTC offset, used to write the epg rows below.
        val xmltv = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val hour = 3600_000L
        // Rounded down to the whole hour (for example 10:47 becomes 10:00), so the
        // minute-precision start built later matches exactly.
        val now = System.currentTimeMillis() / hour * hour
        val db = Common.liveStreamDBHandler!!.writableDatabase
        // Three programmes on ch101 (News One): one 30 hours ago, inside the 3-day archive; one 5
        // days ago, outside it; and one an hour ahead, not yet aired. Only Morning News is
        // expected in the list.
        for ((start, title) in listOf(now - 30 * hour to "Morning News", now - 5 * 24 * hour to "Too Old", now + hour to "Coming Up")) {
            db.insert("epg", null, android.content.ContentValues().apply {
                put("channel_id", "ch101"); put("start", xmltv.format(Date(start))); put("stop", xmltv.format(Date(start + hour)))
                put("title", title); put("user_id", 1); put("app_type", AppConst.TYPE_API)
            })
        }
        val activity = Robolectric.buildActivity(CatchUpActivity::class.java).setup().get()
        val channels = activity.findViewById<ListView>(R.id.lv_catch_up_channels)
        // World News 24 is left out because its tvArchive is 0.
        assertEquals(listOf("News One", "Sport Arena"), (0 until channels.adapter.count).map { channels.adapter.getItem(it) })
        val programmes = activity.findViewById<ListView>(R.id.lv_catch_up_programmes)
        assertEquals(1, programmes.adapter.count)
        assertTrue(programmes.adapter.getItem(0).toString().endsWith("Morning News"))
        programmes.performItemClick(null, 0, 0)
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(SmartersPlayerIJK::class.java.name, player.component!!.className)
        // The timeshift start is formatted as yyyy-MM-dd:HH-mm in UTC. For example, with now at
        // 14:00 the start is 08:00 the day before.
        val start = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(now - 30 * hour))
        // The URL carries the username, the password, the start formatted above, and stream 101.
        assertEquals("http://127.0.0.1:8088/timeshift/demo/demo123/60/$start/101.ts", player.getStringExtra(SmartersPlayerIJK.EXTRA_URL))
        assertEquals("News One - Morning News", player.getStringExtra(SmartersPlayerIJK.EXTRA_TITLE))
    }

    @Test
    fun thePanelRefusesAWrongKey() {
        // The panel's salt differs from the app's: the key the app computes is wrong there
        val data = File("stubs/panel/panel-data.json").readText().replace("\"salt\":\"YOUR_SBP_PANEL_SALT\"", "\"salt\":\"other\"")
        loggedIn(panel(data).baseUrl())
        val (_, fragment) = openProfile()
        waitUntil { announcementsShown(fragment) }
        // Here the empty-message view shows the panel's refusal text instead of the generic
        // no-announcement string.
        assertEquals(View.VISIBLE, fragment.binding!!.emptyAnnouncements.visibility)
        assertEquals("Access denied: wrong request key", fragment.binding!!.emptyAnnouncements.text)
    }

    @Test
    fun noAnnouncementFoundWhenThePanelIsDownOrHasNone() {
        // The regex empties every items array in the data, which gives a panel with no
        // announcements.
        val none = File("stubs/panel/panel-data.json").readText().replace(Regex("\"items\":\\[[^\\]]*\\]"), "\"items\":[]")
        // Runs twice: first with the server stopped before the page opens, then with it running
        // but empty. Both runs must end in the same no-announcement message.
        for (down in listOf(true, false)) {
            loggedIn(panel(none).baseUrl())
            // Stopped after loggedIn, so the saved URL leads to a server that no longer answers.
            if (down) server!!.stop()
            val (_, fragment) = openProfile()
            waitUntil { announcementsShown(fragment) }
            assertEquals(View.GONE, fragment.binding!!.rvAnnouncements.visibility)
            assertEquals(context.getString(R.string.no_announcement_found), fragment.binding!!.emptyAnnouncements.text)
        }
    }

    @Test
    fun withoutAppSyncThePanelAddressBuiltInIsUsed() {
        val base = panel().baseUrl()
        // With the property cleared, only AppConst.SBP_PANEL_BASE_URL leads to the server.
        System.clearProperty(GetSmartersProQuery.PANEL_URL_PROPERTY)
        AppConst.SBP_PANEL_BASE_URL = base + "sbp/"
        loggedIn(base)
        val (_, fragment) = openProfile()
        waitUntil { announcementsShown(fragment) }
        // Two announcements show that the built-in address reached the same data.
        assertEquals(2, fragment.binding!!.rvAnnouncements.adapter!!.itemCount)
    }
}
