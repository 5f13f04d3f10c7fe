/*
 * Shows the dialog_loading layout as a plain loading indicator that adds no listeners and no
 * dismiss logic of its own; onKey returns false, so key events such as back get the dialog's
 * default handling.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog

class LoadingDialog : BaseDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_loading
    }

    override fun bindViews(view: View) {
        val progressBar: ProgressBar = view.findViewById(R.id.pb_loading)
        val textView: TextView = view.findViewById(R.id.tv_text)
    }

    override fun bindListeners() {
    }

    override fun onDismissed() {
    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }
}
