package com.app.android.security.data

import com.cylerix.android.keepsafe.data.model.AppInfo

/** The apps the last security scan found infected, shown by the virus list until they are removed. */
object VirusStore {
    @JvmStatic
    var virusApps: MutableList<AppInfo> = ArrayList()
}
