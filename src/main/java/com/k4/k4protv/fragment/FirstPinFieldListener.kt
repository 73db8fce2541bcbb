/*
 * Handles back presses in the first field of the parental-PIN dialog: the first press arms
 * closing, and the next one dismisses the dialog.
 */
package com.k4.k4protv.fragment

import com.k4.k4protv.utils.MyCustomEditText

class FirstPinFieldListener(private val pin: HomeFragment.CustomDialogAskParentalPin) : MyCustomEditText.MyEditTextListener {
    var backPress = 0
    var shouldCloseDialog = false
    override fun backPressed() {
        if (backPress > 0 || shouldCloseDialog) {
            backPress = 0
            shouldCloseDialog = false
            pin.dismiss()
        } else {
            backPress++
            shouldCloseDialog = true
            // Holding one digit, the field hands focus to the second field.
            if (pin.et1.text.toString().length == 1) {
                pin.et2.requestFocus()
            }
        }
    }

    /**
     * Disarms closing, so the next back press only arms again.
     */
    override fun callback() {
        backPress = 0
        shouldCloseDialog = false
    }

}
