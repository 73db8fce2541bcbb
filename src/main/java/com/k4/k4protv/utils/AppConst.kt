package com.k4.k4protv.utils

/**
 * Constants and shared state of the app.
 */
object AppConst {
}
