package com.k4.k4protv

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Runs the main looper (posted and delayed work) until [done] holds, for up to [seconds]. */
fun waitUntil(seconds: Long = 30, done: () -> Boolean) {
    // The deadline is wall-clock time, because idleFor only moves the looper's own clock, 100 ms
    // per turn.
    val until = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < until) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // This gives real time for work on background threads, such as the import, to move on.
        Thread.sleep(20)
    }
}

/** The panel's stand-in with the shipped data file, on loopback. */
fun startPanel(): panel.PanelServer = panel.PanelServer.start(0, File("stubs/panel/panel-data.json"))

/** Each test gets its own databases: forget the handlers of an earlier test's application. */
fun resetCommon() {
    // These handlers are static, so they would outlive the test's application.
    Common.multiUserDBHandler = null
    Common.liveStreamDBHandler = null
    AppConst.needToCheckAdultBlockStatus = true // as at the app's start
}

/**
 * A key pressed on [activity]'s window (the search page and the view-all grid drop keys within 300 ms of the last one);
 * an arrow that no view takes moves the focus that way, as the window would.
 */
fun pressKey(activity: Activity, code: Int) {
    // This is longer than the 300 ms gap, so the key is never dropped.
    Thread.sleep(350)
    val window = activity.window.decorView
    val handled = window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
    window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    val direction = when (code) {
        KeyEvent.KEYCODE_DPAD_UP -> View.FOCUS_UP
        KeyEvent.KEYCODE_DPAD_DOWN -> View.FOCUS_DOWN
        KeyEvent.KEYCODE_DPAD_LEFT -> View.FOCUS_LEFT
        KeyEvent.KEYCODE_DPAD_RIGHT -> View.FOCUS_RIGHT
        else -> null
    }
    if (!handled && direction != null) window.findFocus()?.focusSearch(direction)?.requestFocus(direction)
    shadowOf(Looper.getMainLooper()).idle()
}
