/*
 * Top-level SPHelper helpers: a one-step move of default SharedPreferences into SPHelper, and a
 * test for whether a stored date string differs from TimeUtil.nowDate().
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import android.preference.PreferenceManager
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.SPHelper
import com.pelrivik.android.base.utils.TimeUtil

fun removeLegacyPrivacyFlag(context: Context?) {
    try {
        val safeContext = context ?: BaseApp.getInstance().context
        // Only when the old key exists are all default preferences imported; then that key is
        // removed from SPHelper. Any exception is swallowed.
        if (PreferenceManager.getDefaultSharedPreferences(safeContext)
                .contains("is_agreed_privacy_policy")
        ) {
            val privacy = PreferenceManager.getDefaultSharedPreferences(safeContext)
            SPHelper.getInstance().importPreferences(privacy)
            SPHelper.getInstance().removeCommit("is_agreed_privacy_policy")
        }
    } catch (t: Throwable) {
    }
}

fun isNotToday(key: String): Boolean {
    val date = SPHelper.getInstance().getString(key, "")
    return TimeUtil.nowDate() != date
}
