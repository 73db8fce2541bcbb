/*
 * Exercises the dashboard's search page under Robolectric on a database that setUp fills for user
 * 1 with fixed channels, movies, series and guide entries. search() focuses the header's Search
 * tab, moves Down into the field, types a word, and waits for the Programs count or the no-content
 * message. The tests then read tab labels, bound grid items, started intents, dialogs and popup
 * windows. item() waits for layout, and popup() idles the looper, before either hands back a view.
 * Favourites are written to the temp file named by firebase.file, which favourites() parses back.
 */
package com.k4.k4protv

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.IntentFilter
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.EditText
import android.widget.TableLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.k4.k4protv.activity.APPInPurchaseActivity
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.callback.GetSeriesStreamCallback
import com.k4.k4protv.callback.LiveStreamsCallback
import com.k4.k4protv.callback.VodStreamsCallback
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.model.AdultCategoryModel
import com.k4.k4protv.model.LiveStreamsDBModel
import com.k4.k4protv.pojo.XMLTVProgrammePojo
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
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
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /**
     * Kept so that favourites() can read back what the app wrote; deleteOnExit removes the file
     * when the JVM ends.
     */
    private lateinit var firebaseFile: File
    /**
     * Built at the end of setUp, after the database holds all the data, so the dashboard starts
     * from that data.
     */
    private lateinit var activity: DashboardTVActivity

    /**
     * The logged-in playlist (user 1, Player API) with two channels, three movies, two series and
     * the guide of both channels; "harbor" matches a channel, two movies, a series and a programme.
     */
    @Before
    fun setUp() {
        resetCommon()
        firebaseFile = File.createTempFile("firebase", ".json").apply { deleteOnExit() }
        System.setProperty("firebase.file", firebaseFile.path)
        // These static lists outlive a single test. Clearing them stops an adult category or
        // favourite added by one test from changing another.
        AppConst.adultCategoryIDList.clear()
        AppConst.movieFavouritesList.clear()
        val app = RuntimeEnvironment.getApplication()
        Common.setUserID(1, app)
        Common.setCurrentAPPType(AppConst.TYPE_API, app)
        app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_USERNAME, "demo").putString(AppConst.LOGIN_PREF_PASSWORD, "demo123")
            .putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, "http://127.0.0.1:1/").commit()
        // One handler is created and stored in Common, so the activity and the tests work on the
        // same database.
        val db = LiveStreamDBHandler(app)
        Common.liveStreamDBHandler = db
        val gson = Gson()
        // Gson maps the snake_case fields onto the callback classes. Of the two channels, only
        // Harbor TV matches harbor.
        db.addAllAvailableChannel(gson.fromJson("""[
            {"num":"1","name":"Harbor TV","stream_type":"live","stream_id":"101","category_id":"1","epg_channel_id":"harbor.tv"},
            {"num":"2","name":"News One","stream_type":"live","stream_id":"102","category_id":"1","epg_channel_id":"news1.us"}]""",
            Array<LiveStreamsCallback>::class.java).toList())
        // Iron Harbor and Harbor Nights match harbor, while Office Days does not. Both matches are
        // in category 3, which the parental-PIN test marks as adult.
        db.addAllAvailableMovies(gson.fromJson("""[
            {"num":"1","name":"Iron Harbor","stream_type":"movie","stream_id":"201","category_id":"3","container_extension":"mp4","rating":"7.5"},
            {"num":"2","name":"Harbor Nights","stream_type":"movie","stream_id":"202","category_id":"3","container_extension":"mkv"},
            {"num":"3","name":"Office Days","stream_type":"movie","stream_id":"203","category_id":"4","container_extension":"mp4"}]""",
            Array<VodStreamsCallback>::class.java).toList())
        // Harbor Lights carries the full details checked on the series info screen. Orbit Station
        // is the single match for the word heard in the orb test.
        db.addAllSeriesStreams(gson.fromJson("""[
            {"num":"1","name":"Harbor Lights","series_id":"301","category_id":"5","plot":"A coastal town.","cast":"Ana","director":"Tom","genre":"Drama","releaseDate":"2020-01-01","last_modified":"1700000000","rating":"8","backdrop_path":["/b.jpg"],"youtube_trailer":"yt1"},
            {"num":"2","name":"Orbit Station","series_id":"302","category_id":"6"}]""",
            Array<GetSeriesStreamCallback>::class.java).toList())
        // Times are in minutes from now. News One's Harbor Report runs from 30 minutes ago to 30
        // minutes ahead and is the only programme whose title matches harbor. Harbor TV's two
        // entries fill its full EPG.
        db.addEPG(listOf(
            programme("news1.us", -30, 30, "Harbor Report", "The port at noon."),
            programme("news1.us", 30, 90, "Morning Brief", ""),
            programme("harbor.tv", -30, 30, "Cup Night", ""),
            programme("harbor.tv", 30, 60, "Late Show", "")
        ))
        activity = Robolectric.buildActivity(DashboardTVActivity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        System.clearProperty("firebase.file")
    }

    /**
     * Builds one guide entry whose start and stop lie fromMinutes and toMinutes from the current
     * time, written in the XMLTV pattern in UTC. For example, -30 and 30 give a one-hour slot
     * centred on now.
     */
    private fun programme(channel: String, fromMinutes: Int, toMinutes: Int, title: String, desc: String) =
        XMLTVProgrammePojo().apply {
            val format = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
            val now = System.currentTimeMillis()
            this.channel = channel
            // Minutes are multiplied by 60_000 as a Long, so 90 becomes 5,400,000 ms.
            start = format.format(now + fromMinutes * 60_000L)
            stop = format.format(now + toMinutes * 60_000L)
            this.title = title
            this.desc = desc
        }

    /**
     * Generic so that callers choose the view type; the cast is unchecked.
     */
    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    /**
     * From the header's Search tab down into the search field, then the word is typed; the search
     * has ended when the Programs tab (its last stage) has its count, or the no-content message shows.
     */
    private fun search(word: String) {
        // Focus starts on the header tab because the field is reached by pressing Down from there.
        view<TextView>(R.id.tab_search).requestFocus()
        pressKey(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        val field = view<EditText>(R.id.et_search)
        // Fails at once if Down did not land in the field.
        assertTrue(field.isFocused)
        field.setText(word)
        // Programs is the last tab to get its count, so a parenthesis in its label, or the
        // no-content message, ends the wait.
        waitUntil { text(R.id.tabb_programs).contains("(") || view<View>(R.id.container_no_content).visibility == View.VISIBLE }
    }

    private fun text(id: Int) = view<TextView>(id).text.toString()

    /** The grid's item at [position], once laid out. */
    private fun item(gridId: Int, position: Int): View {
        val grid = view<DpadRecyclerView>(gridId)
        // View holders exist only after layout, so this waits before taking one.
        waitUntil { grid.findViewHolderForAdapterPosition(position) != null }
        return grid.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The content of the popup window shown last (the long-press or the EPG popup). */
    private fun popup(): View {
        val global = WindowManagerGlobal.getInstance()
        // Idling first lets a popup opened by a click get its window.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // Of all window roots, takes the last one without layout_2, skipping any root that holds
        // that view.
        return global.viewRootNames.map { global.getRootView(it) }.last { it.findViewById<View>(R.id.layout_2) == null }
    }

    private fun favourites(): JsonObject? {
        // An empty file is read as an empty JSON object, so parsing does not fail before anything
        // has been written.
        val tree = JsonParser.parseString(firebaseFile.readText().ifEmpty { "{}" }).asJsonObject
        // The root node name comes from Common for the current user. The lookup then follows root,
        // then favourites, then movies, and any missing level gives null.
        val root = Common.getFirebaseRootNodeAddress(activity, AppConst.useMD5forFirebaseEncryption)
        return tree.getAsJsonObject(root)?.getAsJsonObject(AppConst.PARENT_PATH_FAV)?.getAsJsonObject(AppConst.CHILD_PATH_MOVIES)
    }

    @Test
    fun aWordFindsChannelsMoviesSeriesAndProgrammesUnderCountedTabs() {
        search("harbor")

        assertEquals(View.VISIBLE, view<View>(R.id.container_tabs).visibility)
        // The counts follow setUp: one channel, two movies, one series and one programme.
        assertEquals("Live Channels (1)", text(R.id.tabb_live))
        assertEquals("Movies (2)", text(R.id.tabb_movies))
        assertEquals("Series (1)", text(R.id.tabb_series))
        assertEquals("Programs (1)", text(R.id.tabb_programs))
        // The first tab with results (live) is shown
        val live = view<DpadRecyclerView>(R.id.rv_searched_records_live)
        assertEquals(View.VISIBLE, live.visibility)
        assertEquals(View.GONE, view<View>(R.id.rv_searched_records_movies).visibility)
        assertEquals("Harbor TV", item(R.id.rv_searched_records_live, 0).findViewById<TextView>(R.id.tv_movie_name).text)
        assertEquals(View.GONE, view<View>(R.id.container_no_content).visibility)

        // The Movies tab shows its two results
        view<View>(R.id.tabb_movies).requestFocus()
        assertEquals(View.VISIBLE, view<View>(R.id.rv_searched_records_movies).visibility)
        assertEquals(2, view<DpadRecyclerView>(R.id.rv_searched_records_movies).adapter!!.itemCount)
        // Position 1 holds Harbor Nights, which setUp added after Iron Harbor.
        assertEquals("Harbor Nights", item(R.id.rv_searched_records_movies, 1).findViewById<TextView>(R.id.tv_movie_name).text)

        // The Programs tab: the channel of the matching programme, the programme and its description
        view<View>(R.id.tabb_programs).requestFocus()
        assertEquals(View.VISIBLE, view<View>(R.id.container_programs).visibility)
        assertEquals("News One", item(R.id.rv_program_channel, 0).findViewById<TextView>(R.id.tv_channel_name).text)
        assertEquals("Harbor Report", item(R.id.rv_programs, 0).findViewById<TextView>(R.id.tv_program_name).text)
        assertEquals("Harbor Report", text(R.id.tv_program_name_right_side))
        assertEquals("The port at noon.", text(R.id.tv_description))
        assertEquals(View.VISIBLE, view<View>(R.id.pb_recent_watch).visibility)
    }

    @Test
    fun backFromTheResultsLeavesThePageAtItsTopUnderItsTab() {
        search("harbor")
        pressKey(activity, KeyEvent.KEYCODE_DPAD_DOWN) // the result tabs (the header hides)
        pressKey(activity, KeyEvent.KEYCODE_DPAD_DOWN) // the results
        assertTrue(view<View>(R.id.rv_searched_records_live).hasFocus())

        // Back from the results returns focus to the header's Search tab and brings the header
        // back.
        pressKey(activity, KeyEvent.KEYCODE_BACK)
        assertTrue(view<View>(R.id.tab_search).isFocused)
        assertEquals(View.VISIBLE, view<View>(R.id.container_header).visibility)
        // Down from the tab reaches the field again, and Up from the field its tab
        pressKey(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(view<View>(R.id.et_search).isFocused)
        pressKey(activity, KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(view<View>(R.id.tab_search).isFocused)
        pressKey(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(view<View>(R.id.et_search).isFocused)
    }

    @Test
    fun aWordThatMatchesNothingShowsTheNoContentMessage() {
        search("zebra")

        // With no match, the tabs and the live grid stay hidden.
        assertEquals(View.VISIBLE, view<View>(R.id.container_no_content).visibility)
        assertEquals(View.GONE, view<View>(R.id.container_tabs).visibility)
        assertEquals(View.GONE, view<View>(R.id.rv_searched_records_live).visibility)
    }

    @Test
    fun aMovieOrSeriesResultOpensItsInfoScreenWithItsDetails() {
        search("harbor")
        view<View>(R.id.tabb_movies).requestFocus()
        // Position 0 is Iron Harbor, stream 201.
        item(R.id.rv_searched_records_movies, 0).performClick()

        val movie = shadowOf(activity).nextStartedActivity
        assertEquals("com.k4.k4protv.activity.MoviesInfoActivity", movie.component!!.className)
        assertEquals("201", movie.getStringExtra("streamID"))
        assertEquals("Iron Harbor", movie.getStringExtra("title"))
        assertEquals("mp4", movie.getStringExtra("containerExtension"))
        assertEquals("7.5", movie.getStringExtra("movieRating"))
        // The opened movie is also expected at the head of Common.vodList.
        assertEquals("201", Common.vodList!![0].streamId)

        view<View>(R.id.tabb_series).requestFocus()
        item(R.id.rv_searched_records_series, 0).performClick()

        val series = shadowOf(activity).nextStartedActivity
        assertEquals("com.k4.k4protv.activity.SeriesInfoActivity", series.component!!.className)
        assertEquals("301", series.getStringExtra("seriesID"))
        assertEquals("Harbor Lights", series.getStringExtra("name"))
        assertEquals("A coastal town.", series.getStringExtra("plot"))
        // The first backdrop_path entry is passed on as a plain string.
        assertEquals("/b.jpg", series.getStringExtra("backdrop"))
    }

    @Test
    fun aChannelNeedsThePurchaseBeforeThePlayer() {
        search("harbor")
        item(R.id.rv_searched_records_live, 0).performClick()
        // Without the billing flag, the click goes to the purchase screen.
        assertEquals(APPInPurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Written to the activity's own billing preferences, so the next click sees it without
        // rebuilding the activity.
        activity.billingSharedPreference!!.edit().putBoolean(AppConst.BILLING_P_PURCHASED, true).commit()
        item(R.id.rv_searched_records_live, 0).performClick()
        val player = shadowOf(activity).nextStartedActivity
        assertEquals("com.k4.k4protv.activity.LiveTVChannelPlayerActivityIJK", player.component!!.className)
        assertEquals("101", player.getStringExtra("streamID"))
        assertEquals("Harbor TV", player.getStringExtra("channel_name"))
    }

    @Test
    fun aLockedResultOpensOnlyWithTheParentalPin() {
        // Adds a parental password row with PIN 1234 for user 1 and the api type.
        Common.liveStreamDBHandler!!.writableDatabase.execSQL(
            "INSERT INTO password (user_detail, user_password, password_status, user_id, app_type) VALUES ('demo', '1234', 'true', 1, 'api')"
        )
        // Marking category 3 as adult locks both matching movies.
        AppConst.adultCategoryIDList.add(AdultCategoryModel().apply { categoryID = "3" })
        search("harbor")
        view<View>(R.id.tabb_movies).requestFocus()
        val locked = item(R.id.rv_searched_records_movies, 0)
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.container_lock).visibility)

        // The long-press popup's View details asks for the PIN too, then opens this item
        locked.performLongClick()
        popup().findViewById<View>(R.id.cl_view_details).performClick()
        // Only the first PIN box is filled; the dialog is expected to accept 1234 from it.
        var dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_pin_1).setText("1234")
        dialog.findViewById<View>(R.id.btn_save).performClick()
        // peek leaves the intent in the queue, so the next line can pop it and check it.
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("201", shadowOf(activity).nextStartedActivity.getStringExtra("streamID"))

        // A wrong PIN on a plain click shows a toast and starts nothing.
        locked.performClick()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_pin_1).setText("9999")
        dialog.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast())
        // null because the wrong PIN left the queue empty.
        assertNull(shadowOf(activity).nextStartedActivity)

        // The right PIN still opens the item after a failed try.
        locked.performClick()
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_pin_1).setText("1234")
        dialog.findViewById<View>(R.id.btn_save).performClick()
        waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val movie = shadowOf(activity).nextStartedActivity
        assertEquals("com.k4.k4protv.activity.MoviesInfoActivity", movie.component!!.className)
        assertEquals("201", movie.getStringExtra("streamID"))
    }

    @Test
    fun aLongPressAddsOrRemovesTheFavourite() {
        search("harbor")
        view<View>(R.id.tabb_movies).requestFocus()
        val movie = item(R.id.rv_searched_records_movies, 0)
        movie.performLongClick()
        var popup = popup()
        assertEquals("Add to favourites", popup.findViewById<TextView>(R.id.tv_add_to_fav).text)
        popup.findViewById<View>(R.id.cl_add_to_fav).performClick()
        // The heart icon shows on the item once it has been added, and the stored tree then has
        // key 201 under movies.
        waitUntil { movie.findViewById<View>(R.id.iv_add_to_fav).visibility == View.VISIBLE }
        assertTrue(favourites()!!.has("201"))

        // Once the favourites list has it (the tree's listener fills it), the popup removes it
        AppConst.movieFavouritesList.add(LiveStreamsDBModel().apply { streamId = "201" })
        movie.performLongClick()
        popup = popup()
        assertEquals("Remove from favourites", popup.findViewById<TextView>(R.id.tv_add_to_fav).text)
        popup.findViewById<View>(R.id.cl_add_to_fav).performClick()
        waitUntil { movie.findViewById<View>(R.id.iv_add_to_fav).visibility == View.GONE }
        // The ?: false lets a tree with no movies node count as removed.
        assertFalse(favourites()?.has("201") ?: false)
    }

    @Test
    fun aChannelsFullEpgShowsItsProgrammes() {
        search("harbor")
        item(R.id.rv_searched_records_live, 0).performLongClick()
        val popup = popup()
        // For a channel, the details row reads View full EPG.
        assertEquals("View full EPG", popup.findViewById<TextView>(R.id.tv_view_details).text)
        popup.findViewById<View>(R.id.cl_view_details).performClick()

        // A second popup() call returns the EPG window that opened on top.
        val epg = popup()
        assertEquals("Harbor TV", epg.findViewById<TextView>(R.id.channel_name).text)
        waitUntil { epg.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        val table = epg.findViewById<TableLayout>(R.id.table_layout)
        // Only Harbor TV's two programmes fill the table, in order: Cup Night, then Late Show.
        assertEquals(2, table.childCount)
        assertTrue((table.getChildAt(0) as TextView).text.endsWith("Cup Night"))
        assertTrue((table.getChildAt(1) as TextView).text.endsWith("Late Show"))
        assertEquals(View.GONE, epg.findViewById<View>(R.id.empty_epg).visibility)
    }

    @Test
    fun theOrbSearchesWhatTheRecognizerHeard() {
        val app = RuntimeEnvironment.getApplication()
        // A recognizer service is registered with the package manager so SpeechRecognizer finds
        // one, and RECORD_AUDIO is granted so the orb can start listening.
        val recognizer = ComponentName("com.example.speech", "com.example.speech.Recognizer")
        shadowOf(app.packageManager).addServiceIfNotPresent(recognizer)
        shadowOf(app.packageManager).addIntentFilterForService(recognizer, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        view<TextView>(R.id.tab_search).requestFocus()
        pressKey(activity, KeyEvent.KEYCODE_DPAD_DOWN)

        val orb = view<View>(R.id.search_orb)
        orb.performClick()
        // Selected while listening.
        assertTrue(orb.isSelected)
        // triggerOnResults delivers orbit as the only recognition result.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
            .triggerOnResults(Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("orbit")) })

        // Deselected once results arrive; the heard word fills the field and starts the search.
        assertFalse(orb.isSelected)
        assertEquals("orbit", text(R.id.et_search))
        waitUntil { view<View>(R.id.container_tabs).visibility == View.VISIBLE }
        assertEquals("Series (1)", text(R.id.tabb_series))
        // orbit matches only Orbit Station, so tabs without results, such as Live, are hidden.
        assertEquals(View.GONE, view<View>(R.id.tabb_live).visibility)
    }
}
