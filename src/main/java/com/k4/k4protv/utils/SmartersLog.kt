package com.k4.k4protv.utils

import android.util.Log

/**
 * The app's log: every screen writes its errors here under its own tag.
 */
object SmartersLog {
    fun e(tag: String, msg: String) {
        // Every message goes out at error level, whatever its weight.
        Log.e(tag, msg)
    }
}
