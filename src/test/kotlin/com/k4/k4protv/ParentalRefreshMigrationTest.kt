/*
 * Covers three flows: the parental PIN prompts for a locked Home top pick, the profile page's
 * content refresh that imports the playlist again, and the move of favourites and recents from the
 * plain root of the favourites tree to its MD5 root when the dashboard starts. setUp keeps the
 * tree in a temporary file named by the firebase.file property, turns MD5 roots off, clears the
 * adult-category and Home poster lists and logs in with the demo account at port 1 on the local
 * host. The refresh test starts its own panel and logs in again with that panel's URL. The
 * migration tests write the old tree to the file, build a dashboard, then read the file back
 * through tree().
 */
package com.k4.k4protv

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.k4.k4protv.activity.APPInPurchaseActivity
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.activity.ImportDataActivity
import com.k4.k4protv.callback.VodStreamsCallback
import com.k4.k4protv.fragment.HomeFragment
import com.k4.k4protv.fragment.ProfileFragment
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.model.RecentMoviesInfoModel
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
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ParentalRefreshMigrationTest {

    private lateinit var firebaseFile: File
    /**
     * A getter, so each use reads the current application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetCommon()
        // A new file per test, deleted in tearDown, so each test starts from an empty tree unless
        // it writes one.
        firebaseFile = File.createTempFile("firebase-parental", ".json")
        System.setProperty("firebase.file", firebaseFile.absolutePath)
        // Starting with plain roots gives the dashboard's start a migration to decide on; the
        // migration tests then expect the setting to be true.
        AppConst.useMD5forFirebaseEncryption = false
        AppConst.adultCategoryIDList.clear()
        AppConst.homeFragmentPosterList.clear()
        login("http://127.0.0.1:1")
    }

    @After
    fun tearDown() {
        System.clearProperty("firebase.file")
        firebaseFile.delete()
    }

    private fun login(serverUrl: String) {
        Common.setUserID(1, context)
        Common.setCurrentAPPType(AppConst.TYPE_API, context)
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_USERNAME, "demo").putString(AppConst.LOGIN_PREF_PASSWORD, "demo123")
            .putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, serverUrl).commit()
    }

    /** The dashboard once its pages are built (after the migration check). */
    private fun dashboard(): DashboardTVActivity {
        val activity = Robolectric.buildActivity(DashboardTVActivity::class.java).setup().get()
        // Callers that read the tree or the Home page afterwards rely on this wait.
        waitUntil { activity.myAdapter != null }
        return activity
    }

    /** A dashboard whose Home top pick is a movie of the panel's adult category "9" (the app unpaid); its poster is clicked. */
    private fun openLockedTopPick(): HomeFragment {
        (Common.liveStreamDBHandler ?: LiveStreamDBHandler(context).also { Common.liveStreamDBHandler = it }).apply {
            // The movie is parsed from JSON so that its adult flag and category 9 are set as a
            // panel reply would set them. The recent-info row then makes it a Home top pick.
            addAllAvailableMovies(listOf(Gson().fromJson("""{"stream_id":"201","category_id":"9","is_adult":"1"}""", VodStreamsCallback::class.java)))
            addToRecentMoviesSeriesInfoTable(RecentMoviesInfoModel().apply {
                name = "Night Film"; streamID = "201"; type = "movies"; categoryID = "9"; containerExtension = "mp4"
            })
        }
        val activity = dashboard()
        val home = activity.myAdapter!!.getItem(DashboardTVActivity.PAGE_HOME) as HomeFragment
        val row = home.binding!!.rvTopPicks
        waitUntil { row.findViewHolderForAdapterPosition(0) != null }
        val poster = row.findViewHolderForAdapterPosition(0)!!.itemView
        // The lock icon shows the item is treated as adult before the click starts the PIN flow.
        assertEquals(View.VISIBLE, poster.findViewById<View>(R.id.iv_lock).visibility)
        poster.performClick()
        return home
    }

    private fun back(dialog: Dialog) {
        // Both halves of a Back press are sent, since a handler may act on either the down event
        // or the up event.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    private fun backInField(field: EditText) {
        // dispatchKeyEventPreIme hands Back to the field before any input method sees it, the path
        // a Back from a focused text box takes.
        field.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        field.dispatchKeyEventPreIme(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    private fun askPinDialog(): HomeFragment.CustomDialogAskParentalPin {
        // The prompt may open after the click returns, so the test waits until the latest dialog
        // is of this class.
        waitUntil { ShadowDialog.getLatestDialog() is HomeFragment.CustomDialogAskParentalPin }
        return ShadowDialog.getLatestDialog() as HomeFragment.CustomDialogAskParentalPin
    }

    private fun enterPin(dialog: HomeFragment.CustomDialogAskParentalPin, pin: String) {
        // zip pairs the four fields with the PIN's characters, one digit per field; a shorter PIN
        // leaves the later fields untouched. Save then submits.
        listOf(dialog.et1, dialog.et2, dialog.et3, dialog.et4).zip(pin.toList()).forEach { (et, digit) -> et.setText(digit.toString()) }
        dialog.btnSave.performClick()
    }

    @Test
    fun lockedItemSetsUpThePinFirstThenAsksForItAndGoesOnToPlay() {
        val home = openLockedTopPick()
        // No PIN saved yet: the first-time setup, which Back does not close
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The setup dialog takes the same 1234 in both of its fields. Save stores it, and the ask
        // dialog follows.
        val setup = ShadowDialog.getLatestDialog()
        back(setup)
        assertTrue(setup.isShowing)
        setup.findViewById<EditText>(R.id.et_pin_1).setText("1234")
        setup.findViewById<EditText>(R.id.et_pin_2).setText("1234")
        setup.findViewById<View>(R.id.btn_save).performClick()

        val ask = askPinDialog()
        // Back on a field holding a digit moves on; the dialog itself ignores Back
        ask.et1.setText("1")
        backInField(ask.et1)
        // A field that holds a digit passes focus to the next field on Back instead of closing
        // anything.
        assertTrue(ask.et2.hasFocus())
        back(ask)
        assertTrue(ask.isShowing)
        // With the right PIN the prompt closes and play goes on.
        enterPin(ask, "1234")
        waitUntil { !ask.isShowing }
        // The play path goes on to the purchase check: unpaid, the purchase screen
        assertEquals(APPInPurchaseActivity::class.java.name, shadowOf(home.requireActivity()).nextStartedActivity.component!!.className)
    }

    @Test
    fun wrongPinShowsIncorrectPinAndTwoBacksClose() {
        // A saved PIN for the demo user skips the setup step, so the click opens the ask dialog
        // directly.
        Common.liveStreamDBHandler = LiveStreamDBHandler(context).apply { addParentalPassword("demo", "1234", 1) }
        val home = openLockedTopPick()
        val ask = askPinDialog()
        enterPin(ask, "1235")
        // A wrong PIN shows the toast, keeps the prompt open and starts no activity.
        waitUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.incorrect_pin) }
        assertTrue(ask.isShowing)
        assertNull(shadowOf(home.requireActivity()).nextStartedActivity)
        // Back twice in a row in a field closes the prompt
        backInField(ask.et4)
        assertTrue(ask.isShowing)
        // One Back leaves the prompt open; a second Back straight after closes it.
        backInField(ask.et4)
        assertFalse(ask.isShowing)
    }

    @Test
    fun refreshAllContentImportsThePlaylistAgain() {
        // The panel has added a movie since the first import
        val data = JsonParser.parseString(File("stubs/panel/panel-data.json").readText()).asJsonObject
        data.getAsJsonObject("content").getAsJsonObject("main").getAsJsonArray("vod_streams").add(JsonParser.parseString(
            """{"stream_id":207,"name":"Fresh Catch","category_id":"3","added":"1715600000","container_extension":"mp4","info":{"duration_secs":5000}}"""))
        // A second server serves the changed data. The finally block stops it even if an assertion
        // fails.
        val server = panel.PanelServer.start(0, data.toString())
        try {
            login(server.baseUrl())
            // Rows the first import kept, Iron Harbor among them (the refresh's newest six leave it out)
            val db = Common.liveStreamDBHandler ?: LiveStreamDBHandler(context).also { Common.liveStreamDBHandler = it }
            // Three recent rows as an earlier import would have left them; after the refresh, only
            // those the new import keeps may show as top picks.
            for ((id, name) in listOf("201" to "Iron Harbor", "206" to "Office Days", "205" to "The Wrong Wedding")) {
                db.addToRecentMoviesSeriesInfoTable(RecentMoviesInfoModel().apply { this.name = name; streamID = id; type = "movies" })
            }
            val activity = dashboard()
            // The first dashboard's Home posters must be loaded before the refresh, so the list
            // checked later is the one the refresh rebuilt.
            waitUntil { AppConst.homeFragmentPosterList.isNotEmpty() }
            // The profile page's "Refresh content"
            activity.binding!!.cvProfile.performClick()
            // Idling the main looper runs the pending fragment transaction, so ProfileFragment is
            // in its container before it is looked up.
            shadowOf(Looper.getMainLooper()).idle()
            (activity.supportFragmentManager.findFragmentById(R.id.profile_container) as ProfileFragment)
                .binding!!.clRefreshContent.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            // The confirm dialog ignores Back. Its exit button confirms here: the dashboard starts
            // the import and finishes itself.
            back(dialog)
            assertTrue(dialog.isShowing)
            dialog.findViewById<View>(R.id.btn_exit).performClick()
            val import = shadowOf(activity).nextStartedActivity
            assertEquals(ImportDataActivity::class.java.name, import.component!!.className)
            assertTrue(activity.isFinishing)
            val importActivity = Robolectric.buildActivity(ImportDataActivity::class.java, import).setup().get()
            var next: android.content.Intent? = null
            // The import's next activity is read once it has been started, and it must be a new
            // dashboard.
            waitUntil(20) { shadowOf(importActivity).nextStartedActivity?.also { next = it } != null }
            assertEquals(DashboardTVActivity::class.java.name, next!!.component!!.className)
            // The new dashboard's top picks come from this import alone, the newest first
            val refreshed = Robolectric.buildActivity(DashboardTVActivity::class.java, next).setup().get()
            waitUntil { AppConst.homeFragmentPosterList.isNotEmpty() }
            assertTrue(refreshed.binding!!.tabHome.isFocused)
            // Of the three recent rows, only those the refreshed import still lists appear, behind
            // the newly added movie.
            assertEquals(listOf("Fresh Catch", "Office Days", "The Wrong Wedding"), AppConst.homeFragmentPosterList.take(3).map { it.name })
            // The VOD table is queried directly to show that the refresh filled it again.
            assertTrue(Common.liveStreamDBHandler!!.readableDatabase
                .rawQuery("SELECT COUNT(*) FROM ${com.k4.k4protv.database.LiveStreamDBHandler.TABLE_VOD_STREAMS}", null)
                .use { it.moveToFirst(); it.getInt(0) } > 0)
        } finally {
            server.stop()
        }
    }

    /**
     * Parses the whole tree file as the dashboard left it.
     */
    private fun tree(): JsonObject = JsonParser.parseString(firebaseFile.readText()).asJsonObject

    @Test
    fun dashboardStartMovesFavouritesAndRecentsToTheNewRoot() {
        // One playlist gives two roots, plain and MD5, and the test writes data only under the
        // plain one.
        val oldRoot = Common.getFirebaseRootNodeAddress(context, false)
        val newRoot = Common.getFirebaseRootNodeAddress(context, true)
        firebaseFile.writeText("""{"$oldRoot": {
            "favourites": {"live": {"101": 1}, "movies": {"201": 1}, "series": {"301": 1}},
            "recent": {"live": {"102": 1}, "movies": {"202": {"timeline": 60, "duration": 600}},
                       "series": {"301": {"episode": "4001", "timeline": 30}}}}}""")
        // Starting the dashboard runs the migration before its pages are built.
        dashboard()
        val migrated = tree().getAsJsonObject(newRoot)
        // The new root gains a migrated marker stored as the string true.
        assertEquals("true", migrated.get("migrated").asString)
        val fav = migrated.getAsJsonObject("favourites")
        assertEquals(setOf("101"), fav.getAsJsonObject("live").keySet())
        assertEquals(setOf("201"), fav.getAsJsonObject("movies").keySet())
        assertEquals(setOf("301"), fav.getAsJsonObject("series").keySet())
        val recent = migrated.getAsJsonObject("recent")
        assertEquals(setOf("102"), recent.getAsJsonObject("live").keySet())
        // Movie recents keep their timeline and gain a timestamp field.
        val movie = recent.getAsJsonObject("movies").getAsJsonObject("202")
        assertEquals(60, movie.get("timeline").asInt)
        assertTrue(movie.has("timestamp"))
        // A series recent becomes a node with a continue-watching flag and one child per episode.
        // The old episode id becomes the key marked last watched, and that child holds the old
        // timeline.
        val series = recent.getAsJsonObject("series").getAsJsonObject("301")
        assertEquals("true", series.get("showInContinueWatchingList").asString)
        assertEquals("true", series.getAsJsonObject("4001").get("lastWatched").asString)
        assertEquals(30, series.getAsJsonObject("4001").get("timeline").asInt)
        // After the check, the app switches to MD5 roots.
        assertTrue(AppConst.useMD5forFirebaseEncryption)
    }

    @Test
    fun alreadyMigratedPlaylistGoesStraightOn() {
        val oldRoot = Common.getFirebaseRootNodeAddress(context, false)
        val newRoot = Common.getFirebaseRootNodeAddress(context, true)
        firebaseFile.writeText("""{"$oldRoot": {"favourites": {"movies": {"201": 1}}},
            "$newRoot": {"migrated": "true", "favourites": {"movies": {"5": 1}}}}""")
        dashboard()
        // With the migrated marker already set, nothing is copied: the new root keeps its own 5,
        // the old root's 201 is not added, and MD5 roots are still turned on.
        assertEquals(setOf("5"), tree().getAsJsonObject(newRoot).getAsJsonObject("favourites").getAsJsonObject("movies").keySet())
        assertTrue(AppConst.useMD5forFirebaseEncryption)
    }
}
