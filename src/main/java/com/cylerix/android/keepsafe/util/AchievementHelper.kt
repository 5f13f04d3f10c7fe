/*
 * Counts use and show events as integers stored through SPHelper, each call adding one to the
 * stored value; isEnabled always reports false.
 */
package com.cylerix.android.keepsafe.util

import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.utils.SPHelper

class AchievementHelper {

    companion object {
        fun isEnabled(): Boolean {
            return false
        }

        fun addUseTimes() {
            L.log("AchievementHelper", "addUseTimes")
            // A missing key reads as 0, so the first call stores 1.
            SPHelper.getInstance().storeInt("USE_TIMES", SPHelper.getInstance().getInt("USE_TIMES", 0) + 1)
        }

        fun addShowTimes() {
            SPHelper.getInstance().storeInt("SHOW_TIMES", SPHelper.getInstance().getInt("SHOW_TIMES", 0) + 1)
        }
    }

}
