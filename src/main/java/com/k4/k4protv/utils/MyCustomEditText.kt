package com.k4.k4protv.utils

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText

/**
 * An EditText that reports Back to its listener (before the keyboard sees it) instead of letting
 * it close the screen, and any other key as callback().
 */
class MyCustomEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : EditText(context, attrs, defStyleAttr) {

    interface MyEditTextListener {
        fun backPressed()
        fun callback()
    }

    var myEditTextListener: MyEditTextListener? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // With no listener it behaves as a plain EditText.
        val listener = myEditTextListener ?: return super.onKeyPreIme(keyCode, event)
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is reported on release only. Both press and release are consumed, so neither
            // the keyboard nor the screen acts on it.
            if (event?.action == KeyEvent.ACTION_UP) listener.backPressed()
            return true
        }
        // Other keys are reported on press and still passed on.
        if (event?.action == KeyEvent.ACTION_DOWN) listener.callback()
        return super.onKeyPreIme(keyCode, event)
    }
}
