/*
 * Tests the playlist screens against a local panel started in setUp. It covers adding a 1-stream
 * playlist on the routing screen, logging in from a saved playlist's tile, the toasts for a wrong
 * password and an expired account, and deleting a playlist with and without a failure. Each
 * multi-user test first opens the databases through RoutingActivity, saves the playlists it needs
 * and builds the multi-user screen. It then lays out the tile list to click or long-click a tile.
 * A playlist marked as downloaded goes from its tile through login to the dashboard; one with no
 * import gets the empty-playlist dialog, whose Retry logs in and starts the import.
 */
package com.k4.k4protv

import android.content.Context
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.activity.ImportDataActivity
import com.k4.k4protv.activity.MultiUserActivity
import com.k4.k4protv.activity.RoutingActivity
import com.k4.k4protv.model.MultiUserDBModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PlaylistLoginTest {

    private lateinit var server: panel.PanelServer

    @Before
    fun setUp() {
        resetCommon()
        server = startPanel()
    }

    @After
    fun tearDown() = server.stop()

    private fun multiUser(vararg users: MultiUserDBModel): MultiUserActivity {
        // Only create is needed: it opens the databases the handlers below rely on.
        Robolectric.buildActivity(RoutingActivity::class.java).create() // opens the databases
        users.forEach { Common.multiUserDBHandler!!.addMultiUser(it) }
        return Robolectric.buildActivity(MultiUserActivity::class.java).setup().get()
    }

    private fun tile(activity: MultiUserActivity, position: Int): View {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_multi_user)
        // Measuring and laying out at 1920 by 1080 makes the list bind its holders, so a
        // position's holder exists without waiting. A position outside the laid-out tiles fails
        // with a null pointer.
        rv.measure(0, 0); rv.layout(0, 0, 1920, 1080)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.cl_container)
    }

    private fun markDownloaded(activity: MultiUserActivity, user: MultiUserDBModel) {
        // Finds the id the multi-user database gave this playlist and makes it the current user,
        // so the status update below is stored for that user.
        val id = Common.multiUserDBHandler!!.getAutoIdLoggedInUser(user.name, user.username, user.password, user.magportal, user.loggedInUsing, null)!!
        Common.setUserID(id, activity)
        Common.setCurrentAPPType(user.loggedInUsing, activity)
        Common.liveStreamDBHandler!!.updateImportStatus("live", AppConst.DOWNLOADED_STATUS)
    }

    @Test
    fun addingAPlaylistSavesItAndLogsInToItsImport() {
        val routing = Robolectric.buildActivity(RoutingActivity::class.java).setup().get()
        // Choosing the 1-stream option before filling the form makes the saved playlist's type
        // TYPE_ONESTREAM_API.
        routing.findViewById<View>(R.id.rb_one_stream).performClick()
        routing.findViewById<EditText>(R.id.et_playlist_name).setText("Mine")
        routing.findViewById<EditText>(R.id.et_username).setText("stream")
        routing.findViewById<EditText>(R.id.et_password).setText("stream123")
        routing.findViewById<EditText>(R.id.et_server_url).setText(server.baseUrl())
        routing.findViewById<View>(R.id.btn_add_playlist).performClick()

        // single fails if the add saved no playlist or more than one.
        val saved = Common.multiUserDBHandler!!.getAllUsers().single()
        assertEquals(AppConst.TYPE_ONESTREAM_API, saved.loggedInUsing)
        val next = shadowOf(routing).nextStartedActivity
        val multi = Robolectric.buildActivity(MultiUserActivity::class.java, next).setup().get()
        // The new playlist has no import yet, so the multi-user screen opens the empty-playlist
        // dialog with its Retry button.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Playlist is Empty", dialog.findViewById<TextView>(R.id.tv_title).text)
        dialog.findViewById<View>(R.id.btn_retry).performClick()
        // Retry logs in first, keeping the account's details as a saved playlist's login does.
        waitUntil { shadowOf(multi).nextStartedActivity?.also { assertEquals(ImportDataActivity::class.java.name, it.component!!.className) } != null }
        // The login stored the username and playlist name, and filled in the expiry date and
        // connection limit from the panel's reply.
        val prefs = multi.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        assertEquals("stream", prefs.getString(AppConst.LOGIN_PREF_USERNAME, null))
        assertEquals("Mine", prefs.getString(AppConst.LOGIN_PREF_PLAYLIST_NAME, null))
        assertTrue(prefs.getString(AppConst.LOGIN_PREF_EXP_DATE, "")!!.isNotEmpty())
        assertTrue(prefs.getString(AppConst.LOGIN_PREF_MAX_CONNECTIONS, "")!!.isNotEmpty())
    }

    @Test
    fun anExpiredAccountAddedAsNewIsRefusedBeforeItsImport() {
        val activity = multiUser(MultiUserDBModel("Old", "old", "old123", server.baseUrl(), AppConst.TYPE_API, "0"))
        // The expired account is not marked downloaded, so its tap opens the retry dialog. Retry
        // then tries to log in.
        tile(activity, 0).performClick()
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_retry) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_retry).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The toast joins invalid_status and the panel's status with a space. No import starts,
        // and the playlist stays saved.
        assertEquals("${activity.getString(R.string.invalid_status)} Expired", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(1, Common.multiUserDBHandler!!.getAllUsers().size)
    }

    @Test
    fun pickingADownloadedPlaylistLogsInForBothLoginTypes() {
        val api = MultiUserDBModel("Demo", "demo", "demo123", server.baseUrl(), AppConst.TYPE_API, "0")
        val oneStream = MultiUserDBModel("Stream", "stream", "stream123", server.baseUrl(), AppConst.TYPE_ONESTREAM_API, "1")
        for ((i, user) in listOf(api, oneStream).withIndex()) {
            // Databases and playlists are set up only in the first pass. The second pass builds a
            // new multi-user screen over the same saved pair, so tile i is the playlist under
            // test.
            val activity = multiUser(*(if (i == 0) arrayOf(api, oneStream) else emptyArray()))
            markDownloaded(activity, user)
            tile(activity, i).performClick()
            // Both login types end at the dashboard with the username and an expiry date saved.
            waitUntil { shadowOf(activity).nextStartedActivity?.also { assertEquals(DashboardTVActivity::class.java.name, it.component!!.className) } != null }
            val prefs = activity.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            assertEquals(user.username, prefs.getString(AppConst.LOGIN_PREF_USERNAME, null))
            assertTrue(prefs.getString(AppConst.LOGIN_PREF_EXP_DATE, "")!!.isNotEmpty())
        }
    }

    @Test
    fun wrongPasswordOrInactiveAccountShowTheirToasts() {
        val wrong = MultiUserDBModel("Demo", "demo", "nope", server.baseUrl(), AppConst.TYPE_API, "0")
        val expired = MultiUserDBModel("Old", "old", "old123", server.baseUrl(), AppConst.TYPE_API, "0")
        val activity = multiUser(wrong, expired)
        // Marked downloaded so that the tap logs in straight away; the wrong password gives the
        // credentials toast.
        markDownloaded(activity, wrong)
        tile(activity, 0).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.invalid_playlist_credentials), ShadowToast.getTextOfLatestToast())
        markDownloaded(activity, expired)
        tile(activity, 1).performClick()
        // The credentials toast is still the latest, so this wait checks the start of the text
        // rather than only for non-null.
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith(activity.getString(R.string.invalid_status)) == true }
        assertEquals("${activity.getString(R.string.invalid_status)} Expired", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun deleteFirst(activity: MultiUserActivity) {
        // The long click opens a popup menu whose list items are MenuItems. The delete item is
        // found by its id and clicked by position, then the confirm dialog's exit button is
        // pressed. first throws if the menu has no delete item.
        tile(activity, 0).performLongClick()
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        val delete = (0 until list.adapter.count).first { (list.adapter.getItem(it) as MenuItem).itemId == R.id.delete_user }
        list.performItemClick(null, delete, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_exit).performClick()
    }

    @Test
    fun deletingAPlaylistClearsItsDataAndTheRow() {
        val user = MultiUserDBModel("Demo", "demo", "demo123", server.baseUrl(), AppConst.TYPE_API, "0")
        val activity = multiUser(user)
        markDownloaded(activity, user)
        deleteFirst(activity)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // The toast has two spaces between the deleted text and the playlist name.
        assertEquals("${activity.getString(R.string.item_deleted)}  Demo", ShadowToast.getTextOfLatestToast())
        assertEquals(0, Common.multiUserDBHandler!!.getAllUsers().size)
        // An empty import status for the current user shows that the playlist's data rows were
        // removed along with it.
        assertTrue(Common.liveStreamDBHandler!!.getdateDBStatus(Common.getUserID(activity))!!.isEmpty())
    }

    @Test
    fun aFailedDeletionOffersRetry() {
        val user = MultiUserDBModel("Demo", "demo", "demo123", server.baseUrl(), AppConst.TYPE_API, "0")
        val activity = multiUser(user)
        // Dropping the live categories table makes clearing the playlist's data fail, so the
        // deletion ends in the Error dialog.
        Common.liveStreamDBHandler!!.writableDatabase.execSQL("DROP TABLE " + LIVE_CATEGORIES_TABLE)
        deleteFirst(activity)
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_title)?.text == "Error" }
        // The playlist row stays when its data could not be cleared.
        assertEquals(1, Common.multiUserDBHandler!!.getAllUsers().size)
    }

    companion object {
        /**
         * The table the failure test drops. It must match the live stream database's table name,
         * or the drop fails before the deletion is tried.
         */
        const val LIVE_CATEGORIES_TABLE = "live_categories"
    }
}
