/*
 * Tip dialog where tapping the panel or the confirm button runs the caller-set confirmClick
 * callback, while the close icon dismisses it. Neither confirm tap dismisses the dialog itself.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.dialog_flow_permission_tip.*

class FlowPermissionTipDialog : BaseDialog() {

    lateinit var confirmClick: () -> Unit

    override fun getLayoutId(): Int {
        return R.layout.dialog_flow_permission_tip
    }

    override fun initListener() {
        vgPannel.setOnClickListener {
            // Skips the call when no callback was assigned, since reading an uninitialized
            // lateinit property throws.
            if (::confirmClick.isInitialized) {
                confirmClick()
            }
        }

        ivClose.setOnClickListener {
            dismiss()
        }

        btnConfirm.setOnClickListener {
            if (::confirmClick.isInitialized) {
                confirmClick()
            }
        }
    }

    override fun initView(view: View) {
    }

    override fun initData() {
    }

    // Returns false so key presses are not consumed here.
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
