/*
 * Robolectric tests of the dashboard's home page, run against a local panel server. Each test logs
 * a playlist in, runs the real import, adds older movies and series to the database, writes a JSON
 * tree to a temporary file, and only then opens DashboardTVActivity. The assertions read the home
 * rows, the static AppConst lists and the tree file, which the app rewrites as the user edits
 * favourites and the watching history. Because AppConst and Common hold static state, setUp clears
 * it before every test.
 */
package com.k4.k4protv

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.JsonParser
import com.k4.k4protv.activity.APPInPurchaseActivity
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.activity.ImportDataActivity
import com.k4.k4protv.activity.RoutingActivity
import com.k4.k4protv.callback.GetSeriesStreamCallback
import com.k4.k4protv.callback.VodStreamsCallback
import com.k4.k4protv.fragment.HomeFragment
import com.k4.k4protv.model.MultiUserDBModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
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

@RunWith(RobolectricTestRunner::class)
class DashboardHomeTest {

    /**
     * Started fresh in each setUp and stopped in tearDown, so every test gets its own server.
     */
    private lateinit var server: panel.PanelServer
    /**
     * The tree the tests seed and then read back: openDashboard writes it, and the assertions
     * parse it to see what the app changed.
     */
    private lateinit var treeFile: File

    @Before
    fun setUp() {
        // Runs before the server starts and before any activity is built, so no Common state from
        // an earlier test leaks in.
        resetCommon()
        server = startPanel()
        treeFile = File.createTempFile("home-tree", ".json")
        // Set before any activity exists so the app finds the temporary file, and cleared in
        // tearDown so the path does not outlive the test.
        System.setProperty("firebase.file", treeFile.path)
        // These lists are static and survive between tests in the same process; without clearing
        // them, one test's posters, recents or favourites would show up in the next test's rows
        // and counts.
        listOf(AppConst.homeFragmentPosterList, AppConst.moviesFragmentPosterList, AppConst.seriesFragmentPosterList,
            AppConst.continueWatchingMoviesSeriesListFromFirebase, AppConst.movieRecentList, AppConst.seriesRecentList,
            AppConst.movieFavouritesList, AppConst.seriesFavouritesList).forEach { it.clear() }
        // aPaidClickStopsAtTheLicenceCheck waits for these to be filled, so they must start null
        // or that wait would pass at once.
        Common.vodList = null
        Common.episodeList = null
    }

    @After
    fun tearDown() {
        // Each test starts its own server in setUp, so stopping it here frees it before the next
        // test starts another.
        server.stop()
        System.clearProperty("firebase.file")
    }

