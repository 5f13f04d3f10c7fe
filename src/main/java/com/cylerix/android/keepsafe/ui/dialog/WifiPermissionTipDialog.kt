/*
 * Shows the dialog_wifi_permission_tip layout. Tapping the panel or the confirm button runs
 * confirmClick, and the close icon dismisses the dialog.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog

class WifiPermissionTipDialog : BaseDialog() {
    lateinit var confirmClick: () -> Unit

    override fun getLayoutId(): Int {
        return com.cylerix.android.keepsecure.R.layout.dialog_wifi_permission_tip
    }

    override fun initView(view: View) {
    }

    override fun initData() {
    }

    override fun initListener() {
        view?.findViewById<LinearLayout>(R.id.vgPannel)!!.setOnClickListener {
            // confirmClick is optional, and without it these taps do nothing. Neither path
            // dismisses the dialog, so the caller's confirmClick must close it if needed.
            if (::confirmClick.isInitialized) {
                confirmClick()
            }
        }
        view?.findViewById<ImageView>(R.id.ivClose)!!.setOnClickListener {
            dismiss()
        }
        view?.findViewById<Button>(R.id.btnConfirm)!!.setOnClickListener {
            if (::confirmClick.isInitialized) {
                confirmClick()
            }
        }
    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
