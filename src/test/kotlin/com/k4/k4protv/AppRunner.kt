package com.k4.k4protv

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The app's start under Robolectric, its host here (README: "Start"). Not part of the normal
 * test run: `mvn -q test -Dtest=AppRunner -Dkeys="DPAD_DOWN,DPAD_CENTER,text:abc,BACK"`
 * (`-Dactivity=SettingsActivity` starts that screen of com.k4.k4protv.activity instead).
 * It starts the manifest's launcher activity, follows each activity that is started, sends the
 * keys one by one and prints the screen after each step.
 */
@RunWith(RobolectricTestRunner::class)
class AppRunner {

    private val stack = ArrayList<ActivityController<out Activity>>()
    private var lastToast: CharSequence? = null
    private var lastDialog: Dialog? = null

    @Test
    fun run() {
        val panel = panel.PanelServer.start(System.getProperty("panel.port", "8088").toInt(), java.io.File("stubs/panel/panel-data.json"))
        println("panel (stubs/panel): ${panel.baseUrl()}")
        com.k4.k4protv.utils.AppConst.SPEED_TEST_SERVER_LIST_URL = panel.baseUrl() + "speedtest/servers"
        // AppSync's stand-in answers with the announcements panel's address: the panel stand-in's /sbp/
        System.setProperty(com.amazonaws.amplify.generated.graphql.GetSmartersProQuery.PANEL_URL_PROPERTY, panel.baseUrl() + "sbp/")
        val context = RuntimeEnvironment.getApplication()
        // -Dactivity=SettingsActivity starts that screen instead of the launcher
        val launch = System.getProperty("activity")?.let { Intent().setClassName(context, "${context.packageName}.activity.$it") }
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        start(launch)
        print("start")
        val keys = System.getProperty("keys", "").split(",").map { it.trim() }.filter { it.isNotEmpty() }
        for (key in keys) {
            send(key)
            print(key)
        }
    }

    private fun start(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        stack.lastOrNull()?.pause()?.stop()
        stack.add(Robolectric.buildActivity(cls, intent).setup())
        settle()
    }

    /** Runs the main looper and lets background work finish, following started and finished activities. */
    private fun settle() {
        val until = System.currentTimeMillis() + System.getProperty("settle", "1500").toLong()
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            val top = stack.lastOrNull() ?: return
            val next = shadowOf(top.get()).nextStartedActivity
            if (next != null) {
                start(next)
                return
            }
            if (top.get().isFinishing) {
                top.pause().stop().destroy()
                stack.removeAt(stack.size - 1)
                stack.lastOrNull()?.restart()?.resume()
                continue
            }
            Thread.sleep(25)
        }
    }

    private fun send(key: String) {
        val activity = stack.lastOrNull()?.get() ?: return
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        val window = dialog?.window ?: activity.window
        if (key.startsWith("text:")) {
            (window.currentFocus as? EditText)?.append(key.removePrefix("text:"))
        } else {
            val code = KeyEvent.keyCodeFromString("KEYCODE_$key")
            val target: (KeyEvent) -> Boolean = { dialog?.dispatchKeyEvent(it) ?: activity.dispatchKeyEvent(it) }
            val handled = target(KeyEvent(KeyEvent.ACTION_DOWN, code)) or target(KeyEvent(KeyEvent.ACTION_UP, code))
            // What the window would do with an unhandled arrow: move focus that way.
            val direction = mapOf("DPAD_UP" to View.FOCUS_UP, "DPAD_DOWN" to View.FOCUS_DOWN,
                "DPAD_LEFT" to View.FOCUS_LEFT, "DPAD_RIGHT" to View.FOCUS_RIGHT)[key]
            if (!handled && direction != null) {
                val focused = window.currentFocus
                if (focused == null) window.decorView.requestFocus(direction) else focused.focusSearch(direction)?.requestFocus(direction)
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
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("dialog: " + texts(dialog.window!!.decorView).joinToString(" | "))
            if (dialog !== lastDialog) lastDialog = dialog
            println("dialog focused: " + describe(dialog.window!!.currentFocus))
        }
        val toast = ShadowToast.getTextOfLatestToast()
        if (toast != null && toast != lastToast) println("toast: $toast")
        lastToast = toast
    }

    private fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is TextView) return listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        val out = ArrayList<String>()
        if (view is ViewGroup) for (i in 0 until view.childCount) out += texts(view.getChildAt(i))
        return out
    }

    private fun describe(view: View?): String {
        if (view == null) return "(none)"
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.toString()
        return "${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}${text?.let { " \"$it\"" } ?: ""}"
    }
}
