/*
 * Two counters: enabled accessibility services whose package fails
 * CheckOutAppsUtils.isTrustedPackage, and apps listed by AppInstallReceiver whose from value is
 * anything other than "com.android.vending".
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import android.provider.Settings
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver

class SecurityScanUtils {
    companion object {

        fun countUnsafeAccessibilityServices(context: Context): Int {
            var count: Int
            val accessibilityServices =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES)
            count = 0
            if (!accessibilityServices.isNullOrEmpty()) {
                var packageNames: MutableList<String>? = null
                // The setting holds colon-separated component names, and the part before '/' is
                // the package, so "a.b/.Svc:c.d/.X" yields [a.b, c.d]. A package with two enabled
                // services is counted twice.
                accessibilityServices.split(":")
                        .toTypedArray().also {
                           packageNames = it.map { it.split("/").first() }
                                    .toMutableList()
                        }
                if (!packageNames.isNullOrEmpty()) {
                    packageNames?.forEach {
                        if (!CheckOutAppsUtils.isTrustedPackage(it)) {
                            count++
                        }
                    }
                }
            }

            return count
        }

        fun countNonMarketApps(): Int {
            return AppInstallReceiver.getAllApps().filter {
                it.from != "com.android.vending"
            }.size
        }
    }
}
