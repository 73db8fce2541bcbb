/*
 * Drives the series detail screen under Robolectric against a local panel server. Each test logs
 * in with one of two login types, which also imports the panel's series into the local database,
 * then opens the screen with extras built from that database and checks what it shows or does. Per
 * test, setUp starts the server, points TMDB requests at it and names a temporary file in the
 * firebase.file property, which favouritesTree later reads back. It also clears the shared
 * AppConst lists so favourites or recents from one test do not carry into the next.
 */
package com.k4.k4protv

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import coil.drawable.CrossfadeDrawable
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.k4.k4protv.activity.APPInPurchaseActivity
import com.k4.k4protv.activity.SeriesInfoActivity
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.pojo.FirebaseRecentSeriesEpisodesModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import com.k4.k4protv.webrequest.PanelApi
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import java.io.File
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

@RunWith(RobolectricTestRunner::class)
class SeriesInfoTest {

    /**
     * Started in setUp and stopped in tearDown, so no server outlives a test.
     */
    private lateinit var server: panel.PanelServer
    private lateinit var firebaseFile: File
    /**
     * A getter, so each use fetches the current Robolectric application rather than one captured
     * before the runner set it up.
     */
    private val app: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        resetCommon()
        server = startPanel()
        // TMDB requests go to the same local server under its tmdb/ path, so cast and TMDB search
        // results come from the panel's data.
        AppConst.TMDB_BASE_URL = server.baseUrl() + "tmdb/"
        firebaseFile = File.createTempFile("firebase", ".json")
        // favouritesTree parses this same file to see what the favourite button wrote.
        System.setProperty("firebase.file", firebaseFile.path)
        // These AppConst collections are static and outlive a test; the favourite test, for one,
        // expects the list to hold exactly what it put there.
        AppConst.seriesFavouritesList.clear()
        AppConst.seriesRecentList.clear()
        AppConst.seriesStreamIDsToNotify.clear()
        AppConst.shouldCheckFavoriteStatusInSeries = false
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Logged in to the panel as the playlist screens leave it (1-Stream: with its token), with the
     * panel's series imported into the local database as the import does.
     */
    private fun loginAs(username: String, type: String) {
        // Each account's password is its name plus 123, e.g. demo gives demo123.
        val password = "${username}123"
        // commit() writes synchronously, so the screen opened next already sees the username,
        // password and server URL.
        app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_USERNAME, username).putString(AppConst.LOGIN_PREF_PASSWORD, password)
            .putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, server.baseUrl()).commit()
        Common.setUserID(1, app)
        Common.setCurrentAPPType(type, app)
        // Reuses the handler Common already holds or creates one and stores it there, because
        // open() reads Common.liveStreamDBHandler with !! and looks series up in this same
        // database.
        val db = Common.liveStreamDBHandler ?: LiveStreamDBHandler(app).also { Common.liveStreamDBHandler = it }
        val api = Common.retrofitObject(app).create(PanelApi::class.java)
        // Player API imports the series list directly; the other type first fetches a token, saves
        // it, then sends it as a Bearer header for the series request.
        if (type == AppConst.TYPE_API) {
            db.addAllSeriesStreams(api.getSeries(username, password).execute().body())
        } else {
            // The !! makes a missing token body fail the test at login rather than later on the
            // screen.
            val token = api.getAuthTokenOneStream(username, password).execute().body()!!.authTokenOneStream
            Common.setOneStreamToken(token, app)
            db.addAllSeriesStreamsOneStreamAPI(api.getSeriesOneStream("Bearer $token").execute().body()!!.seriesStreamsList)
        }
    }

    /** The series screen as a series poster or search result opens it (extras from the local database). */
    private fun open(seriesID: String, withTmdbID: Boolean = true): SeriesInfoActivity {
        // Null when the series was never imported (999 in one test); the extras then fall back to
        // Unknown or empty strings, and the nullable ones are put as null.
        val series = Common.liveStreamDBHandler!!.getSeriesStreamsWithSeriesId(seriesID)
        val intent = Intent(app, SeriesInfoActivity::class.java)
            .putExtra("num", series?.num).putExtra("name", series?.name ?: "Unknown").putExtra("streamType", "series")
            .putExtra("seriesID", seriesID).putExtra("cover", series?.cover).putExtra("plot", series?.plot)
            .putExtra("director", series?.director ?: "").putExtra("genre", series?.genre)
            .putExtra("releaseDate", series?.releaseDate ?: "").putExtra("rating", series?.rating ?: "")
            .putExtra("categoryID", series?.categoryId ?: "").putExtra("backdrop", series?.backdrop)
        // The TMDB id is 920 followed by the series ID, e.g. 920301 for 301; without it the screen
        // looks the series up by name.
        if (withTmdbID) intent.putExtra("tmdbID", "920$seriesID")
        // setup() takes the activity through create, start and resume before the wait below polls
        // for loading to end.
        val activity = Robolectric.buildActivity(SeriesInfoActivity::class.java, intent).setup().get()
        // loaded: the shimmer is gone and the related row has its adapter
        waitUntil(20) { activity.binding!!.shimmerLayout.visibility == View.GONE && activity.binding!!.rvRelatedSeries.adapter != null }
        return activity
    }

    /**
     * measure(0, 0) passes unspecified specs and the fixed 1920 by 400 layout makes the list bind
     * its holders; a position outside the laid-out area has no holder, and the !! then fails the
     * test.
     */
    private fun rowTexts(rv: RecyclerView, id: Int): List<String> {
        rv.measure(0, 0); rv.layout(0, 0, 1920, 400)
        return (0 until rv.adapter!!.itemCount).map {
            rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(id).text.toString()
        }
    }

    private fun text(view: TextView) = view.text.toString()

    /** Whether the view shows an image the panel served (a 1x1 PNG; the placeholders are larger). */
    private fun showsPanelImage(view: ImageView): Boolean {
        // Coil may wrap the result in a crossfade; its end drawable is the one left once the fade
        // is over.
        val drawable = view.drawable.let { if (it is CrossfadeDrawable) it.end else it }
        // A null or non-bitmap drawable gives null, which is not 1, so the result is false.
        return (drawable as? BitmapDrawable)?.bitmap?.width == 1
    }

    private fun favouritesTree(): JsonObject? {
        // An empty file, as before anything is written, parses as an empty object; a missing root,
        // favourites or series level then makes the result null.
        val root = JsonParser.parseString(firebaseFile.readText().ifEmpty { "{}" }).asJsonObject
        return root.getAsJsonObject(Common.getFirebaseRootNodeAddress(app, AppConst.useMD5forFirebaseEncryption))
            ?.getAsJsonObject(AppConst.PARENT_PATH_FAV)?.getAsJsonObject(AppConst.CHILD_PATH_SERIES)
    }

    @Test
    fun openingASeriesShowsItsSeasonsEpisodesCastAndRelatedSeriesForBothLoginTypes() {
        // Player API with the TMDB id the poster carries; 1-Stream without one (TMDB search by name)
        for ((user, type) in listOf("demo" to AppConst.TYPE_API, "stream" to AppConst.TYPE_ONESTREAM_API)) {
            loginAs(user, type)
            // Only the Player API pass gives the screen a TMDB id.
            val b = open("301", withTmdbID = type == AppConst.TYPE_API).binding!!
            assertEquals("Harbor Lights", text(b.tvMovieName))
            assertEquals("2 Seasons", text(b.tvMovieDuration))
            // The screen starts on season 1, episode 1, and that season's three episodes fill the
            // row.
            assertEquals("Season 1", text(b.tvSeasons))
            assertEquals("S1:E1", text(b.tvSeasonEpisode))
            assertEquals("Episodes (3)", text(b.tvEpisodes))
            assertEquals(View.VISIBLE, b.clSeasons.visibility)
            assertEquals(listOf("Low Tide", "Nets", "Fog"), rowTexts(b.rvEpisodes, R.id.tv_episode_name))
            assertEquals(listOf("Nora Wells", "Paul Kerr", "Ivy Hale"), rowTexts(b.rvCastAndCrew, R.id.tv_cast_name))
            assertEquals(listOf("Harbor Lights", "The Quiet Town"), rowTexts(b.rvRelatedSeries, R.id.tv_series_name))
            // Images load asynchronously, so this waits instead of asserting at once.
            waitUntil { showsPanelImage(b.ivMovieBackdrop) && showsPanelImage(b.ivMoviePoster) }
        }
    }

    @Test
    fun aSeriesWithoutABackdropStillShowsItsCast() {
        loginAs("demo", AppConst.TYPE_API)
        val b = open("302").binding!!
        assertEquals(listOf("Ada Fern"), rowTexts(b.rvCastAndCrew, R.id.tv_cast_name))
    }

    @Test
    fun choosingASeasonInThePopupShowsItsEpisodes() {
        loginAs("demo", AppConst.TYPE_API)
        val activity = open("301")
        val b = activity.binding!!
        b.clSeasons.performClick()
        // The popup is found as the application's latest popup window.
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(popup.isShowing)
        val rvSeasons = popup.contentView.findViewById<DpadRecyclerView>(R.id.rv_seasons)
        assertEquals(listOf("Season 1", "Season 2"), rowTexts(rvSeasons, R.id.tv_season))
        // Position 1 is Season 2; the click should close the popup and load that season's two
        // episodes.
        rvSeasons.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        assertFalse(popup.isShowing)
        assertEquals("Season 2", text(b.tvSeasons))
        assertEquals("S2:E1", text(b.tvSeasonEpisode))
        assertEquals("Episodes (2)", text(b.tvEpisodes))
        assertEquals(listOf("New Boats", "The Sale"), rowTexts(b.rvEpisodes, R.id.tv_episode_name))
        // then the episodes row takes the focus
        waitUntil { activity.screenNumber == 1 }
        assertTrue(b.rvEpisodes.hasFocus())
    }

    @Test
    fun watchNowAndAnEpisodeOpenThePurchaseScreenWhenTheAppIsNotPurchased() {
        loginAs("demo", AppConst.TYPE_API)
        val activity = open("301")
        activity.binding!!.clWatchNow.performClick()
        // nextStartedActivity takes the next recorded start off the queue, so the episode click
        // below is checked on its own start, not on the Watch now one.
        assertEquals(APPInPurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        val rv = activity.binding!!.rvEpisodes
        rv.measure(0, 0); rv.layout(0, 0, 1920, 400)
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(APPInPurchaseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aPurchasedAppStillStopsAtTheLicenceCheck() {
        loginAs("demo", AppConst.TYPE_API)
        // The purchased flag is written before the screen is opened.
        app.getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, Context.MODE_PRIVATE).edit()
            .putBoolean(AppConst.BILLING_P_PURCHASED, true).commit()
        val activity = open("301")
        activity.binding!!.clWatchNow.performClick()
        val rv = activity.binding!!.rvEpisodes
        rv.measure(0, 0); rv.layout(0, 0, 1920, 400)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // the hidden expected name and package are not to be had here, so neither click plays
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun theFavouriteButtonAddsAndRemovesTheSeriesAndTellsTheOtherScreens() {
        loginAs("demo", AppConst.TYPE_API)
        // the favourites the dashboard read from the tree
        AppConst.seriesFavouritesList.add(Common.liveStreamDBHandler!!.getSeriesStreamsWithSeriesId("303")!!)
        val activity = open("301")
        val b = activity.binding!!
        assertEquals("Add to favourites", text(b.tvAddToFav))

        b.clAddToFav.performClick()
        waitUntil { text(b.tvAddToFav) == "Remove from favourites" }
        assertTrue(favouritesTree()!!.has("301"))
        // Appended at the end: 303, then 301.
        assertEquals(listOf("303", "301"), AppConst.seriesFavouritesList.map { it.seriesID })
        assertTrue(AppConst.shouldCheckFavoriteStatusInSeries)
        // Besides the list, the screen flags the other screens to recheck favourites and records
        // the changed series ID and its category, 5, for them.
        assertEquals("true", AppConst.shouldCheckFavoriteStatusOfSeriesInVODAllActPopUp)
        assertEquals(listOf("301"), AppConst.seriesStreamIDsToNotify)
        assertEquals("5", AppConst.seriesCategoryIDToNotify)
        // the related row shows the heart on it
        b.rvRelatedSeries.measure(0, 0); b.rvRelatedSeries.layout(0, 0, 1920, 400)
        assertEquals(View.VISIBLE, b.rvRelatedSeries.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_favourite).visibility)

        b.clAddToFav.performClick()
        waitUntil { text(b.tvAddToFav) == "Add to favourites" }
        // get gives null once the key is gone, and the safe call also covers the whole series node
        // being gone.
        assertNull(favouritesTree()?.get("301"))
        assertEquals(listOf("303"), AppConst.seriesFavouritesList.map { it.seriesID })
    }

    @Test
    fun comingBackFromThePlayerRefreshesResumeAndProgress() {
        loginAs("demo", AppConst.TYPE_API)
        val activity = open("301")
        val b = activity.binding!!
        assertEquals("Watch now", text(b.tvWatchNow))

        // what the player leaves: the episode watched last (S2:E1, 900 of 2760 s) and its season
        AppConst.seriesRecentList.add(FirebaseRecentSeriesEpisodesModel().apply {
            seriesID = "301"; episodeID = "4004"; episodeName = "New Boats"; seasonNum = "2"
            isLastWatched = "true"; episodeElapsedTime = 900; episodeTotalDuration = 2760
        })
        // The preferences name episode 4004 of season 2 as the one playing; they are written
        // before the broadcast so the refresh can read them.
        app.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO, "4004")
            .putString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_SEASON, "2").commit()
        // The screen refreshes asynchronously on this broadcast, hence the wait below.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(Intent(AppConst.ACTION_UPDATE_RECENTLY_PLAYED_EPISODE_INFO))

        waitUntil { text(b.tvWatchNow) == "Resume" }
        assertEquals("S2:E1", text(b.tvSeasonEpisode))
        assertEquals("Season 2", text(b.tvSeasons))
        assertEquals(View.VISIBLE, b.pbButtonRecentWatch.visibility)
        // 900 of 2760 s is about 32.6 percent, which the button and the first episode of season 2
        // both show as 33.
        assertEquals(33, b.pbButtonRecentWatch.progress)
        // The current episode list now holds season 2's two episodes, 4004 first.
        assertEquals(listOf("4004", "4005"), Common.currentSeasonEpisodeList!!.map { it.id })
        assertEquals(33, Common.currentSeasonEpisodeList!![0].episode_watched_percentage)
    }

    @Test
    fun aSeriesThePanelDoesNotKnowShowsTheScreenWithoutEpisodes() {
        loginAs("stream", AppConst.TYPE_ONESTREAM_API)
        // 999 is neither in the database nor known to the panel, so the extras are the fallbacks
        // and the episode request fails.
        val b = open("999").binding!!
        // the error callback ends the loading: no seasons, no episode row
        assertEquals(View.GONE, b.clSeasons.visibility)
        assertEquals(View.GONE, b.rvEpisodes.visibility)
        assertEquals(View.GONE, b.tvEpisodes.visibility)
        assertNull(b.rvCastAndCrew.adapter)
        assertNull(Common.currentSeasonEpisodeList)
    }

    @Test
    fun aTMDBSearchWithNoMatchLeavesTheCastOut() {
        loginAs("demo", AppConst.TYPE_API)
        // Without a TMDB id the screen searches by name, and for 304 that search finds nothing.
        val activity = open("304", withTmdbID = false)
        val b = activity.binding!!
        assertEquals("Episodes (3)", text(b.tvEpisodes))
        assertNull(b.rvCastAndCrew.adapter)
        // going down to the episodes hides the empty cast row
        activity.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_DOWN, android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_DOWN))
        assertEquals(View.GONE, b.tvCastAndCrew.visibility)
        assertEquals(1, activity.screenNumber)
    }
}
