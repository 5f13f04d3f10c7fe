package com.cylerix.android.keepsafe.widget

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R

/**
 * Message with two buttons stacked one above the other: confirm on top, cancel below. Each button
 * closes the dialog and then runs its listener; setSingleButton leaves only confirm.
 */
class UpDownCommonDialog @JvmOverloads constructor(
    private val content: String = "",
    private val confirmListener: View.OnClickListener? = null,
    private val cancelListener: View.OnClickListener? = null
) : BaseDialog(), View.OnClickListener {

    private var confirmText: String? = null
    private var cancelText: String? = null
    private var singleButton = false

    override fun getLayoutId() = R.layout.dialog_up_down_common

    fun setConfirmText(text: String) {
        confirmText = text
    }

    fun setCancelText(text: String) {
        cancelText = text
    }

    fun setSingleButton() {
        singleButton = true
    }

    override fun initView(view: View?) {
        view ?: return
        view.findViewById<TextView>(R.id.tv_content).text = content
        confirmText?.let { view.findViewById<TextView>(R.id.btn_confirm).text = it }
        cancelText?.let { view.findViewById<TextView>(R.id.btn_cancel).text = it }
        view.findViewById<View>(R.id.btn_cancel).visibility = if (singleButton) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener(this)
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        dismiss()
        when (v?.id) {
            R.id.btn_confirm -> confirmListener?.onClick(v)
            R.id.btn_cancel -> cancelListener?.onClick(v)
        }
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false
}
