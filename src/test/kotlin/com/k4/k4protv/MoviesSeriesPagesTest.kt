/*
 * Drives the TV dashboard's Movies and Series pages, the movie info screen and the favourites tree
 * under Robolectric at one fixed screen size. setUp starts a local panel server, points the
 * firebase.file property at a fresh temporary file, empties the favourite and notify id lists,
 * opens the databases through RoutingActivity and saves a logged-in API playlist that uses the
 * panel's demo account and URL. Each test writes categories and streams straight into the live
 * stream database, builds a dashboard, opens a page through its tab and then reads rows and
 * posters. The helpers wait on the view tree instead of assuming that binding or layout has
 * already finished.
 */
package com.k4.k4protv

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.k4.k4protv.activity.APPInPurchaseActivity
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.activity.MoviesInfoActivity
import com.k4.k4protv.activity.RoutingActivity
import com.k4.k4protv.callback.GetSeriesStreamCallback
import com.k4.k4protv.callback.GetSeriesStreamCategoriesCallback
import com.k4.k4protv.callback.VodCategoriesCallback
import com.k4.k4protv.callback.VodStreamsCallback
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The qualifier fixes a landscape 960 by 540 dp configuration, so rows and posters are laid out at
 * one known size in every test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp")
class MoviesSeriesPagesTest {

    /**
     * JUnit creates this folder before each test and deletes it after. setUp takes firebase.json
     * from it, so favourites written in one test are not there in the next.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Started in setUp and stopped in tearDown. Its baseUrl is saved as the playlist's server URL,
     * and the 1-stream token request uses it too.
     */
    private lateinit var server: panel.PanelServer
    /**
     * The RoutingActivity built in setUp. It serves for shared preferences, Common's setters and
     * the favourites root address.
     */
    private lateinit var context: Context

