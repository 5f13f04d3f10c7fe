/*
 * Shows a permission tip whose confirm button and panel both run the caller-supplied confirmClick
 * lambda. Close only dismisses. Confirm leaves dismissal to the lambda.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.dialog_wifi_permission_tip.*

class WifiPermissionTipDialog : BaseDialog() {

    // Must be assigned before the user taps, or confirm and panel taps do nothing.
    lateinit var confirmClick: () -> Unit

    override fun getLayoutId(): Int = R.layout.dialog_wifi_permission_tip

    override fun bindContent() {
    }

    override fun onViewCreated(view: View) {
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }


    override fun setListeners() {
        vgPannel.setOnClickListener { onPanelClick(it) }
        ivClose.setOnClickListener { onCloseClick(it) }
        btnConfirm.setOnClickListener { onConfirmClick(it) }
    }

    private fun onCloseClick(v: View) {
        dismiss()
    }

    private fun onConfirmClick(v: View) {
        // The isInitialized check avoids an exception when no lambda was set.
        if (::confirmClick.isInitialized) {
            confirmClick()
        }
    }

    private fun onPanelClick(v: View) {
        if (::confirmClick.isInitialized) {
            confirmClick()
        }
    }
}
