/*
 * Robolectric tests of ImportDataActivity against a local panel server. importFor saves a
 * playlist, marks it as logged in and builds the import activity. The tests then read the database
 * it filled, the dialogs it shows and the activity it starts next. The tests cover both login
 * types, a panel with no content, an insert that fails and the adult categories that the dashboard
 * locks.
 */
package com.k4.k4protv

import android.content.Context
import android.view.View
import android.widget.EditText
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.activity.ImportDataActivity
import com.k4.k4protv.activity.RoutingActivity
import com.k4.k4protv.activity.loadLiveStreams
import com.k4.k4protv.callback.LiveStreamsCallback
import com.k4.k4protv.fragment.ParentalControlFragment
import com.k4.k4protv.model.MultiUserDBModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import kotlin.jvm.internal.Ref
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ImportDataTest {

    private lateinit var server: panel.PanelServer

    @Before
    fun setUp() {
        // Reset before the server starts so no Common state from an earlier test carries over.
        resetCommon()
        server = startPanel()
    }

    @After
    fun tearDown() = server.stop()

    /** Logged in to a saved playlist as MultiUserAdapter leaves it, then the import starts. */
    private fun importFor(username: String, password: String, type: String): ActivityController<ImportDataActivity> {
        val routing = Robolectric.buildActivity(RoutingActivity::class.java).create().get()
        Common.multiUserDBHandler!!.addMultiUser(MultiUserDBModel("P", username, password, server.baseUrl(), type, "0"))
        Common.setUserID(Common.multiUserDBHandler!!.getAutoIdLoggedInUser("P", username, password, server.baseUrl(), type, null)!!, routing)
        Common.setCurrentAPPType(type, routing)
        routing.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_USERNAME, username).putString(AppConst.LOGIN_PREF_PASSWORD, password)
            .putString(AppConst.LOGIN_PREF_SERVER_URL_MAG, server.baseUrl()).commit()
        // Returns the controller so a caller can reach the activity.
        return Robolectric.buildActivity(ImportDataActivity::class.java).setup()
    }

    /**
     * Counts the whole table across all users, not only the current one.
     */
    private fun count(table: String) = Common.liveStreamDBHandler!!.readableDatabase
        .rawQuery("SELECT COUNT(*) FROM $table", null).use { it.moveToFirst(); it.getInt(0) }

    @Test
    fun importStoresWhatThePanelServesForBothLoginTypes() {
        for ((user, type) in listOf("demo" to AppConst.TYPE_API, "stream" to AppConst.TYPE_ONESTREAM_API)) {
            val activity = importFor(user, "${user}123", type).get()
            // The check inside also() runs on the started intent, and the wait ends only once an
            // activity has started.
            waitUntil(20) { shadowOf(activity).nextStartedActivity?.also {
                assertEquals(DashboardTVActivity::class.java.name, it.component!!.className)
            } != null }
            val id = Common.getUserID(activity)
            val db = Common.liveStreamDBHandler!!
            // All three content types must be marked downloaded for this user.
            assertEquals(listOf("live", "movies", "series"), db.getdateDBStatus(id).filter { it.status == AppConst.DOWNLOADED_STATUS }.mapNotNull { it.type }.sorted())
            assertEquals(7, db.getAllLiveStreasWithCategoryId("-5", "live", false).size)
            assertEquals(8, db.getAllLiveStreasWithCategoryId("-5", "movie", false).size)
            assertEquals(4, db.getAllSeriesStreamsWithCategoryId("-5", false).size)
            // Each login type reads the recently added items through its own query.
            val recent = if (type == AppConst.TYPE_API) db.lastAddedMoviesSeriesFromDB else db.lastAddedMoviesSeriesFromDBOneStream
            assertEquals(4, recent.count { it.type == "series" && (it.seasons ?: 0) == 2 })
        }
        // 7 live streams for each of the two users gives 14, because the table keeps both imports.
        assertEquals(14, count("live_streams"))
        // The categories of both imports, summed over the three tables.
        assertEquals(16, count("live_categories") + count("movie_categories") + count("series_categories"))
    }

    @Test
    fun aPanelWithNoContentRemovesThePlaylistAndGoesToRouting() {
        // The panel serves this user no content, so the import ends in a dialog.
        val activity = importFor("empty", "empty123", AppConst.TYPE_API).get()
        waitUntil(20) { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The shadow view behind the dialog is shown while the dialog is up.
        assertEquals(View.VISIBLE, activity.binding!!.viewDialogShadow.visibility)
        // The dialog's logout removes the playlist and returns to RoutingActivity.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_logout).performClick()
        waitUntil { shadowOf(activity).nextStartedActivity?.also {
            assertEquals(RoutingActivity::class.java.name, it.component!!.className)
        } != null }
        assertEquals(0, Common.multiUserDBHandler!!.getAllUsers().size)
        // The user's import status rows go along with the playlist.
        assertEquals(0, Common.liveStreamDBHandler!!.getdateDBStatus(Common.getUserID(activity)).size)
    }

    @Test
    fun aFailedInsertStillMarksTheImportDone() {
        // The empty import gives an activity with nothing of its own inserted; the trigger then
        // makes every insert into live_streams abort.
        val activity = importFor("empty", "empty123", AppConst.TYPE_API).get()
        waitUntil(20) { ShadowDialog.getLatestDialog()?.isShowing == true }
        Common.liveStreamDBHandler!!.writableDatabase.execSQL(
            "CREATE TRIGGER refuse BEFORE INSERT ON live_streams BEGIN SELECT RAISE(ABORT, 'refused'); END")
        val saved = Ref.ObjectRef<Boolean>().apply { element = true }
        activity.loadLiveStreams(listOf(LiveStreamsCallback()), saved)
        assertFalse(saved.element)
        // The list passed in was not empty, so the live section is not flagged as empty even
        // though nothing was stored.
        assertFalse(activity.isEmptyLive)
        // The live type is still marked downloaded after the failed insert.
        assertEquals(listOf("live"), Common.liveStreamDBHandler!!.getdateDBStatus(activity.userID).filter { it.status == AppConst.DOWNLOADED_STATUS }.map { it.type })
    }

    @Test
    fun theDashboardLocksThePanelsAdultCategoriesWhileBlockingIsOn() {
        val import = importFor("demo", "demo123", AppConst.TYPE_API).get()
        waitUntil(20) { shadowOf(import).nextStartedActivity != null }
        val dashboard = Robolectric.buildActivity(DashboardTVActivity::class.java).setup()
        // No PIN yet, so blocking is on: the panel's adult live category and movie category
        assertEquals(listOf("7", "8"), AppConst.adultCategoryIDList.mapNotNull { it?.categoryID }.sorted())

        // Blocking switched off in the settings (parental control, with the PIN)
        Common.liveStreamDBHandler!!.addParentalPassword("demo", "1234", Common.getUserID(import))
        val settings = openSettings()
        settings.findViewById<View>(R.id.tv_parental_control).performClick()
        val parental = (settings.supportFragmentManager.findFragmentById(R.id.fl_settings) as ParentalControlFragment).binding!!
        waitUntil { parental.btnEnableDisableAdultContent.visibility == View.VISIBLE }
        // Switching blocking off opens a PIN dialog; the PIN entered must match the stored "1234".
        parental.btnEnableDisableAdultContent.performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.et_pin_1).setText("1234")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_save).performClick()
        waitUntil { !parental.switchAdultContent.isChecked }
        // Pausing and resuming the dashboard makes it read the setting again, which empties the
        // list.
        dashboard.pause().resume()
        assertTrue(AppConst.adultCategoryIDList.isEmpty())
    }
}
