/*
 * Decides whether VIP gating applies. isVipConfigGated and checkVersionGate return true on every
 * path, so isVipRequired reduces to UserHelper.isVip().
 */
package com.cylerix.android.keepsafe.util

import com.pelrivik.android.base.common.UserHelper
import com.pelrivik.android.base.utils.SPHelper

class NeedVipUtils {
    companion object {

        fun isVipRequired():Boolean {
            return !isVipConfigGated() || UserHelper.isVip()
        }

        /**
         * Read once when the companion initializes, so later changes to the stored value are not
         * seen.
         */
        private val firstInstallVersion: Long = SPHelper.getInstance().getLong("FIRST_INSTALL_VERSION", 10002911L)

        fun checkVersionGate(): Boolean {
            if (firstInstallVersion > 10002201) {
                return true
            } else {
                return true
            }
        }

        /**
         * 无论开关与版本如何, 目前都返回true
         */
        fun isVipConfigGated(): Boolean {
            if (RemoteConfigUtils.isEnabled() || checkVersionGate()) {
                return true
            }
            return true
        }

    }
}
