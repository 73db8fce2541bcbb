package com.k4.k4protv.callback

/** What the parental PIN prompt reports: the right PIN was entered, or the prompt was cancelled. */
interface CustomKeyboardCallbackListener {
    /**
     * Takes no arguments, so the listener never receives the PIN itself.
     */
    fun onSubmitButtonPressed()
    fun onCancelButtonPressed()
}
