/*
 * Checks a typed parental PIN against the password saved for a username. On a match it starts
 * movie or series playback for the dialog's position and closes the dialog; otherwise it shows an
 * incorrect-PIN toast. The saved passwords are read on the IO dispatcher, and the result is acted
 * on back in the caller's coroutine context.
 */
package com.k4.k4protv.fragment

import com.k4.k4protv.R
import com.k4.k4protv.utils.Common
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun checkParentalPin(
    firstPassword: String,
    pin: HomeFragment.CustomDialogAskParentalPin,
    fragment: HomeFragment,
    username: String
) {
    var userPasswordDB = ""
    // Do this check on IO thread
    withContext(Dispatchers.IO) {
        try {
            val parentalPin =
                fragment.liveStreamDBHandlerFragment?.getAllPassword(Common.getUserID(pin.c))!!
            for (model in parentalPin) {
                // If several entries match the username, the last one with a non-empty password
                // wins.
                if (model.userDetail == username) {
                    if (model.userPassword?.isNotEmpty()!!) {
                        userPasswordDB = model.userPassword!!
                    }
                }
            }
        } catch (_: Exception) {
        }
    }
    // An empty saved password never matches, even when a failed lookup left it empty.
    if (userPasswordDB.isNotEmpty() && firstPassword == userPasswordDB) {
        if (pin.type == "movie") {
            fragment.watchNowButtonClickedForMovie(pin.position!!)
        } else {
            fragment.watchNowButtonClickedForSeries(pin.position!!)
        }
        pin.dismiss()
    } else {
        Common.showToast(pin.c, fragment.getString(R.string.incorrect_pin))
    }
}
