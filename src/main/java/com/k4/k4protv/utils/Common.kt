package com.k4.k4protv.utils

/**
 * Helpers shared by the screens.
 */
object Common {
}
