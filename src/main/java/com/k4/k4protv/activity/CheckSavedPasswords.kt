package com.k4.k4protv.activity

import com.k4.k4protv.model.PasswordDBModel
import com.k4.k4protv.utils.Common
import com.k4.k4protv.utils.SmartersLog
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.ObjectRef

// Stores the saved user whose parental password is set; if none, the password prompt is not skipped
internal suspend fun DashboardTVActivity.checkSavedPasswords(
    username: String,
    usernameDB: ObjectRef<String>,
    parentalPasswordSkipStatus: BooleanRef
) {
    try {
        val savedPasswordsList: ArrayList<PasswordDBModel>
        val response = liveStreamDBHandlerActivity?.getAllPassword(
            Common.getUserID(context!!)
        )

        savedPasswordsList = response!!

        SmartersLog.e("Dashboard screen", "getAllPassword() results")
        for (passwordDBModel in savedPasswordsList) {
            SmartersLog.e(
                "Dashboard screen",
                " available username: ${passwordDBModel.userDetail}"
            )
            // Only users whose stored entry is the name and have a non-empty password count;
            // the last match in the list wins.
            if (passwordDBModel.userDetail == username && !passwordDBModel.userPassword?.isEmpty()!!) {
                usernameDB.element = passwordDBModel.userDetail!!
            }
        }
        // If no entry matched, the caller's skip flag is cleared so the password prompt will show.
        if (usernameDB.element == "" && usernameDB.element.isEmpty()) {
            SmartersLog.e(
                "Dashboard screen",
                "usernameDB is empty: ${usernameDB.element}"
            )
            SmartersLog.e("Dashboard screen", "parentalPasswordSkipStatus = false")
            parentalPasswordSkipStatus.element = false
        }
    } catch (e: Exception) {

    }
}
