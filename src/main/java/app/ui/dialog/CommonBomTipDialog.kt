/*
 * Confirm dialog whose texts and result code are set by the caller before it is shown. bindViews
 * reads the fields once, so setters called after binding do not change the views. Empty title and
 * button text fall back to string resources. A submit tap reports the stored code to the listener
 * and then closes the dialog. A tap on the root layout only closes it.
 */
package app.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import app.storage.StringUtils
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.dialog_bom_tip_common.*

/**
 * description: 通用dialog
 * you can set listener to handle clickSubmit, and set content/button text.
 * if title empty,title default:R.string.WhatsAppCleaning_Dialoge_Title
 */
class CommonBomTipDialog : BaseDialog(), View.OnClickListener {

    var listener: SubmitListener? = null
    var title = ""
    private var content = ""
    // Stays null unless setSubmitCode is called, and is handed to onSubmit unchanged, so listeners
    // must accept null.
    private var submitCode: Int? = null
    private var buttonText = ""

    fun setSubmitCode(code: Int) {
        submitCode = code
    }

    fun setContent(content: String) {
        this.content = content
    }

    fun setSubmit(submit: String) {
        buttonText = submit
    }

    override fun getLayoutId(): Int = R.layout.dialog_bom_tip_common

    // Defaults are written back into the fields, so a later bind reuses the resolved strings. Only
    // values that StringUtils.isEmpty reports empty are replaced.
    override fun bindViews(view: View?) {
        if (StringUtils.isEmpty(title)) {
            title = getString(R.string.WhatsAppCleaning_Dialoge_Title)
        }
        if (StringUtils.isEmpty(buttonText)) {
            buttonText = getString(R.string.dialog_btn_confirm)
        }
        // The ?. calls leave a view untouched when its synthetic lookup returns null.
        tv_title?.text = title
        tv_content?.text = content
        btn_submit?.text = buttonText
    }

    override fun bindListeners() {
        btn_submit?.setOnClickListener(this)
        rl_common_dialog?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_submit -> {
                // The listener runs before dismiss(). With no listener set, the tap only closes
                // the dialog.
                listener?.onSubmit(submitCode)
                dismiss()
            }
            R.id.rl_common_dialog -> {
                dismiss()
            }
        }
    }

    override fun onDismissed() {

    }

    override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    interface SubmitListener {
        fun onSubmit(code: Int?)
    }
}
