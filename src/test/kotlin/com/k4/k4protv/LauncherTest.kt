/*
 * Checks that the package's launch intent targets RoutingActivity, and that once that activity is
 * created, started and resumed from the intent, its logo view holds a drawable and is visible.
 */
package com.k4.k4protv

import android.view.View
import android.widget.ImageView
import com.k4.k4protv.activity.RoutingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    @Test
    fun launcherActivityStartsAndShowsTheLogo() {
        resetCommon()
        val context = RuntimeEnvironment.getApplication()
        // The !! fails the test with a null pointer if the package declares no launcher activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        assertEquals(RoutingActivity::class.java.name, launch.component!!.className)
        val activity = Robolectric.buildActivity(RoutingActivity::class.java, launch).setup().get()
        val logo = activity.findViewById<ImageView>(R.id.iv_logo)
        assertNotNull(logo.drawable)
        assertEquals(View.VISIBLE, logo.visibility)
    }
}
