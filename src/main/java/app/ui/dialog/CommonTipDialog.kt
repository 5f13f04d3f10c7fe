/*
 * Tip dialog with a title and a content text, and a single confirm callback. bindViews substitutes
 * a resource title when title is empty and writes both texts once. Content must therefore be set
 * before binding. A submit tap calls onConfirm and then closes the dialog. A tap on the root
 * layout only closes it.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import app.storage.StringUtils
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.dialog_common_tip.*

/**
 * 如果Title为空，则默认 R.string.WhatsAppCleaning_Dialoge_Title
 */
class CommonTipDialog : BaseDialog(), View.OnClickListener {

    var listener: ConfirmListener? = null
    private var content: String = ""
    var title = ""

    override fun getLayoutId() = R.layout.dialog_common_tip

    fun setContent(content: String) {
        this.content = content
    }

    // Resolves through Fragment.getString, which needs an attached context and throws before the
    // fragment is attached. setContent works at any time.
    fun setContentRes(res: Int) {
        content = getString(res)
    }

    override fun bindViews(view: View?) {
        if (StringUtils.isEmpty(title)) {
            title = getString(R.string.WhatsAppCleaning_Dialoge_Title)
        }
        tv_title?.text = title
        tv_content?.text = content
    }

    override fun bindListeners() {
        btn_submit?.setOnClickListener(this)
        rl_common_tip_dialog?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_submit -> {
                // Notifies before dismissing. With a null listener, the tap just closes.
                listener?.onConfirm()
                dismiss()
            }
            R.id.rl_common_tip_dialog -> {
                dismiss()
            }
        }
    }

    override fun onDismissed() {

    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    interface ConfirmListener {
        fun onConfirm()
    }
}
