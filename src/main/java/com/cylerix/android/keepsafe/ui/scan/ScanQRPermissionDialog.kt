/*
 * Shows the dialog_scan_permission layout. When its confirm button is tapped, it dismisses itself
 * and posts a PermissionConfirmCommand on RxBus for whatever subscribes to that command. The other
 * BaseDialog hooks are empty, and onKey does not consume keys.
 */
package com.cylerix.android.keepsafe.ui.scan

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button

import com.cylerix.android.keepsafe.R.id
import com.cylerix.android.keepsafe.command.PermissionConfirmCommand
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.pelrivik.android.base.RxBus as BusHelper

class ScanQRPermissionDialog : BaseDialog() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_scan_permission
    }

    override fun initData() {

    }

    override fun initListener() {
        // dismiss is called before the post, so the dialog is already closing when subscribers
        // receive the command. Because of the !!, a missing view or button throws.
        getView()?.findViewById<Button>(R.id.btn_confirm)!!.setOnClickListener {
            dismiss()
            BusHelper.getInstance().post(PermissionConfirmCommand())
        }
    }

    override fun initView(view: View) {
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }
}
