/*
 * Routes the app's entry. A main-action launch with any saved playlist forwards to
 * MultiUserActivity and finishes. Any other start shows the form. The form saves a playlist from
 * four trimmed fields and a login type, then opens MultiUserActivity with auto-login.
 */
package com.k4.k4protv.activity

import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.RadioGroup
import com.k4.k4protv.R
import com.k4.k4protv.model.MultiUserDBModel
import com.k4.k4protv.utils.AppConst
import com.k4.k4protv.utils.Common

/**
 * The launcher. With saved playlists it goes on to MultiUserActivity; otherwise, or when opened
 * from the add tile, it shows the form that adds a playlist and then logs in to it.
 */
class RoutingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a main-action launch skips the form; an intent with another action shows it even
        // when playlists exist.
        if (intent.action == Intent.ACTION_MAIN && Common.multiUserDBHandler?.getAllUsers()?.isNotEmpty() == true) {
            startActivity(Intent(this, MultiUserActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_routing)
        findViewById<android.view.View>(R.id.btn_add_playlist).setOnClickListener { addPlaylist() }
    }

    private fun addPlaylist() {
        // The order here fixes the indices used below: 0 name, 1 username, 2 password, 3 server
        // URL.
        val fields = listOf(R.id.et_playlist_name, R.id.et_username, R.id.et_password, R.id.et_server_url)
            .map { findViewById<EditText>(it).text.toString().trim() }
        // Whitespace-only input counts as empty because each field was trimmed.
        if (fields.any { it.isEmpty() }) {
            Common.showToast(this, getString(R.string.fill_all_fields))
            return
        }
        val type = if (findViewById<RadioGroup>(R.id.rg_login_type).checkedRadioButtonId == R.id.rb_one_stream)
            AppConst.TYPE_ONESTREAM_API else AppConst.TYPE_API
        Common.multiUserDBHandler?.addMultiUser(
            MultiUserDBModel(fields[0], fields[1], fields[2], fields[3], type, "0")
        )
        // finish removes the form, so Back from the grid does not return to it.
        startActivity(Intent(this, MultiUserActivity::class.java).putExtra(MultiUserActivity.EXTRA_AUTO_LOGIN, true))
        finish()
    }
}
