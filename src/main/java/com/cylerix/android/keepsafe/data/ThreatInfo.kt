/*
 * Mutable record of one threat: optional package and app names, a file path and a virus name.
 */
package com.cylerix.android.keepsafe.data

import app.storage.StringUtils
import com.pelrivik.android.base.BaseLocalModel

data class ThreatInfo(
    var packageName: String?,
    var appName: String?,
    var fileFullPath: String,
    var virusName: String
) : BaseLocalModel() {

    /**
     * Decides by packageName alone, through StringUtils.isEmpty; appName and fileFullPath play no
     * part.
     */
    fun isApplication(): Boolean {
        return !StringUtils.isEmpty(packageName)
    }
}
