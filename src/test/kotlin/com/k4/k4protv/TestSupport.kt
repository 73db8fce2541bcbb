package com.k4.k4protv

import android.os.Looper
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Runs the main looper (posted and delayed work) until [done] holds, for up to [seconds]. */
fun waitUntil(seconds: Long = 30, done: () -> Boolean) {
    val until = System.currentTimeMillis() + seconds * 1000
    while (!done()) {
        check(System.currentTimeMillis() < until) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}

/** The panel's stand-in with the shipped data file, on loopback. */
fun startPanel(): panel.PanelServer = panel.PanelServer.start(0, File("stubs/panel/panel-data.json"))

/** Each test gets its own databases: forget the handlers of an earlier test's application. */
fun resetCommon() {
    Common.multiUserDBHandler = null
    Common.liveStreamDBHandler = null
    AppConst.needToCheckAdultBlockStatus = true // as at the app's start
}