    /**
     * A playlist logged in and imported from the panel as the app does it, with older movies and
     * series added (the recently added rows show what follows the first six), and the account's
     * tree seeded with [tree] (built from its root key); then the dashboard opens.
     */
    private fun openDashboard(username: String, type: String, tree: (String) -> String = { "{}" },
                              beforeOpen: () -> Unit = {}): DashboardTVActivity {
        // Only created, not started; it is used as the Context for Common's setters and the shared
        // preferences.
        val routing = Robolectric.buildActivity(RoutingActivity::class.java).create().get()
        Common.multiUserDBHandler!!.addMultiUser(MultiUserDBModel("P", username, "${username}123", server.baseUrl(), type, "0"))
        Common.setUserID(Common.multiUserDBHandler!!.getAutoIdLoggedInUser("P", username, "${username}123", server.baseUrl(), type, null)!!, routing)
        Common.setCurrentAPPType(type, routing)
        // commit() writes synchronously, so the credentials are stored before ImportDataActivity
        // is built below.
        routing.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_USERNAME, username).putString(AppConst.LOGIN_PREF_PASSWORD, "${username}123")
            .putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, server.baseUrl()).commit()
        val import = Robolectric.buildActivity(ImportDataActivity::class.java).setup().get()
        // The import ends by starting the next activity, so a started activity means the panel's
        // content is in the database.
        waitUntil(20) { shadowOf(import).nextStartedActivity != null }
        val db = Common.liveStreamDBHandler!!
        db.addAllAvailableMovies(listOf(207 to "1700000100", 208 to "1700000000").map { (id, time) ->
            VodStreamsCallback().apply { num = "$id"; streamId = "$id"; name = "Old Movie $id"; added = time; categoryId = "3"; containerExtension = "mp4" }
        })
        db.addAllSeriesStreams(listOf(305 to "1700000300", 306 to "1700000200", 307 to "1700000100").map { (id, modified) ->
            GetSeriesStreamCallback().apply { num = "$id"; seriesId = "$id"; name = "Old Series $id"; lastModified = modified; categoryId = "5" }
        })
        // The root key comes from the logged-in user, so the seeded data lands where the app looks
        // for it, and it is written before the dashboard reads it.
        treeFile.writeText(tree(Common.getFirebaseRootNodeAddress(routing, true)))
        beforeOpen()
        // setup() takes the activity through create, start and resume, so the home fragment's
        // loading has begun when this returns.
        return Robolectric.buildActivity(DashboardTVActivity::class.java).setup().get()
    }

    /**
     * Casts the ViewPager2's current page, so it fails if the dashboard is not on the home page.
     */
    private fun home(activity: DashboardTVActivity) = activity.myAdapter!!.getItem(activity.binding!!.viewPager2.currentItem) as HomeFragment

    private fun DpadRecyclerView.names(id: Int = R.id.tv_movie_name): List<String> =
        (0 until (adapter?.itemCount ?: 0)).map { i ->
            findViewHolderForAdapterPosition(i)!!.itemView.findViewById<TextView>(id).text.toString()
        }

    /**
     * Fails on the !! if that position has no bound view holder yet.
     */
    private fun DpadRecyclerView.item(position: Int): View = findViewHolderForAdapterPosition(position)!!.itemView

    /** A movie part-watched earlier, a series episode later, and another movie in the favourites. */
    private val seededTree: (String) -> String = { root -> """
        {"$root": {
          "favourites": {"movies": {"202": 1716000000}},
          "recent": {
            "movies": {"201": {"timeline": 1800, "duration": 6120, "thumbnail": "", "timestamp": 1717000000}},
            "series": {"301": {"timestamp": 1717000500, "showInContinueWatchingList": "true",
              "4002": {"name": "Nets", "season": "1", "timeline": 600, "duration": 2640,
                       "container_extension": "mp4", "lastWatched": "true"}}}
          }}}""" }

    /**
     * Two items means the seeded movie 201 and series 301; the wait also needs the second holder
     * bound, so item(1) and names() work.
     */
    private fun continueWatching(activity: DashboardTVActivity): DpadRecyclerView {
        val row = home(activity).binding!!.rvMainContent
        waitUntil { row.visibility == View.VISIBLE && row.adapter?.itemCount == 2 && row.findViewHolderForAdapterPosition(1) != null }
        return row
    }

    @Test
    fun dashboardOpensOnHomeWithItsRowsFromTheDatabaseAndTheTree() {
        val activity = openDashboard("demo", AppConst.TYPE_API, seededTree)
        val b = home(activity).binding!!
        // The dashboard has to open on the home page before home() can cast the current page.
        assertEquals(DashboardTVActivity.PAGE_HOME, activity.binding!!.viewPager2.currentItem)
        assertEquals(View.VISIBLE, b.tvContinueWatching.visibility)
        // The movie (its name from the database) and the series' last episode; the row orders them
        // by the time watched (updateDataSet), the longest first
        assertEquals(listOf("Iron Harbor", "Nets"), continueWatching(activity).names())
        val movieProgress = continueWatching(activity).item(0).findViewById<android.widget.SeekBar>(R.id.progress_continue_watching)
        // The movie's timeline 1800 of duration 6120 is about 0.294, so the bar shows 29.
        assertEquals(29, movieProgress.progress)
        // Six top picks, which the next two lines split into three movies and three series.
        waitUntil { b.rvTopPicks.adapter?.itemCount == 6 && b.rvRecentSeries.visibility == View.VISIBLE }
        assertEquals(3, AppConst.homeFragmentPosterList.count { it.type == "movies" })
        assertEquals(3, AppConst.homeFragmentPosterList.count { it.type == "series" })
        // A 3840-wide layout binds a holder for every item; off-screen positions would have none,
        // and names() would fail.
        b.rvRecentMovies.apply { measure(0, 0); layout(0, 0, 3840, 1080) } // room for every poster
        assertEquals(listOf("Old Movie 207", "Old Movie 208", "Private Hours", "Velvet Rooms"), b.rvRecentMovies.names())
        // Of the three older series only 307 shows.
        assertEquals(listOf("Old Series 307"), b.rvRecentSeries.names())
        // The favourite from the tree is marked where it shows
        waitUntil { AppConst.movieFavouritesList.map { it.streamId } == listOf("202") }
    }

    @Test
    fun continueWatchingClickGoesToThePurchaseScreenAndLongPressEditsFavouritesAndTheRow() {
        val activity = openDashboard("demo", AppConst.TYPE_API, seededTree)
        val row = continueWatching(activity)
        // With no purchase, clicking an item opens the purchase screen instead of playing.
        row.item(0).performClick()
        assertEquals(APPInPurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val root = Common.getFirebaseRootNodeAddress(activity, true)
        fun favouriteMovies() = JsonParser.parseString(treeFile.readText()).asJsonObject
            .getAsJsonObject(root).getAsJsonObject("favourites").getAsJsonObject("movies").keySet()
        fun popup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView

        // 201 is not a favourite yet, so the pop-up offers to add it.
        row.item(0).performLongClick()
        assertEquals(activity.getString(R.string.add_fav), popup().findViewById<TextView>(R.id.tv_add_to_fav).text)
        popup().findViewById<View>(R.id.cl_add_to_fav).performClick()
        // Adding writes 201 into the tree next to the seeded 202.
        waitUntil { favouriteMovies() == setOf("201", "202") }
        waitUntil { row.item(0).findViewById<View>(R.id.iv_add_to_fav).visibility == View.VISIBLE }

        row.item(0).performLongClick()
        assertEquals(activity.getString(R.string.remove_fav), popup().findViewById<TextView>(R.id.tv_add_to_fav).text)
        popup().findViewById<View>(R.id.cl_add_to_fav).performClick()
        // Removing takes 201 out of the tree again, leaving only the seeded 202.
        waitUntil { favouriteMovies() == setOf("202") }

        // Removing the movie, then the series, from the row: the tree changes and the row follows
        row.item(0).performLongClick()
        // In this pop-up, cl_view_details removes the item from the row, as the waits that follow
        // show.
        popup().findViewById<View>(R.id.cl_view_details).performClick()
        waitUntil { row.adapter?.itemCount == 1 }
        assertEquals(listOf("Nets"), row.names())
        row.item(0).performLongClick()
        popup().findViewById<View>(R.id.cl_view_details).performClick()
        // Once the last item is gone the whole row is hidden.
        waitUntil { home(activity).binding!!.rvMainContent.visibility == View.GONE }
        val recent = JsonParser.parseString(treeFile.readText()).asJsonObject.getAsJsonObject(root).getAsJsonObject("recent")
        // The emptied movies node is dropped, while the series entry stays with its flag set to
        // "false".
        assertNull(recent.getAsJsonObject("movies"))
        assertEquals("false", recent.getAsJsonObject("series").getAsJsonObject("301").get("showInContinueWatchingList").asString)
    }

    @Test
    fun clearingTheWatchingHistoryEmptiesTheTreesRecentsAndHomesRow() {
        val activity = openDashboard("demo", AppConst.TYPE_API, seededTree)
        continueWatching(activity)
        val settings = openSettings()
        // Position 4 of the general settings list is the watching history; the dialog's positive
        // button confirms the clearing.
        row(settings, R.id.rv_general_settings, 4).performClick() // watching history
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { home(activity).binding!!.rvMainContent.visibility == View.GONE }
        val tree = JsonParser.parseString(treeFile.readText()).asJsonObject.getAsJsonObject(Common.getFirebaseRootNodeAddress(activity, true))
        // The whole recent node goes, but the favourites stay as they were seeded.
        assertNull(tree.get("recent"))
        assertEquals(setOf("202"), tree.getAsJsonObject("favourites").getAsJsonObject("movies").keySet())
    }

    @Test
    fun focusingATopPickMovieShowsItsInfoFromThePanelForBothLoginTypes() {
        // Each pass opens a new dashboard against the same server, once for each login type.
        for ((user, type) in listOf("demo" to AppConst.TYPE_API, "stream" to AppConst.TYPE_ONESTREAM_API)) {
            val activity = openDashboard(user, type)
            val b = home(activity).binding!!
            waitUntil { b.rvTopPicks.adapter?.itemCount == 6 && b.rvTopPicks.findViewHolderForAdapterPosition(0) != null }
            val pick = AppConst.homeFragmentPosterList.indexOfFirst { it.name == "Office Days" }
            b.rvTopPicks.item(pick).requestFocus()
            waitUntil { b.movieGenreTopPics.visibility == View.VISIBLE && b.movieNameTopPics.text == "Office Days" }
            // The info line joins the genre, the release and the runtime with " | ".
            assertEquals("Comedy  | 2024-02-16  | 1h 23m", b.movieGenreTopPics.text.toString())
            assertTrue(b.indicatorGroup.checkedRadioButtonId == pick)
            // Finishing and clearing the lists lets the second pass start empty; otherwise
            // indexOfFirst would find the first pass's entry.
            activity.finish()
            AppConst.homeFragmentPosterList.clear()
            AppConst.moviesFragmentPosterList.clear()
            AppConst.seriesFragmentPosterList.clear()
        }
    }

    @Test
    fun aPaidClickStopsAtTheLicenceCheck() {
        val activity = openDashboard("demo", AppConst.TYPE_API, seededTree)
        // Marking the app as purchased lets clicks pass the purchase switch, so they reach the
        // later check instead.
        activity.billingSharedPreference!!.edit().putBoolean(AppConst.BILLING_P_PURCHASED, true).commit()
        val row = continueWatching(activity)
        // The movie: past the purchase switch the player's list is set, then the check stops it
        row.item(0).performClick()
        // The player's list holds only the movie that was clicked.
        assertEquals(listOf("201"), Common.vodList!!.map { it.streamId })
        // The episode: the series info comes from the panel, then the check stops it
        row.item(1).performClick()
        // The episode list is filled only after the series info arrives from the panel, so the
        // test waits for it.
        waitUntil { Common.episodeList != null }
        assertEquals(listOf("4001", "4002", "4003", "4004", "4005"), Common.episodeList!!.map { it.id })
        // Neither click started an activity: the check stopped both.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
