package com.k4.k4protv.activity

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.k4.k4protv.R
import com.k4.k4protv.utils.AppConst
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * My account: the details of the logged-in account as the login saved them in the login
 * preferences (MultiUserAdapter.validateLogin / validateLoginOneStreamAPI).
 */
class MyAccountActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_account)
        val prefs = getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
        // Missing keys read as an empty string, so every row gets text, possibly blank.
        val saved = { key: String -> prefs.getString(key, "") ?: "" }
        show(R.id.tv_account_username, saved(AppConst.LOGIN_PREF_USERNAME))
        // The login keeps an account only when the panel reports it active
        show(R.id.tv_account_status, getString(R.string.account_status_active))
        // A panel gives no expiry date for an account that does not expire
        show(R.id.tv_account_expiry, date(saved(AppConst.LOGIN_PREF_EXP_DATE)).ifEmpty { getString(R.string.account_unlimited) })
        // A trial flag of "1" or "0" becomes yes or no. Any other saved value, empty included, is
        // shown unchanged.
        show(R.id.tv_account_trial, when (saved(AppConst.LOGIN_PREF_IS_TRIAL)) {
            "1" -> getString(R.string.yes)
            "0" -> getString(R.string.no)
            else -> saved(AppConst.LOGIN_PREF_IS_TRIAL)
        })
        // Connection counts are shown as saved, without checking that they are numbers.
        show(R.id.tv_account_active_connections, saved(AppConst.LOGIN_PREF_ACTIVE_CONS))
        show(R.id.tv_account_max_connections, saved(AppConst.LOGIN_PREF_MAX_CONNECTIONS))
        // An unset creation date shows blank, unlike the expiry, which falls back to unlimited.
        // Seconds are multiplied by 1000 because Date takes milliseconds.
        show(R.id.tv_account_created, date(saved(AppConst.LOGIN_PREF_CREATE_AT)))
        show(R.id.tv_account_server, saved(AppConst.LOGIN_PREF_SERVER_URL_MAG))
    }

    private fun show(id: Int, value: String) {
        findViewById<TextView>(id).text = value
    }

    /** A Unix time in seconds (the panels' dates) as "MMMM dd, yyyy"; other text as it is. */
    private fun date(value: String): String =
        value.trim().toLongOrNull()?.let { SimpleDateFormat("MMMM dd, yyyy", Locale.US).format(Date(it * 1000)) } ?: value
}
