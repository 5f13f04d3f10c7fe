/*
 * Shows a two-button reminder dialog. Each button dismisses the dialog and then runs a callback
 * the caller assigns through closeClick or stillUseClick. Both callbacks do nothing until they are
 * replaced.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsafe.R as KeepsafeR

class RemindFloatBallDialog : BaseDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_floating_ball_hint

    override fun initData() {

    }

    override fun bindListeners() {
        // Uses view!!, so this must run only after the fragment's view exists, or it throws.
        view!!.findViewById<Button>(KeepsafeR.id.btnClose).setOnClickListener { handleCloseClick(it) }
        view!!.findViewById<Button>(KeepsafeR.id.btnStillUse).setOnClickListener { handleStillUseClick(it) }
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    override fun onContentViewCreated(view: View) {

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    fun handleCloseClick(view: View) {
        // Dismisses even after the host state has been saved, so a late click does not throw. The
        // caller's callback runs after the dismiss.
        dismissAllowingStateLoss()
        closeClick()
    }

    fun handleStillUseClick(view: View) {
        dismissAllowingStateLoss()
        stillUseClick()
    }

    var closeClick: () -> Unit = {}

    var stillUseClick: () -> Unit = {}
}
