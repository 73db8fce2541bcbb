/*
 * Hosts a TV guide screen as a single fragment tagged "epg_fragment", which onCreate builds from
 * the category ID and name in the launching intent, and passes most state and input on to that
 * fragment. Every helper finds the fragment by that tag, and most wrap the lookup in try/catch,
 * falling back to false, 0 or no action. Back and key handling first ask the fragment whether its
 * player is full screen. In full screen, input goes to the fragment. Otherwise, back either resets
 * guide focus or closes the activity, and up/down presses are throttled.
 */
package com.k4.k4protv.activity

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.window.OnBackInvokedDispatcher
import androidx.fragment.app.Fragment
import com.k4.k4protv.R
import com.k4.k4protv.databinding.ActivityTvguideBinding
import com.k4.k4protv.fragment.EpgFragment
import com.k4.k4protv.utils.AppConst
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

class TVGuideActivity : BaseActivity() {

    private var binding: ActivityTvguideBinding? = null

    var ref: DatabaseReference? = null
    /**
     * Time in milliseconds of the last accepted up/down press. With DpadPauseTime at 250, a press
     * at 1000 ms is accepted and one at 1200 ms is swallowed, because 200 < 250.
     */
    private var DPADLastPressTime: Long = 0
    private val DpadPauseTime = 250

    var isChannelPlaying = false
    var shouldBlockLeftRightDPADEvent = false

    private var liveStreamSelectedCategoryID: String? = null
    private var liveStreamSelectedCategoryName: String? = null

    companion object {
        /**
         * Intent extra keys for the category to show. When an extra is absent, null is passed to
         * the fragment for it.
         */
        const val SELECTED_CATEGORY_ID: String = "SELECTED_CATEGORY_ID"
        const val SELECTED_CATEGORY_NAME: String = "SELECTED_CATEGORY_NAME"
    }

    /**
     * Runs when the player is not full screen. If the fragment asks for it, back moves focus to
     * the top; only otherwise does it close the activity. This cast sits outside any try/catch, so
     * the tagged fragment must be attached.
     */
    private fun backPressed() {

        val epgFragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment

        if (epgFragment.shouldResetFocusToTop()) {
            resetFocusToTop()
        } else {
            finish()
        }
    }

