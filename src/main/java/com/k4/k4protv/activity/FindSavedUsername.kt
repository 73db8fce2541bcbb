/*
 * Searches the saved parental-password entries for the given user and writes the results into the
 * caller's references. The first entry whose user matches and whose password is non-empty sets
 * usernameDB, then the loop stops. A missing database handler gives an empty list, and any
 * exception is swallowed, so in both cases the references keep their previous values.
 */
package com.k4.k4protv.activity

import com.k4.k4protv.model.PasswordDBModel
import com.k4.k4protv.utils.Common
import kotlin.jvm.internal.Ref.ObjectRef

// Finds the first saved user with a parental password and its password status
internal suspend fun DashboardTVActivity.findSavedUsername(
    username: String,
    usernameDB: ObjectRef<String>,
    passwordStatusRef: ObjectRef<String>,
) {
    try {
        val savedPasswordsList: ArrayList<PasswordDBModel>
        val response = liveStreamDBHandlerActivity?.getAllPassword(
            Common.getUserID(context!!)
        )
        savedPasswordsList = response ?: ArrayList()

        if (!savedPasswordsList.isNullOrEmpty()) {
            for (passwordDBModel in savedPasswordsList) {
                if (passwordDBModel.userDetail == username && passwordDBModel.userPassword?.isNotEmpty() == true) {
                    usernameDB.element = passwordDBModel.userDetail ?: ""
                    // A blank status leaves the caller's previous status in place.
                    if (!passwordDBModel.passwordStatus.isNullOrEmpty()) {
                        passwordStatusRef.element = passwordDBModel.passwordStatus ?: ""
                    }
                    break
                }
            }
        }
    } catch (e: Exception) {
    }
}
