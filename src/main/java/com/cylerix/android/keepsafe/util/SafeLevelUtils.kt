/*
 * Scores device protection from four independent checks worth 30 points each, so the total is
 * always 0, 30, 60, 90 or 120. getSafetyScore returns that number. getSafetyLevelText runs the
 * same four checks and maps the total to a low, middle or high label. Each check reads the
 * SPHelper preferences or a permission state at call time, so the result follows any change in
 * those values.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import com.cylerix.android.keepsafe.lock.data.model.PassWordModel
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.PermissionsHelper
import com.pelrivik.android.base.utils.SPHelper

class SafeLevelUtils {

    companion object {

        fun getSafetyScore(): Int {
            val app = BaseApp.getInstance().getApplication()
            var score = 0
            // check notification listener
            if (PermissionsHelper.hasPermission(
                    app,
                    "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE"
                )
                && SPHelper.getInstance()
                    .checkFlag("notification_clean_switch_on", false)
            ) {
                score += 30
            }
            val ignore = SPHelper.getInstance().checkFlag(
                "background_auto_start_is_allowed", false
            )
            // Adds 30 when hasAutoStartPermission returns false, or regardless of it when the
            // background_auto_start_is_allowed flag is set.
            if (!CleanPermissionHelper.hasAutoStartPermission() || ignore) {
                score += 30
            }
            // Adds 30 while FILE_DOWNLOAD_NO_LONGER_REMAIN is unset or false, since false is the
            // default passed here.
            if (!SPHelper.getInstance().checkFlag(
                    "FILE_DOWNLOAD_NO_LONGER_REMAIN", false
                )
            ) {
                score += 30
            }
            // Adds 30 when a PassWordModel is stored under sp_gesture_lock.
            if (SPHelper.getInstance().getObject(
                    "sp_gesture_lock",
                    PassWordModel::class.java
                )
                != null
            ) {
                score += 30
            }
            return score
        }

        /**
         * 检查当前安全等级
         */
        fun getSafetyLevelText(context: Context): String {
            val app = BaseApp.getInstance().getApplication()
            var score = 0
            // check notification listener
            if (PermissionsHelper.hasPermission(
                    app,
                    "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE"
                )
                && SPHelper.getInstance()
                    .checkFlag("notification_clean_switch_on", false)
            ) {
                score += 30
            }
            val ignore = SPHelper.getInstance().checkFlag(
                "background_auto_start_is_allowed", false
            )
            if (!CleanPermissionHelper.hasAutoStartPermission() || ignore) {
                score += 30
            }
            if (!SPHelper.getInstance().checkFlag(
                    "FILE_DOWNLOAD_NO_LONGER_REMAIN", false
                )
            ) {
                score += 30
            }
            if (SPHelper.getInstance().getObject(
                    "sp_gesture_lock",
                    PassWordModel::class.java
                )
                != null
            ) {
                score += 30
            }
            var levelText = context.getString(R.string.safelevel_txt_low)
            // For example, two passing checks give 60, which falls in 31..90 and yields the middle
            // label; 30 gives low and 120 gives high. Scores are multiples of 30 from 0 to 120, so
            // the else branch is never reached.
            levelText = when (score) {
                in 0..30 -> context.getString(R.string.safelevel_txt_low)
                in 31..90 -> context.getString(R.string.safelevel_txt_middle)
                in 91..120 -> context.getString(R.string.safelevel_txt_high)
                else -> context.getString(R.string.safelevel_txt_low)
            }
            return levelText
        }

    }
}
