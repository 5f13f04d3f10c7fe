/*
 * Shows the dialog_update_loading layout with no views bound, no listeners and no dismiss logic;
 * onKey returns false, so back and other keys get the dialog's default handling.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog

class UpdateLoadingDialog : BaseDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_update_loading
    }

    override fun bindViews(view: View?) {
    }

    override fun bindListeners() {
    }

    override fun onDismissed() {
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
