package common.app.android.main.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.cylerix.android.keepsecure.R

/**
 * Asks before notification cleaning is switched off; confirm calls onConfirm with the tapped view.
 */
class CloseTipDialog(context: Context, private val onConfirm: (View?) -> Unit) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_close_tip)
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            onConfirm(it)
        }
    }
}
