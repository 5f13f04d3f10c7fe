/*
 * Each row in the scan list moves through these states.
 */
package com.cylerix.android.keepsafe.ui.security

 enum class SecurityScanStatus {
    IDLE,
    SAFE,
    RISK,
    SCANNING
}
