/*
 * Shows a prompt that offers to open auto-start settings. Tapping the backdrop only dismisses. The
 * open button dismisses, logs More_Quitpop_Click, and then calls AutoStartChecker.checkAutoStart
 * with the host activity and a null second argument.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import app.ads.interstitial.AutoStartChecker
import com.cylerix.android.keepsecure.R

class AutoStartDialog : BaseDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_auto_start
    }

    override fun initView(view: View) {

    }

    override fun initData() {
    }

    override fun initListener() {
        view!!.findViewById<FrameLayout>(R.id.bg).setOnClickListener {
            dismiss()
        }

        view!!.findViewById<Button>(R.id.btn_open).setOnClickListener {
            this@AutoStartDialog.dismiss()
            EventTracker.onEvent("More_Quitpop_Click")
            AutoStartChecker.checkAutoStart(activity, null)
        }
    }

    /**
     * Returning false leaves key events, back included, to default handling.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
