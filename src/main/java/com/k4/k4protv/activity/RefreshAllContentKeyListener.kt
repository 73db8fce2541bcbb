/*
 * Swallows Back key presses on a dialog so it cannot be closed that way; all other keys pass
 * through.
 */
package com.k4.k4protv.activity

import android.content.DialogInterface
import android.view.KeyEvent

    class RefreshAllContentKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(
            dialog: DialogInterface?,
            keyCode: Int,
            event: KeyEvent?
        ): Boolean {
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }
