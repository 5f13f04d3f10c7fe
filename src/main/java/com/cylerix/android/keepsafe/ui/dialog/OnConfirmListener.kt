/*
 * Callback receiving a confirmed string value from its caller.
 */
package com.cylerix.android.keepsafe.ui.dialog

interface OnConfirmListener {
    fun onConfirm(value: String)
}
