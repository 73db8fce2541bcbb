/*
 * Consumes only Back key presses on a dialog, so Back cannot dismiss it, while all other keys get
 * default handling.
 */
package com.k4.k4protv.activity

import android.content.DialogInterface
import android.view.KeyEvent

    class ParentalCodeFirstTimeKeyListener : DialogInterface.OnKeyListener  {
        override fun onKey(
            dialog: DialogInterface?,
            keyCode: Int,
            event: KeyEvent?
        ): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }
