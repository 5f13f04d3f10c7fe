/*
 * Asks the user about storage permission and offers cancel, confirm and background-tap options.
 * Cancel, a background tap and the back key each run onDismiss and then close the dialog. Confirm
 * runs onConfirmClick and then closes it. Both callbacks are no-ops until the caller assigns them.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.pelrivik.android.base.utils.CommonUtil
import com.cylerix.android.keepsafe.R as KeepsafeR

class RequestStoragePermissionDialog : BaseDialog() {
    override fun getLayoutId(): Int = R.layout.dialog_request_storage_permission

    override fun initData() {

    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        // The back key runs the dismiss callback before closing. The method still returns false
        // either way, so the key event is not reported as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onDismiss.invoke()
            dismiss()
        }
        return false
    }

    override fun bindListeners() {
        view?.findViewById<Button>(KeepsafeR.id.btn_cancel)?.setOnClickListener { handleCancelClick(it) }
        view?.findViewById<Button>(KeepsafeR.id.btn_confirm)?.setOnClickListener { handleConfirmClick(it) }
        view?.findViewById<FrameLayout>(KeepsafeR.id.bg)?.setOnClickListener { handleBackgroundClick(it) }
    }

    override fun onContentViewCreated(view: View?) {

    }

    var doClose: () -> Unit = {}

    fun handleCancelClick(view: View) {
        // Ignore repeated fast clicks
        if (CommonUtil.isFastClick()) {
            return
        }
        onDismiss.invoke()
        dismiss()
    }

    fun handleConfirmClick(view: View) {
        // Uses the same fast-click guard as cancel. A rejected click neither confirms nor closes
        // the dialog.
        if (CommonUtil.isFastClick()) {
            return
        }
        onConfirmClick()
        dismiss()
    }

    fun onPermissionChanged(hasPermission: Boolean) {

    }

    fun handleBackgroundClick(view: View) {
        onDismiss.invoke()
        dismiss()
    }

    var onConfirmClick = {}

    var onDismiss = {}

}
