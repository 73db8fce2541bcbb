/*
 * Changes the parental PIN through the shared dialog, whose fields follow the hints: old, new,
 * confirm. The new PIN must be entered twice alike. The old one must match the stored row, which
 * is then overwritten.
 */
package com.k4.k4protv.utils

import android.app.Activity
import androidx.lifecycle.LifecycleCoroutineScope
import com.k4.k4protv.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Changes the parental PIN of [username]: the old PIN must match the stored one. */
class CustomDialogUpdateParentalPin(
    activity: Activity,
    private val username: String,
    private val lifecycleScope: LifecycleCoroutineScope
) : ParentalPinDialog(activity, R.string.update_pin, R.string.old_pin, R.string.new_pin, R.string.confirm_pin) {

    override fun onSave(pins: List<String>) {
        // The new/confirm pair is checked before any database read, so a mismatch or an empty new
        // PIN costs no lookup.
        if (pins[1].isEmpty() || pins[1] != pins[2]) {
            Common.showToast(context, context.getString(R.string.pins_do_not_match))
            return
        }
        // storedPin and the write run on Dispatchers.IO, while the toasts and dismiss run back in
        // the lifecycle scope.
        lifecycleScope.launch {
            val stored = storedPin(username)
            // A user with no stored row gets the same incorrect-PIN message as a wrong old PIN,
            // and nothing is written.
            if (stored == null || stored.userPassword != pins[0]) {
                Common.showToast(context, context.getString(R.string.incorrect_pin))
                return@launch
            }
            withContext(Dispatchers.IO) {
                // The update is keyed by the stored row's userDetail, since storedPin matches rows
                // whose detail only contains the username.
                Common.liveStreamDBHandler?.updateParentalPassword(stored.userDetail, pins[1], Common.getUserID(context))
            }
            Common.showToast(context, context.getString(R.string.pin_updated))
            dismiss()
        }
    }
}
