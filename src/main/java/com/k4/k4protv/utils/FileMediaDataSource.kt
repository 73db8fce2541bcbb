package com.k4.k4protv.utils

/**
 * Holder of hidden values of the licence check, read through Common.ukde. The values are not to be
 * had here: each member called gives an empty string.
 */
object FileMediaDataSource {
    @JvmStatic
    fun apn(): String = ""
}
