package com.k4.k4protv.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * The search screen's microphone orb: a focusable, clickable round view. A click starts voice
 * input (DashboardTVActivity.initializeSpeechRecognizer), which marks it selected while it listens.
 */
class SpeechOrbViewCustom @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    init {
        // Focusable so a D-pad can reach it, and clickable so a press starts voice input.
        isFocusable = true
        isClickable = true
    }
}
