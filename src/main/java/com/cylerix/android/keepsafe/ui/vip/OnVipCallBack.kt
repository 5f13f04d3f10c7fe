/*
 * Single no-argument callback fired when a VIP result is ready.
 */
package com.cylerix.android.keepsafe.ui.vip

interface OnVipCallBack {
    fun onVipResult()
}
