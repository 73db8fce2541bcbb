/*
 * Clears the user's stored data on the IO dispatcher, then back on the caller's context hides the
 * shadow view, dismisses the dialog and routes onward.
 */
package com.k4.k4protv.activity

import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ImportDataActivity.dismissNoContentDialog(
    dialog: ImportDataActivity.CustomDialogNoContentAvailable
) {
    val context = dialog.context
    withContext(Dispatchers.IO) {
        clearUserDataForNoContent(context)
    }
    binding?.viewDialogShadow?.visibility = View.GONE
    dialog.dismiss()
    proceedToRoutingActivity()
}
