/*
 * Handles clicks on the general settings rows. It dispatches on the option's key to the base
 * adapter's prefs, choose, show and enabledText. Toggle rows flip a boolean preference. Sort and
 * language pick from string arrays. The user agent uses an edit dialog. Clearing history empties
 * the tree's recent node and the in-memory recent lists. A key that matches no branch does
 * nothing.
 */
package com.k4.k4protv.adapter

import android.content.Context
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.firebase.database.FirebaseDatabase
import com.k4.k4protv.R
import com.k4.k4protv.model.SettingsSubOptionsModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common

/** The general settings (GeneralSettingsFragment's rows). */
class GeneralSettingsAdapter(context: Context, settingsList: ArrayList<SettingsSubOptionsModel>) :
    SettingsOptionsAdapter(context, settingsList) {

    /**
     * position is passed through to show, so each branch updates the row that was clicked.
     */
    override fun onOptionClicked(option: SettingsSubOptionsModel, position: Int) {
        when (option.key) {
            "fragment_active_subtitle" -> toggle(AppConst.LOGIN_PREF_ACTIVE_SUBTITLES, AppConst.defaultActiveSubtitles, position)
            "fragment_autoplay_next_episode" -> toggle(AppConst.LOGIN_PREF_AUTOPLAY_VIDEOS, AppConst.defaultAutoPlayVideos, position)
            "fragment_auto_clear_cache" -> toggle(AppConst.LOGIN_PREF_AUTO_CLEAR_CACHE, AppConst.defaultAutoClearCache, position)
            // The row tells what the order applies to, so it keeps its text
            "fragment_sort" -> {
                // The current order comes from the saved preference and defaults to orders[0]; a
                // saved value not in the array gives index -1.
                val orders = context.resources.getStringArray(R.array.sort_orders)
                choose(option.title, orders, orders.indexOf(prefs.getString(AppConst.LOGIN_PREF_SORT, orders[0]))) {
                    prefs.edit().putString(AppConst.LOGIN_PREF_SORT, orders[it]).apply()
                }
            }
            "fragment_language" -> {
                val languages = context.resources.getStringArray(R.array.languages)
                // The current language is matched against the row's displayed value, not the saved
                // preference.
                choose(option.title, languages, languages.indexOf(option.value)) {
                    prefs.edit().putString(AppConst.LOGIN_PREF_SELECTED_LANGUAGE, languages[it]).apply()
                    show(position, languages[it])
                }
            }
            "fragment_user_agent" -> {
                // The field starts with the row's current value, so saving without edits keeps it.
                val field = EditText(context).apply { setText(option.value) }
                AlertDialog.Builder(context).setTitle(option.title).setView(field)
                    .setPositiveButton(R.string.save) { _, _ ->
                        val userAgent = field.text.toString().trim().ifEmpty { AppConst.USER_AGENT }
                        // Blank input is saved as AppConst.USER_AGENT, not as an empty string.
                        prefs.edit().putString(AppConst.LOGIN_PREF_USER_AGENT, userAgent).apply()
                        show(position, userAgent)
                    }.setNegativeButton(R.string.cancel, null).show()
            }
            "fragment_watching_history" -> AlertDialog.Builder(context).setTitle(option.title)
                .setMessage(R.string.clear_watching_history)
                .setPositiveButton(R.string.yes) { _, _ ->
                    // The history is the playlist's recent node of the tree; Home follows it
                    FirebaseDatabase.getInstance().reference.child(Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption))
                        .child(AppConst.PARENT_PATH_RECENT).removeValue(null)
                    // The in-memory lists are cleared at once, without waiting for the tree
                    // removal, which is given no completion listener.
                    AppConst.continueWatchingMoviesSeriesListFromFirebase.clear()
                    AppConst.liveRecentList.clear()
                    // The row is reset to a zero count so it matches the cleared lists.
                    show(position, "0 ${context.getString(R.string.item)}")
                }.setNegativeButton(R.string.no, null).show()
        }
    }

    private fun toggle(key: String, default: Boolean, position: Int) {
        // The saved value falls back to the default before flipping: never set with a default of
        // true, this saves false.
        val enabled = !prefs.getBoolean(key, default)
        prefs.edit().putBoolean(key, enabled).apply()
        show(position, enabledText(enabled))
    }
}
