package com.k4.k4protv.preference

/**
 * Holder of hidden values of the licence check, read through Common.ukde. The values are not to be
 * had here: each member called gives an empty string.
 */
object IjkListPreference {
    @JvmStatic
    fun mw(): String = ""
    @JvmStatic
    fun pZGV(): String = ""
    @JvmStatic
    fun mv(): String = ""
}
