package com.cylerix.android.keepsafe.util

import android.content.Context
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver

/** The counts shown on the security list's permission-risk and install-source rows. */
object SecurityRiskCounter {

    /** Installed user apps that ask for at least one of the listed dangerous permissions. */
    @JvmStatic
    fun getPermissionRiskCount(context: Context): Int = AppInstallReceiver.getRiskApps().size

    /** Installed user apps that were not installed from Google Play. */
    @JvmStatic
    fun getGpInstallRiskCount(): Int =
        AppInstallReceiver.getAllApps().count { it.from != "com.android.vending" }
}
