/*
 * Runs the settings speed test against three server lists: one served by the local panel, an empty
 * one from an inline panel, and an address with nothing to connect to. Each test points
 * AppConst.SPEED_TEST_SERVER_LIST_URL at its list before starting the test, then waits for the
 * outcome: filled-in results, or a toast with the start button shown again.
 */
package com.k4.k4protv

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.k4.k4protv.activity.SettingsActivity
import com.k4.k4protv.fragment.SpeedTestFragment
import com.k4.k4protv.utils.AppConst
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SpeedTestTest {

    @Before
    fun setUp() = resetCommon()

    /** Opens Settings, Speed test and starts a test; the screen once the test button is back. */
    private fun runSpeedTest(seconds: Long): SettingsActivity {
        val activity = openSettings()
        activity.findViewById<View>(R.id.tv_speed_test).performClick()
        activity.findViewById<View>(R.id.ll_button).performClick()
        val button = activity.findViewById<TextView>(R.id.test_button)
        // The button reads the restart text once a run has ended; seconds bounds the wait.
        waitUntil(seconds) { button.text == activity.getString(R.string.restart_test) }
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_button).visibility)
        return activity
    }

    @Test
    fun aSpeedTestMeasuresTheNearestServer() {
        // Started inside the test and stopped in finally, so a failing assert does not leave it
        // running.
        val server = startPanel()
        try {
            AppConst.SPEED_TEST_SERVER_LIST_URL = server.baseUrl() + "speedtest/servers"
            val screen = runSpeedTest(30)
            val fragment = screen.supportFragmentManager.findFragmentById(R.id.fl_settings) as SpeedTestFragment
            val text = { id: Int -> screen.findViewById<TextView>(id).text.toString() }
            // The distance varies, so only the prefix is checked.
            assertTrue(text(R.id.tv_location), text(R.id.tv_location).startsWith("Host Location: Berlin [Distance: "))
            // Ping must be a number in ms and not 0 ms.
            assertTrue(text(R.id.ping_text), Regex("[0-9.]+ ms").matches(text(R.id.ping_text)) && text(R.id.ping_text) != "0 ms")
            for (id in listOf(R.id.down_text, R.id.upl_text)) {
                // After the Mbps suffix is removed the text must be a number of at least 1; a
                // non-number throws and fails the test.
                assertTrue(text(id), text(id).removeSuffix(" Mbps").toDouble() >= 1)
            }
            for (id in listOf(R.id.ping, R.id.download, R.id.upload)) {
                // Each of the three result areas has had views added to it.
                assertTrue(screen.findViewById<ViewGroup>(id).childCount > 0)
            }
            assertTrue(fragment.lastPosition > 0) // the needle's angle
        } finally {
            server.stop()
        }
    }

    @Test
    fun aServerListWithoutServersEndsInTheHostProblemMessage() {
        // This panel serves only a client location and an empty servers list, with no accounts or
        // content.
        val server = panel.PanelServer.start(0, """{"accounts":[],"content":{},"speedtest":{"client":{"lat":"52.52","lon":"13.40"},"servers":[]}}""")
        try {
            AppConst.SPEED_TEST_SERVER_LIST_URL = server.baseUrl() + "speedtest/servers"
            val activity = openSettings()
            activity.findViewById<View>(R.id.tv_speed_test).performClick()
            activity.findViewById<View>(R.id.ll_button).performClick()
            // Waits for any toast and only then compares, so a wrong message fails the assertion
            // rather than timing out.
            waitUntil(20) { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(activity.getString(R.string.problem_host), ShadowToast.getTextOfLatestToast())
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_button).visibility)
        } finally {
            server.stop()
        }
    }

    @Test
    fun anUnreachableServerListEndsInTheNoConnectionMessage() {
        // Port 1 on the loopback address, where the test expects no server to answer.
        AppConst.SPEED_TEST_SERVER_LIST_URL = "http://127.0.0.1:1/speedtest/servers"
        val screen = runSpeedTest(75) // the fragment waits 60 s for the list
        assertEquals(screen.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast())
        // No location is shown.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.ll_location).visibility)
    }
}