    private fun handleBackPress() {
        // On API 33 and above, back gestures arrive through this callback. Below 33 nothing is
        // registered here, and back is handled by the KEYCODE_BACK branch of onKeyDown.
        if (Build.VERSION.SDK_INT >= 33) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                if (fullScreen()) {
                    onBackPressInActivity()
                } else {
                    backPressed()
                }
            }
        }
    }

    private fun resetFocusToTop() {
        val epgFragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
        epgFragment.resetFocusToTop()
    }

    /**
     * Returns false when the lookup or cast fails, so a missing fragment reads as no loader shown.
     */
    fun checkLoaderisVisible(): Boolean {
        try {
            val epgFragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
            return epgFragment.checkLoaderisVisible()
        } catch (e: Exception) {
            return false
        }
    }

    fun fullScreen(): Boolean {
        try {
            val epgFragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
            return epgFragment.isPlayerInFullScreen()
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * The filter indexes live in the fragment. The getters return 0 and the setters do nothing
     * when the fragment cannot be found.
     */
    fun getCurrentlySelectedEPGDaysFilterIndex(): Int {
        try {
            val epgFragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
            return epgFragment.currentlySelectedEPGDaysFilterIndex
        } catch (e: Exception) {
        }
        return 0
    }

    fun setCurrentlySelectedEPGDaysFilterIndex(selectedIndex: Int) {
        try {
            val epgFragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
            epgFragment.currentlySelectedEPGDaysFilterIndex = selectedIndex
        } catch (e: Exception) {
        }
    }

    fun getCurrentlySelectedEPGTimeOfDayFilterIndex(): Int {
        try {
            val epgFragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
            return epgFragment.currentlySelectedEPGTimeOfDayFilterIndex
        } catch (e: Exception) {
        }
        return 0
    }

    fun setCurrentlySelectedEPGTimeOfDayFilterIndex(selectedIndex: Int) {
        try {
            val epgFragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
            epgFragment.currentlySelectedEPGTimeOfDayFilterIndex = selectedIndex
        } catch (e: Exception) {
        }
    }

    /**
     * Gives back to the fragment while its player is full screen. A failed lookup is ignored.
     */
    fun onBackPressInActivity() {
        try {
            val epgFragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
            epgFragment.onBackPress()
        } catch (e: Exception) {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTvguideBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        isChannelPlaying = false

        try {
            // If getting the database fails, ref stays null.
            ref = FirebaseDatabase.getInstance().reference
        } catch (e: Exception) {

        }

        if (intent != null) {
            if (intent.hasExtra(SELECTED_CATEGORY_ID)) {
                liveStreamSelectedCategoryID = intent.getStringExtra(SELECTED_CATEGORY_ID)
            }
            if (intent.hasExtra(SELECTED_CATEGORY_NAME)) {
                liveStreamSelectedCategoryName = intent.getStringExtra(SELECTED_CATEGORY_NAME)
            }
        }

        // Set before the fragment is created, so the value is already in place when the new
        // fragment first resumes.
        AppConst.shouldAnimateFragmentOnResume = false
        val currentFragment =
            EpgFragment.newInstance(liveStreamSelectedCategoryID, liveStreamSelectedCategoryName)
        // Every lookup in this class depends on this exact tag.
        supportFragmentManager.beginTransaction().replace(
            R.id.fragment_container,
            currentFragment,
            "epg_fragment"
        ).commit()

        // Registered after the fragment transaction, so the callback's lookups target the fragment
        // added here.
        handleBackPress()
    }

    @SuppressLint("GestureBackNavigation")
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // In full screen, the fragment's own onKeyDown result is returned. If the lookup fails,
        // control falls through to super.
        if (fullScreen()) {
            try {
                val epgFragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
                return epgFragment.onKeyDown(keyCode, event)
            } catch (e: Exception) {

            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed()
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                // Skip rapid key press
                return true
            } else {
                DPADLastPressTime = System.currentTimeMillis()
            }
            // An accepted up press returns false, so the normal focus search still moves focus.
            return false
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (System.currentTimeMillis() - DPADLastPressTime < DpadPauseTime) {
                // Skip rapid key press
                return true
            } else {
                DPADLastPressTime = System.currentTimeMillis()
            }

            // Move focus from the filters back to the guide grid
            try {
                // The press is redirected to the grid only when focus sits on the day or
                // time-of-day filter. From any other view, returning false lets default navigation
                // run.
                if (currentFocus == null || (currentFocus?.id != R.id.programguide_day_filter && currentFocus?.id != R.id.programguide_time_of_day_filter)) {
                    return false
                }

                val epgFragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
                if (epgFragment.programGuideGrid != null) {
                    val epgFragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
                    epgFragment.programGuideGrid?.requestFocus()
                }

                // The press counts as consumed even when the grid is null, so focus stays on the
                // filter.
                return true
            } catch (e: Exception) {

            }
            return false
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Outside full screen, every key-up is reported as handled, and so is a failed lookup. Only in
     * full screen does the fragment decide.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (fullScreen()) {
            try {
                val epgFragment = supportFragmentManager.findFragmentByTag("epg_fragment") as EpgFragment
                return epgFragment.onKeyUp(keyCode, event)
            } catch (e: Exception) {
                return true
            }
        } else {
            return true
        }
    }

    /**
     * Sets the public flag of the same name.
     */
    fun shouldBlockLeftRightDPADEvent(shouldBlockEvent: Boolean) {
        shouldBlockLeftRightDPADEvent = shouldBlockEvent
    }
}