    @Before
    fun setUp() {
        resetCommon()
        server = startPanel()
        System.setProperty("firebase.file", folder.newFile("firebase.json").path)
        // These are shared lists on AppConst, so they are cleared by hand here. Otherwise they
        // would still hold ids left from an earlier test.
        listOf(AppConst.movieFavouritesList, AppConst.seriesFavouritesList, AppConst.moviesStreamIDsToNotify,
            AppConst.seriesStreamIDsToNotify).forEach { it.clear() }
        // The panel's demo playlist, logged in
        context = Robolectric.buildActivity(RoutingActivity::class.java).create().get() // opens the databases
        // User id 1 and the API type choose which playlist the databases and the favourites root
        // belong to. commit writes the account synchronously, so it is in place before any screen
        // reads it.
        Common.setUserID(1, context)
        Common.setCurrentAPPType(AppConst.TYPE_API, context)
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_USERNAME, "demo").putString(AppConst.LOGIN_PREF_PASSWORD, "demo123")
            .putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, server.baseUrl()).commit()
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("firebase.file")
    }

    /**
     * Imported content: movie categories (id, name, how many movies; the panel's movies in its
     * categories 3 and 4) and the panel's series.
     */
    private fun importContent(movieCategories: List<Triple<String, String, Int>>) {
        // The handler is opened by setUp's RoutingActivity; the !! fails the test if it is
        // missing.
        val db = Common.liveStreamDBHandler!!
        db.addMovieCategories(movieCategories.map { (id, name, _) ->
            VodCategoriesCallback().apply { categoryId = id; categoryName = name }
        })
        // Each category gets count movies. A stream id comes from PANEL_MOVIES when the panel
        // knows that category and position, so info lookups reach real panel data; otherwise it is
        // made up as category-index. For example, category 3's second movie is 202, while category
        // 12's first is 12-1. A count of 0 adds no movie but still adds the category.
        db.addAllAvailableMovies(movieCategories.flatMap { (id, _, count) ->
            (1..count).map { i -> VodStreamsCallback().apply {
                streamId = PANEL_MOVIES[id]?.get(i - 1) ?: "$id-$i"
                name = "Movie $streamId"
                categoryId = id
                containerExtension = "mp4"
            } }
        })
        // The series content is fixed: two categories with two series each. This is where the
        // titles Drama (2) and Sci-Fi (2) come from.
        db.addSeriesCategories(listOf("5" to "Drama", "6" to "Sci-Fi").map { (id, name) ->
            GetSeriesStreamCategoriesCallback().apply { categoryId = id; categoryName = name }
        })
        db.addAllSeriesStreams(listOf("301" to "5", "302" to "5", "303" to "6", "304" to "6").map { (id, cat) ->
            GetSeriesStreamCallback().apply { seriesId = id; name = "Series $id"; categoryId = cat }
        })
    }

    /**
     * Built through setup, so the dashboard has been created, started and resumed before a test
     * touches it.
     */
    private fun dashboard(): DashboardTVActivity = Robolectric.buildActivity(DashboardTVActivity::class.java).setup().get()

    /** Shows a page through its tab; its rows once they are there. */
    private fun openPage(dashboard: DashboardTVActivity, tab: View, page: Int): RecyclerView {
        // The click switches the pager, but the page fragment and its list may appear only later.
        // For that reason the lambda keeps the last list it found.
        tab.performClick()
        lateinit var rows: RecyclerView
        // The wait ends only when the list has rows and position 0 has a view holder. That means
        // the rows are bound and laid out, not just attached. The safe calls cover a page fragment
        // that has no view yet.
        waitUntil {
            val list = dashboard.myAdapter!!.getItem(page).view?.findViewById<RecyclerView>(R.id.rv_categories)
            if (list != null) rows = list
            (list?.adapter?.itemCount ?: 0) > 0 && list!!.findViewHolderForAdapterPosition(0) != null
        }
        return rows
    }

    /** The row at a position, scrolled into view. */
    private fun row(rows: RecyclerView, position: Int): View {
        var holder: RecyclerView.ViewHolder? = null
        // An off-screen position has no holder, so the list is asked to scroll there and the check
        // repeats. A holder found while a layout is still pending is not used until that pass
        // ends.
        waitUntil {
            holder = rows.findViewHolderForAdapterPosition(position)
            if (holder == null) rows.scrollToPosition(position)
            holder != null && !rows.isLayoutRequested
        }
        return holder!!.itemView
    }

    private fun title(row: View) = row.findViewById<TextView>(R.id.category_name).text.toString()

    /** The titles of the rows shown, every row scrolled to in turn (which loads the next pages). */
    private fun titlesShown(rows: RecyclerView): List<String> {
        val titles = ArrayList<String>()
        var position = 0
        // itemCount is read again on each pass, so rows the adapter gains during the walk are also
        // visited. Rows set to GONE are stepped over without recording a title.
        while (position < rows.adapter!!.itemCount) {
            val row = row(rows, position++)
            if (row.visibility == View.VISIBLE) titles.add(title(row))
            // a page of rows that is loading is there once the loader goes
            waitUntil { (rows.parent as View).findViewById<View>(R.id.pb_loader).visibility != View.VISIBLE }
        }
        return titles
    }

    /** The poster at a position of a row (laid out). */
    private fun poster(row: View, position: Int): View {
        // This waits for the inner poster list to bind the position. Unlike row, it never scrolls,
        // so the position must lie among the posters already laid out.
        val posters = row.findViewById<RecyclerView>(R.id.mainRecyclerView)
        var holder: RecyclerView.ViewHolder? = null
        waitUntil { posters.findViewHolderForAdapterPosition(position)?.also { holder = it } != null }
        return holder!!.itemView
    }

    /** The favourites of a kind (movies, series) in the tree: id -> epoch seconds, or null. */
    private fun favourites(kind: String): Any? {
        // The root depends on the logged-in playlist and on the MD5 setting, so it must match the
        // root the app used when it wrote the favourites.
        val root = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        // The value unread means no snapshot has arrived yet. This way, a null from an absent node
        // still ends the wait.
        var value: Any? = "unread"
        FirebaseDatabase.getInstance().reference.child(root).child(AppConst.PARENT_PATH_FAV).child(kind)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    value = dataSnapshot.value
                }

                // A cancelled read leaves value as unread, so the wait below does not end on it.
                override fun onCancelled(databaseError: DatabaseError) {}
            })
        waitUntil { value != "unread" }
        // An existing node gives a map from id to epoch seconds; an absent node gives null.
        return value
    }

    @Test
    fun thePagesListTheirCategoriesWithCountsAPageAtATime() {
        // Eleven extra categories, with ids 11 to 111 and counts of it % 3 + 1. For example,
        // Category 1 has 2 movies, Category 2 has 3 and Category 3 has 1.
        val extra = (1..11).map { Triple("1$it", "Category $it", it % 3 + 1) }
        importContent(listOf(Triple("3", "Action", 3), Triple("4", "Comedy", 3)) + extra)
        val dashboard = dashboard()

        val movies = openPage(dashboard, dashboard.binding!!.tabMovies, DashboardTVActivity.PAGE_MOVIES)
        // Of the 13 imported categories, only 10 rows are in the adapter at first, because the
        // page loads its categories a page at a time.
        assertEquals(10, movies.adapter!!.itemCount)
        assertEquals(listOf("Action (3)", "Comedy (3)") + extra.map { "${it.second} (${it.third})" }, titlesShown(movies))
        // Walking to the end loaded the remaining pages, so all 13 categories are now in the
        // adapter.
        assertEquals(13, movies.adapter!!.itemCount)
        // The Action row's poster list holds one item more than its 3 movies, hence the minus one.
        assertEquals(3, row(movies, 0).findViewById<RecyclerView>(R.id.mainRecyclerView).adapter!!.itemCount - 1)

        val series = openPage(dashboard, dashboard.binding!!.tabSeries, DashboardTVActivity.PAGE_SERIES)
        // Series titles count the series per category in the same way: two in each.
        assertEquals(listOf("Drama (2)", "Sci-Fi (2)"), titlesShown(series))
    }

    @Test
    fun onlyTheShownPageTakesTheFocusAndUpFromItsTopRowGoesToItsTab() {
        // A single category is enough, since only the focus path is checked.
        importContent(listOf(Triple("3", "Action", 3)))
        val dashboard = dashboard()
        val b = dashboard.binding!!
        val movies = openPage(dashboard, b.tabMovies, DashboardTVActivity.PAGE_MOVIES)
        b.tabMovies.requestFocus()
        // Down from the Movies tab must land inside the page's rows, and Up from the top row must
        // return to that same tab.
        pressKey(dashboard, KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(movies.hasFocus())
        pressKey(dashboard, KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(b.tabMovies.isFocused)
        // Home shown: no page's poster lies to the right of the profile circle
        b.tabHome.requestFocus()
        b.cvProfile.requestFocus()
        // Focus staying on the circle shows that the Movies page, built but not shown, takes no
        // focus.
        pressKey(dashboard, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(b.cvProfile.isFocused)
    }

    @Test
    fun theHeaderRunsFromTheSearchTabToTheProfileCircle() {
        val dashboard = dashboard()
        // No content is imported. The wait for myAdapter makes sure the pages and the header exist
        // before focus moves.
        waitUntil { dashboard.myAdapter != null }
        dashboard.binding!!.tabSearch.requestFocus()
        // walk presses the key four times and records the focused view's id after each press. Each
        // list below is therefore the header order from the starting view.
        val walk = { code: Int -> (1..4).map { pressKey(dashboard, code); dashboard.window.currentFocus!!.id } }
        assertEquals(listOf(R.id.tab_home, R.id.tab_movies, R.id.tab_series, R.id.cv_profile), walk(KeyEvent.KEYCODE_DPAD_RIGHT))
        // Left retraces the same four steps back to the search tab, so the order holds in both
        // directions.
        assertEquals(listOf(R.id.tab_series, R.id.tab_movies, R.id.tab_home, R.id.tab_search), walk(KeyEvent.KEYCODE_DPAD_LEFT))
    }

    @Test
    fun aFavouriteFromAPosterPutsTheFavouritesRowFirstAndRemovingTheLastTakesItAway() {
        importContent(listOf(Triple("3", "Action", 3), Triple("4", "Comedy", 3)))
        val dashboard = dashboard()
        val movies = openPage(dashboard, dashboard.binding!!.tabMovies, DashboardTVActivity.PAGE_MOVIES)

        // A long click on a poster toggles that movie as a favourite. Comedy's first poster is
        // stream 204 in PANEL_MOVIES.
        poster(row(movies, 1), 0).performLongClick() // Kitchen Chaos, in Comedy
        // The favourites row is inserted at position 0, which pushes Action and Comedy down by
        // one.
        waitUntil { title(row(movies, 0)) == "Favorites (1)" }
        // The store keeps the movie under its stream id, with a Long epoch-seconds value.
        assertTrue((favourites(AppConst.CHILD_PATH_MOVIES) as Map<*, *>)["204"] is Long)
        assertEquals(listOf("Favorites (1)", "Action (3)", "Comedy (3)"), titlesShown(movies))
        // the Comedy row shows the poster as a favourite
        waitUntil { poster(row(movies, 2), 0).findViewById<View>(R.id.iv_add_to_fav).visibility == View.VISIBLE }

        // Long-clicking the same movie in the favourites row removes it. With no favourites left,
        // that row goes away, so Action is back at position 0, only 2 rows remain and the store's
        // node is null.
        poster(row(movies, 0), 0).performLongClick() // the same movie, in the favourites row
        waitUntil { title(row(movies, 0)) == "Action (3)" }
        assertEquals(2, movies.adapter!!.itemCount)
        assertNull(favourites(AppConst.CHILD_PATH_MOVIES))
        // Comedy is at position 1 again, and its first poster loses the favourite mark.
        waitUntil { poster(row(movies, 1), 0).findViewById<View>(R.id.iv_add_to_fav).visibility == View.GONE }

        val series = openPage(dashboard, dashboard.binding!!.tabSeries, DashboardTVActivity.PAGE_SERIES)
        // Series row 1 is Sci-Fi, which holds 303 and 304 in import order, so position 1 is series
        // 304.
        poster(row(series, 1), 1).performLongClick() // Deep Signal, in Sci-Fi
        waitUntil { title(row(series, 0)) == "Favorites (1)" }
        assertTrue((favourites(AppConst.CHILD_PATH_SERIES) as Map<*, *>)["304"] is Long)
        // Removing the only series favourite brings Drama back to the top row.
        poster(row(series, 0), 0).performLongClick()
        waitUntil { title(row(series, 0)) == "Drama (2)" }
        assertNull(favourites(AppConst.CHILD_PATH_SERIES))
    }

    @Test
    fun aPosterClickOpensTheMovieInfoScreenWithThePanelsInfo() {
        importContent(listOf(Triple("3", "Action", 3), Triple("4", "Comedy", 3)))
        val dashboard = dashboard()
        val movies = openPage(dashboard, dashboard.binding!!.tabMovies, DashboardTVActivity.PAGE_MOVIES)

        // Action's first poster is stream 201, the first id PANEL_MOVIES gives category 3.
        poster(row(movies, 0), 0).performClick() // Iron Harbor
        // Robolectric records the started intent instead of launching it, so the info screen is
        // built here from that intent.
        val intent = shadowOf(dashboard).nextStartedActivity
        assertEquals(MoviesInfoActivity::class.java.name, intent.component!!.className)
        assertEquals("201", intent.getStringExtra("streamID"))
        val info = Robolectric.buildActivity(MoviesInfoActivity::class.java, intent).setup().get()
        val plot = info.findViewById<TextView>(R.id.tv_description)
        // The plot is filled in from the panel after the screen opens, so the test waits for it
        // before comparing.
        waitUntil { plot.text.isNotEmpty() }
        assertEquals("A dock worker uncovers a smuggling ring.", plot.text.toString())
        // The info line joins genre, release date and a duration in hours and minutes, with a bar
        // and two spaces on each side between them.
        assertEquals("Action, Thriller  |  2021-05-14  |  1h 42m", info.findViewById<TextView>(R.id.tv_movie_info).text.toString())
        assertEquals("Director: Ana Reyes", info.findViewById<TextView>(R.id.tv_director).text.toString())

        val series = openPage(dashboard, dashboard.binding!!.tabSeries, DashboardTVActivity.PAGE_SERIES)
        // Drama's second series is 302. Only the started intent is checked; no series screen is
        // built.
        poster(row(series, 0), 1).performClick() // The Quiet Town
        val seriesIntent = shadowOf(dashboard).nextStartedActivity
        assertEquals("com.k4.k4protv.activity.SeriesInfoActivity", seriesIntent.component!!.className)
        assertEquals("302", seriesIntent.getStringExtra("seriesID"))
    }

    /**
     * Builds the info screen straight from an intent carrying the extras a poster click sends for
     * movie 201, without going through the dashboard.
     */
    private fun movieInfo(): MoviesInfoActivity = Robolectric.buildActivity(MoviesInfoActivity::class.java,
        Intent(context, MoviesInfoActivity::class.java).putExtra("streamID", "201").putExtra("title", "Iron Harbor")
            .putExtra("streamType", "movie").putExtra("containerExtension", "mp4")).setup().get()

    @Test
    fun playGoesToThePurchaseScreenWhenUnpaidAndTheLicenceCheckStillHoldsWhenPaid() {
        val info = movieInfo()
        // With no purchase flag saved, Play opens the purchase screen.
        info.findViewById<View>(R.id.btn_play).performClick()
        assertEquals(APPInPurchaseActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)

        // paid (only a test sets it): the licence check decides, and here it holds the player back
        context.getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, Context.MODE_PRIVATE).edit()
            .putBoolean(AppConst.BILLING_P_PURCHASED, true).commit()
        // Once paid, Play starts no activity. The movie still becomes the single entry of
        // Common.vodList, which shows the play path ran up to that check.
        info.findViewById<View>(R.id.btn_play).performClick()
        assertNull(shadowOf(info).nextStartedActivity)
        assertEquals("201", Common.vodList!!.single().streamId)
    }

    @Test
    fun theInfoScreenOfA1StreamPlaylistAsksThe1StreamApi() {
        // A 1-stream token is fetched by posting the account's form fields to the panel's token
        // endpoint. The token field of the JSON reply is saved along with the 1-stream app type,
        // so the info screen below asks that API.
        val connection = java.net.URL(server.baseUrl() + "api/auth/token").openConnection() as java.net.HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("username=stream&password=stream123".toByteArray()) }
        val token = com.google.gson.JsonParser.parseString(connection.inputStream.reader().readText()).asJsonObject["token"].asString
        Common.setCurrentAPPType(AppConst.TYPE_ONESTREAM_API, context)
        Common.setOneStreamToken(token, context)

        val info = movieInfo()
        val plot = info.findViewById<TextView>(R.id.tv_description)
        waitUntil { plot.text.isNotEmpty() }
        // The same plot and info line as with the API type show that both sources yield the same
        // details for movie 201.
        assertEquals("A dock worker uncovers a smuggling ring.", plot.text.toString())
        assertEquals("Action, Thriller  |  2021-05-14  |  1h 42m", info.findViewById<TextView>(R.id.tv_movie_info).text.toString())
    }

    @Test
    fun theInfoScreensFavouriteButtonAddsAndRemovesTheMovie() {
        val info = movieInfo()
        val button = info.findViewById<TextView>(R.id.btn_favourite)
        // The label starts as add once the screen knows 201 is not a favourite. Each click flips
        // it, and the stored map then has or lacks 201.
        waitUntil { button.text == info.getString(R.string.add_fav) }
        button.performClick()
        waitUntil { button.text == info.getString(R.string.remove_fav) }
        assertTrue((favourites(AppConst.CHILD_PATH_MOVIES) as Map<*, *>)["201"] is Long)
        button.performClick()
        waitUntil { button.text == info.getString(R.string.add_fav) }
        assertNull(favourites(AppConst.CHILD_PATH_MOVIES))
    }

    @Test
    fun aRowWithoutPostersIsHiddenAndItsRecycledHolderShowsTheNextRow() {
        // An empty category first, then enough rows that its holder is reused further down
        importContent(listOf(Triple("9", "Empty", 0)) + (1..9).map { Triple("1$it", "Category $it", 1) })
        val dashboard = dashboard()
        val movies = openPage(dashboard, dashboard.binding!!.tabMovies, DashboardTVActivity.PAGE_MOVIES)
        // The empty category keeps adapter position 0 but its row is GONE, so only the nine other
        // categories are listed. A holder reused for a later row has to be made visible again, or
        // that title would be missing.
        assertEquals(View.GONE, row(movies, 0).visibility)
        assertEquals((1..9).map { "Category $it (1)" }, titlesShown(movies))
    }

    companion object {
        /**
         * The panel's own movie ids by category and position. importContent uses them so that ids
         * in categories 3 and 4 match what the panel serves.
         */
        private val PANEL_MOVIES = mapOf("3" to listOf("201", "202", "203"), "4" to listOf("204", "205", "206"))
    }
}
