/*
 * Exercises ViewAllVODActivity's poster grid for movies, series, search, favourites and the Back
 * key. Content comes either from a full panel import or from rows written straight into
 * LiveStreamDBHandler after logIn(). Each test then opens the activity with category extras and
 * reads the laid-out posters in adapter order. Favourites are written as nodes of a
 * FirebaseDatabase tree under the user's root node. Grid loading, search and tree changes all
 * arrive later, so every check polls with waitUntil. State that outlives a test in Common and
 * AppConst is reset in setUp.
 */
package com.k4.k4protv

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.google.firebase.database.FirebaseDatabase
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.activity.ImportDataActivity
import com.k4.k4protv.activity.MoviesInfoActivity
import com.k4.k4protv.activity.RoutingActivity
import com.k4.k4protv.activity.ViewAllVODActivity
import com.k4.k4protv.callback.GetSeriesStreamCallback
import com.k4.k4protv.callback.VodStreamsCallback
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.model.MultiUserDBModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class ViewAllTest {

    /**
     * A getter, so each use reads the current test's application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private lateinit var firebaseFile: File

    @Before
    fun setUp() {
        resetCommon()
        // These lists are static in AppConst, so entries from an earlier test would show
        // otherwise.
        AppConst.movieFavouritesList.clear()
        AppConst.seriesFavouritesList.clear()
        // Each test gets a fresh temp file, named in the "firebase.file" system property below.
        firebaseFile = File.createTempFile("viewall-firebase", ".json").apply { deleteOnExit() }
        System.setProperty("firebase.file", firebaseFile.path)
    }

    @After
    fun tearDown() {
        // Cleared so later test classes do not see this test's path; the temp file itself goes
        // only when the JVM exits.
        System.clearProperty("firebase.file")
    }

    /** A logged-in Player API playlist, as MultiUserAdapter leaves it. */
    private fun logIn(serverUrl: String = "http://127.0.0.1:1/") {
        // Sets user id 1 and the login type directly; no multi-user row is added for it.
        Common.setUserID(1, context)
        Common.setCurrentAPPType(AppConst.TYPE_API, context)
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_USERNAME, "demo").putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, serverUrl)
            .commit()
        // Creates the handler only if resetCommon left it null, so one test keeps one handler.
        if (Common.liveStreamDBHandler == null) Common.liveStreamDBHandler = LiveStreamDBHandler(context)
    }

    private fun addMovies(categoryId: String, vararg movies: Pair<String, String>) {
        // addAllAvailableMovies returns whether the insert succeeded; each pair is a stream id and
        // a name.
        assertTrue(Common.liveStreamDBHandler!!.addAllAvailableMovies(movies.map { (id, name) ->
            VodStreamsCallback().apply { streamId = id; this.name = name; this.categoryId = categoryId }
        }))
    }

    /**
     * is_adult is passed as the string "false"; type picks between "movie" and "series".
     */
    private fun open(categoryId: String, name: String, type: String): ViewAllVODActivity =
        Robolectric.buildActivity(
            ViewAllVODActivity::class.java,
            Intent(context, ViewAllVODActivity::class.java).putExtra("category_id", categoryId)
                .putExtra("category_name", name).putExtra("is_adult", "false").putExtra("type", type)
        ).setup().get()

    /** The names on the grid's laid-out posters, in grid order. */
    private fun names(activity: ViewAllVODActivity): List<String> {
        val rv = activity.binding!!.rvSearchedRecords
        // childCount covers only laid-out children, and child order can differ from adapter order,
        // so the posters are sorted by adapter position.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.sortedBy { rv.getChildAdapterPosition(it) }
            .map { it.findViewById<TextView>(R.id.tv_movie_name).text.toString() }
    }

    /**
     * Path: the user's root node, then PARENT_PATH_FAV, then the type's child.
     */
    private fun favouritesNode(type: String) = FirebaseDatabase.getInstance().reference
        .child(Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption))
        .child(AppConst.PARENT_PATH_FAV).child(type)

    @Test
    fun theGridShowsAMovieCategoryAndASeriesCategoryImportedFromThePanel() {
        // The server is stopped in finally before the grid opens, so the grid checks read only
        // what the import stored.
        val server = startPanel()
        try {
            val routing = Robolectric.buildActivity(RoutingActivity::class.java).create().get()
            Common.multiUserDBHandler!!.addMultiUser(MultiUserDBModel("P", "demo", "demo123", server.baseUrl(), AppConst.TYPE_API, "0"))
            Common.setUserID(Common.multiUserDBHandler!!.getAutoIdLoggedInUser("P", "demo", "demo123", server.baseUrl(), AppConst.TYPE_API, null)!!, routing)
            Common.setCurrentAPPType(AppConst.TYPE_API, routing)
            routing.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
                .putString(AppConst.LOGIN_PREF_USERNAME, "demo").putString(AppConst.LOGIN_PREF_PASSWORD, "demo123")
                .putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, server.baseUrl()).commit()
            val import = Robolectric.buildActivity(ImportDataActivity::class.java).setup().get()
            waitUntil(20) { shadowOf(import).nextStartedActivity?.component?.className == DashboardTVActivity::class.java.name }
        } finally {
            server.stop()
        }

        val movies = open("3", "Action", "movie")
        waitUntil { names(movies) == listOf("Iron Harbor", "Night Pursuit", "Last Signal") }
        assertEquals("Action", movies.binding!!.tvTitle.text.toString())
        // The shimmer is hidden once the posters have loaded.
        assertEquals(View.GONE, movies.binding!!.shimmerLayout.visibility)

        val series = open("6", "Sci-Fi", "series")
        waitUntil { names(series) == listOf("Orbit Station", "Deep Signal") }
    }

    @Test
    fun searchFiltersTheGridAndClosingItRestoresIt() {
        logIn()
        addMovies("3", "201" to "Iron Harbor", "202" to "Night Pursuit", "203" to "Last Signal")
        val activity = open("3", "Action", "movie")
        val b = activity.binding!!
        waitUntil { names(activity).size == 3 }

        b.containerSearchIcon.performClick()
        assertEquals(View.VISIBLE, b.etSearch.visibility)
        assertTrue(b.etSearch.hasFocus())

        // Upper-case "NIGHT" still finds "Night Pursuit".
        b.etSearch.setText("NIGHT")
        waitUntil { names(activity) == listOf("Night Pursuit") }
        assertEquals(View.GONE, b.noContentFound.visibility)

        b.etSearch.setText("nothing like it")
        // With no match, the grid empties and the no-content view shows.
        waitUntil { names(activity).isEmpty() && b.noContentFound.visibility == View.VISIBLE }

        b.containerCloseSearch.performClick()
        waitUntil { names(activity) == listOf("Iron Harbor", "Night Pursuit", "Last Signal") }
        assertEquals(View.GONE, b.noContentFound.visibility)
        assertEquals(View.GONE, b.etSearch.visibility)
        assertEquals(View.VISIBLE, b.containerSearchIcon.visibility)
        // Closing search restores the full list and screen number 0.
        assertEquals(0, activity.screenNumber)
    }

    @Test
    fun theFavouritesGridFollowsTheTreeNewestFirst() {
        logIn()
        addMovies("3", "201" to "Iron Harbor", "202" to "Night Pursuit", "203" to "Last Signal", "204" to "Kitchen Chaos")
        // Category "-1" opens the favourites. The grid orders them by value, largest first: 300,
        // 200, 100 gives Last Signal, Night Pursuit, Iron Harbor.
        favouritesNode(AppConst.CHILD_PATH_MOVIES).updateChildren(mapOf<String, Any>("201" to 100L, "203" to 300L, "202" to 200L))
        val activity = open("-1", "Favorites", "movie")
        waitUntil { names(activity) == listOf("Last Signal", "Night Pursuit", "Iron Harbor") }

        // another screen adds one and removes one
        favouritesNode(AppConst.CHILD_PATH_MOVIES).child("204").setValue(400L, null)
        favouritesNode(AppConst.CHILD_PATH_MOVIES).child("203").removeValue(null)
        waitUntil { names(activity) == listOf("Kitchen Chaos", "Night Pursuit", "Iron Harbor") }
    }

    @Test
    fun removingTheLastFavouriteEmptiesTheFavouritesGrid() {
        logIn()
        addMovies("3", "201" to "Iron Harbor")
        favouritesNode(AppConst.CHILD_PATH_MOVIES).child("201").setValue(100L, null)
        val activity = open("-1", "Favorites", "movie")
        waitUntil { names(activity) == listOf("Iron Harbor") }

        // Removing the only favourite empties both the grid and the static list.
        favouritesNode(AppConst.CHILD_PATH_MOVIES).child("201").removeValue(null)
        waitUntil { names(activity).isEmpty() }
        assertTrue(AppConst.movieFavouritesList.isEmpty())
    }

    @Test
    fun aPosterOpensTheMovieOrSeriesInfoScreen() {
        logIn()
        addMovies("3", "201" to "Iron Harbor", "202" to "Night Pursuit")
        // A series row in category "5", opened below as Drama.
        assertTrue(Common.liveStreamDBHandler!!.addAllSeriesStreams(listOf(
            GetSeriesStreamCallback().apply { seriesId = "301"; name = "Harbor Lights"; categoryId = "5" })))

        val movies = open("3", "Action", "movie")
        waitUntil { names(movies).size == 2 }
        // Position 1 is Night Pursuit. Its title and stream id travel as extras.
        movies.binding!!.rvSearchedRecords.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val movie = shadowOf(movies).nextStartedActivity
        assertEquals(MoviesInfoActivity::class.java.name, movie.component!!.className)
        assertEquals("Night Pursuit", movie.getStringExtra("title"))
        assertEquals("202", movie.getStringExtra("streamID"))

        val series = open("5", "Drama", "series")
        waitUntil { names(series).size == 1 }
        series.binding!!.rvSearchedRecords.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val show = shadowOf(series).nextStartedActivity
        // Compared by class name as a string.
        assertEquals("com.k4.k4protv.activity.SeriesInfoActivity", show.component!!.className)
        assertEquals("301", show.getStringExtra("seriesID"))
        assertEquals("Harbor Lights", show.getStringExtra("name"))
    }

    @Test
    fun backGoesToTheFirstPosterWhenFarDownElseCloses() {
        logIn()
        // Forty movies, with ids 500 to 539.
        addMovies("3", *Array(40) { "${500 + it}" to "Movie $it" })
        val activity = open("3", "Action", "movie")
        val rv = activity.binding!!.rvSearchedRecords
        // the grid takes the focus once loaded (the window may give it first to the search icon)
        waitUntil { rv.childCount > 0 }
        // Focus is requested only if the window has not already given it to the grid.
        if (!rv.hasFocus()) rv.requestFocus()
        waitUntil { rv.hasFocus() }

        // pressKey sleeps 350 ms before each key, past the grid's 300 ms key drop.
        repeat(6) { pressKey(activity, KeyEvent.KEYCODE_DPAD_DOWN) }
        // Six rows of six: 6 × 6 = 36.
        waitUntil { activity.currentlyFocusedIndex == 36 }
        pressKey(activity, KeyEvent.KEYCODE_BACK)
        // Back far down the grid jumps to the first poster instead of closing.
        waitUntil { activity.currentlyFocusedIndex == 0 }
        assertFalse(activity.isFinishing)

        pressKey(activity, KeyEvent.KEYCODE_BACK)
        // At the first poster, Back closes the activity.
        assertTrue(activity.isFinishing)
    }
}
