/*
 * Maps each settings row's key to a change in the login preferences. The decoder and buffer size
 * are picked from a single-choice dialog, while network speed, OpenSL ES and OpenGL flip on each
 * click. After saving, each branch writes the new text into the row through show. A key not listed
 * here leaves both the preferences and the row unchanged.
 */
package com.k4.k4protv.adapter

import android.content.Context
import com.k4.k4protv.R
import com.k4.k4protv.model.SettingsSubOptionsModel
import com.k4.k4protv.utils.AppConst

/** The player settings (PlayerSettingsFragment's rows), stored as that fragment reads them. */
class PlayerSettingsAdapter(context: Context, settingsList: ArrayList<SettingsSubOptionsModel>) :
    SettingsOptionsAdapter(context, settingsList) {

    override fun onOptionClicked(option: SettingsSubOptionsModel, position: Int) {
        when (option.key) {
            "fragment_player_decoder" -> {
                val decoders = arrayOf("Hardware Decoder", "Software Decoder")
                val labels = arrayOf(context.getString(R.string.hardware_decoder), context.getString(R.string.software_decoder))
                // The stored values are the English decoder names, while the dialog lists
                // localized labels, and the two are matched by index. A stored value matching
                // neither gives -1, so no item is ticked.
                choose(option.title, labels, decoders.indexOf(prefs.getString(AppConst.LOGIN_PREF_MEDIA_CODEC, AppConst.defaultDecoder))) {
                    prefs.edit().putString(AppConst.LOGIN_PREF_MEDIA_CODEC, decoders[it]).apply()
                    show(position, labels[it])
                }
            }
            "fragment_buffer_size_limit" -> {
                val sizes = context.resources.getIntArray(R.array.buffer_sizes)
                val current = prefs.getInt(AppConst.LOGIN_PREF_BUFFER_SIZE, AppConst.defaultBufferSize)
                choose(option.title, sizes.map { it.toString() }.toTypedArray(), sizes.indexOf(current)) {
                    prefs.edit().putInt(AppConst.LOGIN_PREF_BUFFER_SIZE, sizes[it]).apply()
                    show(position, sizes[it].toString())
                }
            }
            "fragment_network_speed" -> {
                // Stored as the string "true" or "false". Any stored value other than "true", such
                // as "false", counts as disabled, so the click enables it and writes "true".
                val enabled = prefs.getString(AppConst.LOGIN_PREF_NETWORK_SPEED, AppConst.defaultNetworkSpeed) != "true"
                prefs.edit().putString(AppConst.LOGIN_PREF_NETWORK_SPEED, enabled.toString()).apply()
                show(position, enabledText(enabled))
            }
            "fragment_opensl" -> toggleChecked(AppConst.LOGIN_PREF_OPENSL_ES, position)
            "fragment_opengl" -> toggleChecked(AppConst.LOGIN_PREF_OPENGL, position)
        }
    }

    private fun toggleChecked(key: String, position: Int) {
        // A missing key reads as "", so the first click writes "checked".
        val enabled = prefs.getString(key, "") != "checked"
        prefs.edit().putString(key, if (enabled) "checked" else "unchecked").apply()
        show(position, enabledText(enabled))
    }
}
