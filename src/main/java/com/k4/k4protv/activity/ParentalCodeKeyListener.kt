/*
 * Consumes Back key presses, so Back does not dismiss the dialog; other keys pass through.
 */
package com.k4.k4protv.activity

import android.content.DialogInterface
import android.view.KeyEvent

class ParentalCodeKeyListener : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return keyCode == KeyEvent.KEYCODE_BACK
    }

}
