/*
 * Describes one security scan row: a fixed label plus a result and status that can be updated in
 * place. createItem resolves the label from a string resource and starts with an empty result and
 * IDLE status.
 */
package com.cylerix.android.keepsafe.ui.security

import androidx.annotation.StringRes
import com.pelrivik.android.base.BaseApp

data class SecurityScanItem(val item: String, var result: String, var status:SecurityScanStatus) {
    companion object {
        fun createItem(@StringRes itemRes: Int):SecurityScanItem {
            return SecurityScanItem(BaseApp.getInstance().context.getString(itemRes), "", SecurityScanStatus.IDLE)
        }
    }
}
