package com.k4.k4protv

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The app's start under Robolectric, its host here (README: "Start"). Not part of the normal
 * test run: `mvn -q test -Dtest=AppRunner -Dkeys="DPAD_DOWN,DPAD_CENTER,text:abc,BACK"`
 * (`-Dactivity=SettingsActivity` starts that screen of com.k4.k4protv.activity instead).
 * It starts the manifest's launcher activity, follows each activity that is started, sends the
 * keys one by one and prints the screen after each step.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television", shadows = [AppRunner.WindowFocus::class]) // a TV's screen
class AppRunner {

    /** Activity.getCurrentFocus as on the device (the window's focused view); Robolectric's answers only what a test set. */
    @Implements(Activity::class)
    class WindowFocus : ShadowActivity() {
        /**
         * The window's focused view, so keys and the printed "focused" line follow real focus
         * moves.
         */
        @Implementation
        override fun getCurrentFocus(): View? = realActivity.window?.currentFocus
    }

    /**
     * Started activities, oldest first; the last one is on screen and gets the keys, and those
     * below stay stopped so a finish can bring them back.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    /**
     * The latest toast stays readable after it has been printed, so it is printed again only when
     * a different text replaces it.
     */
    private var lastToast: CharSequence? = null

    @Test
    fun run() {
        // Started first, because the addresses set below are all built from its base URL.
        val panel = panel.PanelServer.start(System.getProperty("panel.port", "8088").toInt(), java.io.File("stubs/panel/panel-data.json"))
        println("panel (stubs/panel): ${panel.baseUrl()}")
        // Set before the first activity starts, so that activity's requests already go to the
        // local panel.
        com.k4.k4protv.utils.AppConst.SPEED_TEST_SERVER_LIST_URL = panel.baseUrl() + "speedtest/servers"
        // AppSync's stand-in answers with the announcements panel's address: the panel stand-in's /sbp/
        System.setProperty(com.amazonaws.amplify.generated.graphql.GetSmartersProQuery.PANEL_URL_PROPERTY, panel.baseUrl() + "sbp/")
        com.k4.k4protv.utils.AppConst.TMDB_BASE_URL = panel.baseUrl() + "tmdb/"
        val context = RuntimeEnvironment.getApplication()
        // -Dactivity=SettingsActivity starts that screen instead of the launcher
        val launch = System.getProperty("activity")?.let { Intent().setClassName(context, "${context.packageName}.activity.$it") }
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        start(launch)
        print("start")
        // Empty entries are dropped, so an unset -Dkeys or a trailing comma sends nothing; "start"
        // is still printed.
        val keys = System.getProperty("keys", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        for (key in keys) {
            send(key)
            print(key)
        }
    }

    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // The previous top is paused and stopped but left on the stack, so settle() can restart it
        // when the new one finishes.
        stack.lastOrNull()?.pause()?.stop()
        stack.add(Robolectric.buildActivity(cls, intent).setup())
        settle()
    }

    /**
     * Runs the main looper with its clock following real time (delayed work runs when it would on
     * the device), following started and finished activities, until the app's background threads
     * have been idle for `-Dsettle` ms (at most a minute).
     */
    private fun settle() {
        val quiet = System.getProperty("settle", "1500").toLong()
        val limit = System.currentTimeMillis() + 60_000
        var last = System.currentTimeMillis()
        var idleSince = last
        while (true) {
            val now = System.currentTimeMillis()
            // Advances the looper by exactly the wall time since the last pass. With a 25 ms
            // sleep, a 500 ms delayed post runs after about 20 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            // An empty stack means the last activity finished and the app has closed.
            val top = stack.lastOrNull() ?: return
            val next = shadowOf(top.get()).nextStartedActivity
            if (next != null) {
                start(next)
                // start() settles the new activity itself, so this pass ends here instead of
                // running twice.
                return
            }
            if (top.get().isFinishing) {
                // Destroyed and removed, then the one below is brought back; continue checks it at
                // once, as it may start or finish something too.
                top.pause().stop().destroy()
                stack.removeAt(stack.size - 1)
                stack.lastOrNull()?.restart()?.resume()
                continue
            }
            // A running thread restarts the quiet window. With the default 1500, the loop returns
            // once no worker has run for 1.5 s; the one-minute limit is checked only on idle
            // passes.
            if (backgroundBusy()) idleSince = now
            else if (now - idleSince >= quiet || now > limit) return
            // Lets real time pass and gives background threads a chance to run before the next
            // check.
            Thread.sleep(25)
        }
    }

