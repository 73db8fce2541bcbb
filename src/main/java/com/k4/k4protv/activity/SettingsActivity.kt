/*
 * Hosts the settings sections. The general, player, parental-control and speed-test sections are
 * fragments swapped into one container. Themes is instead a RecyclerView in the same activity, so
 * each side hides or removes the other before showing itself. The first section opens on start,
 * and each shown section is asked to focus its first row.
 */
package com.k4.k4protv.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.k4.k4protv.R
import com.k4.k4protv.adapter.ThemesTestAdapter
import com.k4.k4protv.fragment.GeneralSettingsFragment
import com.k4.k4protv.fragment.ParentalControlFragment
import com.k4.k4protv.fragment.PlayerSettingsFragment
import com.k4.k4protv.fragment.SpeedTestFragment
import com.k4.k4protv.model.ThemeModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common

/**
 * Settings: the sections on the left (general, player, parental control, themes, speed test),
 * the chosen one on the right. [sharedPrefs] are the login preferences the panes read and change.
 */
class SettingsActivity : BaseActivity() {

    /**
     * Public so the section panes can read and write the login preferences through the activity.
     */
    var sharedPrefs: SharedPreferences? = null
    private var viewDialogShadow: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPrefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        setContentView(R.layout.activity_settings)
        viewDialogShadow = findViewById(R.id.view_dialog_shadow)
        findViewById<View>(R.id.tv_general_settings).setOnClickListener { showSection(GeneralSettingsFragment()) }
        findViewById<View>(R.id.tv_player_settings).setOnClickListener { showSection(PlayerSettingsFragment()) }
        findViewById<View>(R.id.tv_parental_control).setOnClickListener { showSection(ParentalControlFragment()) }
        findViewById<View>(R.id.tv_themes).setOnClickListener { showThemes() }
        findViewById<View>(R.id.tv_speed_test).setOnClickListener { showSection(SpeedTestFragment()) }
        showSection(GeneralSettingsFragment())
        findViewById<View>(R.id.tv_general_settings).requestFocus()
    }

    private fun showSection(fragment: Fragment) {
        // The theme list is not a fragment, so replacing the fragment would leave it visible on
        // top.
        findViewById<View>(R.id.rv_themes).visibility = View.GONE
        // commitNow makes the fragment's views exist before requestFocusFirstItem runs below.
        supportFragmentManager.beginTransaction().replace(R.id.fl_settings, fragment).commitNow()
        // Only these four types are handled; any other fragment is shown without moving focus.
        when (fragment) {
            is GeneralSettingsFragment -> fragment.requestFocusFirstItem()
            is PlayerSettingsFragment -> fragment.requestFocusFirstItem()
            is ParentalControlFragment -> fragment.requestFocusFirstItem()
            is SpeedTestFragment -> fragment.requestFocusFirstItem()
        }
    }

    /** The theme list, the current theme ticked. */
    private fun showThemes() {
        // Removing the current section keeps its rows from sitting behind the theme list.
        supportFragmentManager.findFragmentById(R.id.fl_settings)?.let {
            supportFragmentManager.beginTransaction().remove(it).commitNow()
        }
        val names = resources.getStringArray(R.array.theme_names)
        val colors = resources.obtainTypedArray(R.array.theme_colors)
        // Each color becomes eight hex digits, alpha first: opaque red 0xFFFF0000 gives
        // "#FFFF0000". A missing entry reads as 0 and gives "#00000000".
        val themes = ArrayList(names.mapIndexed { i, name -> ThemeModel(name, String.format("#%08X", colors.getColor(i, 0))) })
        // The typed array is recycled only after every color has been read.
        colors.recycle()
        val rvThemes = findViewById<RecyclerView>(R.id.rv_themes)
        // indexOf gives -1 when the saved theme name is not in the array.
        rvThemes.adapter = ThemesTestAdapter(this, themes, names.indexOf(Common.getSelectedThemeName(this)), this)
        rvThemes.visibility = View.VISIBLE
        rvThemes.requestFocus()
    }

    fun showDialogShadow() {
        viewDialogShadow?.visibility = View.VISIBLE
    }

    fun hideDialogShadow() {
        viewDialogShadow?.visibility = View.GONE
    }
}
