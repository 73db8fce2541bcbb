/*
 * Takes a new parental PIN twice through the shared PIN dialog. When both entries agree and are
 * not empty, it stores the PIN for the logged-in user and reports success. Cancel reports
 * cancellation instead.
 */
package com.k4.k4protv.utils

import android.app.Activity
import android.content.Context
import com.k4.k4protv.R
import com.k4.k4protv.callback.FirstTimeParentalCodeSetupDialogCallback
import com.k4.k4protv.database.LiveStreamDBHandler

/** Sets the parental PIN of the logged-in user the first time: the PIN twice, then Save. */
class CustomDialogSetupParentalPin(
    activity: Activity,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val callback: FirstTimeParentalCodeSetupDialogCallback
) : ParentalPinDialog(activity, R.string.set_up_pin, R.string.new_pin, R.string.confirm_pin) {

    override fun onSave(pins: List<String>) {
        // An empty first entry is refused just like a mismatch, and the dialog stays open for
        // another try.
        if (pins[0].isEmpty() || pins[0] != pins[1]) {
            Common.showToast(context, context.getString(R.string.pins_do_not_match))
            return
        }
        // The row is stored under the username from the login preferences, plus the current user
        // id.
        val username = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
        liveStreamDBHandler?.addParentalPassword(username, pins[0], Common.getUserID(context))
        dismiss()
        // This is reported only after dismiss, so the callback runs with the dialog already
        // closed.
        callback.onParentalCodeSetupSuccess()
    }

    override fun onCancel() = callback.onParentalCodeSetupCancel()
}
