package com.k4.k4protv.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.k4.k4protv.database.LiveStreamDBHandler
import com.k4.k4protv.database.MultiUserDBHandler
import com.k4.k4protv.utils.Common

/**
 * The base of every screen of the app: it applies the chosen theme and opens the app's databases.
 */
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The chosen theme (Settings, Themes) applies from the start of every screen
        Common.getSelectedTheme(this).takeIf { it != 0 }?.let { setTheme(it) }
        // setTheme must run before super.onCreate, which builds the window from the theme in force
        // at that moment.
        super.onCreate(savedInstanceState)
        // The handlers are made once per process and then shared by every screen.
        // applicationContext keeps them from holding on to this activity.
        if (Common.multiUserDBHandler == null) Common.multiUserDBHandler = MultiUserDBHandler(applicationContext)
        if (Common.liveStreamDBHandler == null) Common.liveStreamDBHandler = LiveStreamDBHandler(applicationContext)
    }
}
