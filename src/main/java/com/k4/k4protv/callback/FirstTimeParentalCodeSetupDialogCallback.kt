package com.k4.k4protv.callback

/** What the first-time PIN set-up reports: the PIN was saved, or the set-up was cancelled. */
interface FirstTimeParentalCodeSetupDialogCallback {
    /**
     * Neither method carries a value; the listener learns only which way the set-up ended.
     */
    fun onParentalCodeSetupSuccess()
    fun onParentalCodeSetupCancel()
}