    /** A coroutine worker or an OkHttp call is running (not parked waiting for work). */
    private fun backgroundBusy() = Thread.getAllStackTraces().keys.any {
        // Only RUNNABLE threads count, since idle pool threads sit waiting and would otherwise
        // hold the loop forever.
        it.state == Thread.State.RUNNABLE && (it.name.startsWith("DefaultDispatcher-worker") || it.name.startsWith("OkHttp"))
    }

    /** The top activity's shown windows, bottom to top: its own, its dialogs' and its pop-ups'. */
    private fun windows(): List<View> {
        val activity = stack.lastOrNull()?.get() ?: return emptyList()
        // A dialog's or pop-up's context may wrap the activity rather than be it, so activityOf
        // unwraps it.
        return WindowManagerGlobal.getInstance().windowViews.filter {
            it.isShown && (it === activity.window.decorView || activityOf(it.context) === activity)
        }
    }

    /**
     * Follows baseContext down to an Activity; gives null when the chain ends without one.
     */
    private fun activityOf(context: Context?): Activity? =
        context as? Activity ?: (context as? ContextWrapper)?.let { activityOf(it.baseContext) }

    /** The window that gets the keys, as on the device: the top focusable one. */
    private fun focusedWindow(): View? = windows().lastOrNull {
        (it.layoutParams as WindowManager.LayoutParams).flags and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0
    }

    private fun send(key: String) {
        // With no focusable window the key is dropped, and settle() is not run for it.
        val window = focusedWindow() ?: return
        if (key.startsWith("text:")) {
            (window.findFocus() as? EditText)?.append(key.removePrefix("text:"))
        } else {
            // LONG:KEY holds the key long enough for a long click before it is released
            val name = key.removePrefix("LONG:")
            val code = KeyEvent.keyCodeFromString("KEYCODE_$name")
            val handled = window.dispatchKeyEvent(KeyEvent(ACTION_DOWN, code))
            // Only for LONG:, the looper runs 100 ms past the long-press timeout between down and
            // up, so the long click fires before the release.
            if (name != key) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
            window.dispatchKeyEvent(KeyEvent(ACTION_UP, code))
            // What the window would do with an unhandled arrow key-down: move focus that way.
            val direction = mapOf("DPAD_UP" to View.FOCUS_UP, "DPAD_DOWN" to View.FOCUS_DOWN,
                "DPAD_LEFT" to View.FOCUS_LEFT, "DPAD_RIGHT" to View.FOCUS_RIGHT)[name]
            // Only the key-down's result decides, and the focus move comes after the key-up, as
            // the window would do it.
            if (!handled && direction != null) {
                val focused = window.findFocus()
                // With nothing focused, the window picks its first focusable view in that
                // direction.
                if (focused == null) window.requestFocus(direction) else focused.focusSearch(direction)?.requestFocus(direction)
            }
        }
        settle()
    }

    private fun print(step: String) {
        val activity = stack.lastOrNull()?.get()
        println("== after $step")
        println("activity: ${activity?.javaClass?.simpleName ?: "(none: the app closed)"}")
        if (activity == null) return
        println("texts: " + texts(activity.window.decorView).joinToString(" | "))
        println("focused: " + describe(activity.window.currentFocus))
        for (window in windows().filter { it !== activity.window.decorView }) {
            val type = (window.layoutParams as WindowManager.LayoutParams).type
            // Sub-window types are pop-ups anchored to a view; every other extra window is printed
            // as a dialog.
            val kind = if (type in WindowManager.LayoutParams.FIRST_SUB_WINDOW..WindowManager.LayoutParams.LAST_SUB_WINDOW) "popup" else "dialog"
            println("$kind: " + texts(window).joinToString(" | "))
            println("$kind focused: " + describe(window.findFocus()))
        }
        val toast = ShadowToast.getTextOfLatestToast()
        if (toast != null && toast != lastToast) println("toast: $toast")
        lastToast = toast
    }

    private fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        // A TextView, which covers buttons and edit fields, ends the descent; blank texts are left
        // out.
        if (view is TextView) return listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        val out = ArrayList<String>()
        if (view is ViewGroup) for (i in 0 until view.childCount) out += texts(view.getChildAt(i))
        return out
    }

    private fun describe(view: View?): String {
        if (view == null) return "(none)"
        // runCatching is used because an id with no resource entry makes the lookup throw.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        // An AdapterView has no text of its own, so its selected row's texts are shown.
        val text = (view as? TextView)?.text?.toString() ?: (view as? AdapterView<*>)?.selectedView?.let { texts(it).joinToString(" | ") }
        return "${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}"
    }
}
