package com.k4.k4protv.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import com.k4.k4protv.R
import com.k4.k4protv.callback.CustomKeyboardCallbackListener
import com.k4.k4protv.model.PasswordDBModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The parental PIN dialogs: a title, one PIN field per hint, Save and Cancel.
 */
abstract class ParentalPinDialog(context: Context, private val title: Int, private vararg val hints: Int) :
    Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_dialog_parental_pin)
        findViewById<TextView>(R.id.tv_title).setText(title)
        // The layout has three fields. Fields past the hints are hidden, and hints past three are
        // not shown.
        val fields = listOf(R.id.et_pin_1, R.id.et_pin_2, R.id.et_pin_3).map { findViewById<EditText>(it) }
        fields.forEachIndexed { i, field ->
            if (i < hints.size) field.setHint(hints[i]) else field.visibility = View.GONE
        }
        findViewById<View>(R.id.btn_save).setOnClickListener {
            // One entry per shown field, in hint order, so subclasses read pins by index.
            onSave(fields.take(hints.size).map { it.text.toString() })
        }
        findViewById<View>(R.id.btn_cancel).setOnClickListener {
            // onCancel runs before the dialog closes.
            onCancel()
            dismiss()
        }
    }

    abstract fun onSave(pins: List<String>)

    /**
     * Does nothing by default.
     */
    open fun onCancel() {}

    /**
     * The PIN row of [username] as the app reads it elsewhere: the last row whose user_detail
     * contains the name and whose password is not empty.
     */
    suspend fun storedPin(username: String): PasswordDBModel? = withContext(Dispatchers.IO) {
        // Runs on IO, and the result returns to the caller's dispatcher. contains, not equals, so
        // any user_detail that includes the name matches.
        Common.liveStreamDBHandler?.getAllPassword(Common.getUserID(context))
            ?.lastOrNull { it.userDetail.contains(username) && !it.userPassword.isNullOrEmpty() }
    }
}

/** Asks for the PIN of the logged-in user; the right one closes it and reports onSubmitButtonPressed. */
class PasswordPromptDialog(
    context: Context,
    private val listener: CustomKeyboardCallbackListener,
    private val lifecycleScope: LifecycleCoroutineScope
) : ParentalPinDialog(context, R.string.enter_pin, R.string.pin) {

    override fun onSave(pins: List<String>) {
        val username = context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
        lifecycleScope.launch {
            // With no stored PIN no entry matches, not even an empty one.
            if (storedPin(username)?.userPassword == pins[0]) {
                dismiss()
                listener.onSubmitButtonPressed()
            } else {
                Common.showToast(context, context.getString(R.string.incorrect_pin))
            }
        }
    }

    override fun onCancel() = listener.onCancelButtonPressed()
}
