/*
 * Shows the dialog_scan_animation layout as a BaseDialog with no data loading, listeners or view
 * setup of its own. onKey returns false, so key events are never consumed here.
 */
package com.cylerix.android.keepsafe.ui.scan

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View

import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog

class ScanQRAnimDialog : BaseDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_scan_animation
    }

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun initView(view: View) {

    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }
}
