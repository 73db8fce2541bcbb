/*
 * Exercises the settings screen under Robolectric. Each test opens it fresh, sets user demo with
 * user ID 1, then clicks through its sections and checks the saved preferences, the parental PIN
 * records in the local database, and the dialogs, toasts and activity starts that follow. The
 * top-level openSettings and row helpers are also used by the speed test file; row lays a list out
 * at a fixed size so its item views can be clicked by position.
 */
package com.k4.k4protv

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.activity.DashboardTVActivity
import com.k4.k4protv.activity.SettingsActivity
import com.k4.k4protv.fragment.GeneralSettingsFragment
import com.k4.k4protv.fragment.ParentalControlFragment
import com.k4.k4protv.fragment.PlayerSettingsFragment
import com.k4.k4protv.fragment.SpeedTestFragment
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private lateinit var activity: SettingsActivity

    @Before
    fun setUp() {
        resetCommon()
        activity = openSettings()
        // apply() updates the in-memory preferences at once, and the parental PIN records below
        // are read back for demo and user 1.
        activity.sharedPrefs!!.edit().putString(AppConst.LOGIN_PREF_USERNAME, "demo").apply()
        Common.setUserID(1, activity)
    }

    private fun rowValue(rvId: Int, position: Int): TextView =
        row(activity, rvId, position).findViewById(R.id.tv_value)

    /**
     * zip stops at the shorter list, so one PIN fills only the first field, two fill the first two
     * and three fill all, before Save is pressed; in the update dialog the three are old PIN, new
     * PIN and its confirmation.
     */
    private fun pinDialog(vararg pins: String) {
        val dialog = ShadowDialog.getLatestDialog()
        listOf(R.id.et_pin_1, R.id.et_pin_2, R.id.et_pin_3).zip(pins).forEach { (id, pin) ->
            dialog.findViewById<EditText>(id).setText(pin)
        }
        dialog.findViewById<View>(R.id.btn_save).performClick()
    }

    private fun openParentalControl(): ParentalControlFragment {
        activity.findViewById<View>(R.id.tv_parental_control).performClick()
        // Each section replaces the fragment in fl_settings, so the pane's current fragment is the
        // one just opened.
        return activity.supportFragmentManager.findFragmentById(R.id.fl_settings) as ParentalControlFragment
    }

    @Test
    fun theScreenOpensEachSection() {
        val pane = { activity.supportFragmentManager.findFragmentById(R.id.fl_settings) }
        assertTrue(pane() is GeneralSettingsFragment)
        for ((id, type) in listOf(R.id.tv_player_settings to PlayerSettingsFragment::class.java,
            R.id.tv_parental_control to ParentalControlFragment::class.java, R.id.tv_speed_test to SpeedTestFragment::class.java)) {
            activity.findViewById<View>(id).performClick()
            assertTrue(type.isInstance(pane()))
        }
        // Themes opens no fragment: the pane is empty and the themes list is shown instead.
        activity.findViewById<View>(R.id.tv_themes).performClick()
        assertEquals(null, pane())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rv_themes).visibility)
    }

    @Test
    fun generalSettingsToggleAndEditTheirRows() {
        row(activity, R.id.rv_general_settings, 2).performClick() // autoplay next episode
        // The default is true, so reading false shows the click saved the setting rather than
        // leaving it absent.
        assertFalse(activity.sharedPrefs!!.getBoolean(AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, true))
        assertEquals("Disabled", rowValue(R.id.rv_general_settings, 2).text)
        row(activity, R.id.rv_general_settings, 5).performClick() // user agent
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's input is found by walking its view tree rather than by an id.
        findEditText(dialog.window!!.decorView)!!.setText("MyPlayer/1.0")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling runs the work posted after OK, which saves the value and refreshes the row.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("MyPlayer/1.0", activity.sharedPrefs!!.getString(AppConst.LOGIN_PREF_USER_AGENT, null))
        assertEquals("MyPlayer/1.0", rowValue(R.id.rv_general_settings, 5).text)
    }

    /**
     * Depth-first: returns the first EditText in child order, or null when the tree holds none.
     */
    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun playerSettingsChangeTheBufferSize() {
        activity.findViewById<View>(R.id.tv_player_settings).performClick()
        row(activity, R.id.rv_player_settings, 1).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // No item view, position 4 and id 0; position 4 is the entry for 30.
        dialog.listView.performItemClick(null, 4, 0) // 30
        assertEquals(30, activity.sharedPrefs!!.getInt(AppConst.LOGIN_PREF_BUFFER_SIZE, 0))
        assertEquals("30", rowValue(R.id.rv_player_settings, 1).text)
    }

    @Test
    fun parentalControlSetsThePinSwitchesBlockingAndUpdatesThePin() {
        val fragment = openParentalControl()
        val binding = fragment.binding!!
        // The set-up button appears only after the fragment has checked for a saved PIN, so the
        // test waits for it.
        waitUntil { binding.btnSetUpPinCode.visibility == View.VISIBLE }
        binding.btnSetUpPinCode.performClick()
        pinDialog("1234", "1234")
        assertEquals(View.VISIBLE, binding.btnUpdatePinCode.visibility)
        // Saving a first PIN turns blocking on, so the status reads true.
        assertEquals("true", Common.liveStreamDBHandler!!.getParentalPasswordStatus("demo", 1)!!.passwordStatus)
        binding.btnEnableDisableAdultContent.performClick()
        // Toggling asks for the current PIN only, then turns blocking off in both the switch and
        // the database.
        pinDialog("1234")
        waitUntil { !binding.switchAdultContent.isChecked }
        assertEquals("false", Common.liveStreamDBHandler!!.getParentalPasswordStatus("demo", 1)!!.passwordStatus)
        binding.btnUpdatePinCode.performClick()
        pinDialog("1234", "5678", "5678")
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.pin_updated) }
        assertEquals("5678", Common.liveStreamDBHandler!!.getParentalPasswordStatus("demo", 1)!!.userPassword)
    }

    @Test
    fun withAPinSavedParentalControlFocusesBlockingFirst() {
        // With a PIN already saved the fragment shows Update and puts focus on the blocking button
        // first.
        Common.liveStreamDBHandler!!.addParentalPassword("demo", "1234", 1)
        val binding = openParentalControl().binding!!
        waitUntil { binding.btnUpdatePinCode.visibility == View.VISIBLE }
        assertTrue(binding.btnEnableDisableAdultContent.isFocused)
    }

    @Test
    fun aWrongOldPinIsRefused() {
        Common.liveStreamDBHandler!!.addParentalPassword("demo", "1234", 1)
        val binding = openParentalControl().binding!!
        waitUntil { binding.btnUpdatePinCode.visibility == View.VISIBLE }
        binding.btnUpdatePinCode.performClick()
        pinDialog("0000", "5678", "5678")
        waitUntil { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.incorrect_pin) }
        // A wrong old PIN keeps the dialog open and leaves the stored PIN as it was.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("1234", Common.liveStreamDBHandler!!.getParentalPasswordStatus("demo", 1)!!.userPassword)
    }

    @Test
    fun choosingAThemeRestartsTheDashboardInIt() {
        activity.findViewById<View>(R.id.tv_themes).performClick()
        // Row 0 carries the tick as the current theme.
        assertEquals(View.VISIBLE, row(activity, R.id.rv_themes, 0).findViewById<View>(R.id.iv_tick).visibility)
        row(activity, R.id.rv_themes, 1).performClick() // Green
        // Choosing a theme opens a dialog whose exit button confirms the restart.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_exit).performClick()
        // The block runs on each poll; it asserts only once a start has been recorded and then
        // returns non-null to end the wait.
        waitUntil { shadowOf(activity).nextStartedActivity?.also { next ->
            assertEquals(DashboardTVActivity::class.java.name, next.component!!.className)
            // The dashboard is built from the recorded intent to check that it picks up the green
            // palette.
            val dashboard = Robolectric.buildActivity(DashboardTVActivity::class.java, next).setup().get()
            assertEquals(ContextCompat.getColor(activity, R.color.theme_green),
                Common.getColorAccordingToTheme(dashboard, R.attr.md_ref_palette_primary30))
        } != null }
        assertTrue(activity.isFinishing)
    }
}

fun openSettings(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

/** The item view at [position] of the list [rvId], after a layout pass. */
fun row(activity: SettingsActivity, rvId: Int, position: Int): View {
    // Runs pending main-thread work first, so adapters set up by posted tasks are in place before
    // layout.
    shadowOf(Looper.getMainLooper()).idle()
    val rv = activity.findViewById<RecyclerView>(rvId)
    // Exact 1280 by 2000 specs give the list room to bind its rows; a row outside that area has no
    // holder, and the !! throws.
    rv.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
    rv.layout(0, 0, 1280, 2000)
    return rv.findViewHolderForAdapterPosition(position)!!.itemView
}
