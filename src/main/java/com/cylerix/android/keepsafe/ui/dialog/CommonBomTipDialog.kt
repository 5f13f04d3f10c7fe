/*
 * Shows a tip dialog whose content, button text and an integer tag are set by the caller before
 * display. initView puts default strings in place of an empty title or button text, then writes
 * title, content and button text into the layout. One onClick serves two views: the button passes
 * the tag to the callback and dismisses, and the backdrop only dismisses.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R
import app.storage.StringUtils

class CommonBomTipDialog : BaseDialog(), View.OnClickListener {

    /**
     * Null until setType is called; passed unchanged to the callback so the receiver can tell
     * callers apart.
     */
    private var mType: Int? = null
    /**
     * If it is still empty when initView runs, it is replaced with the default title string.
     */
    private var mTitle: String = ""
    private var mContent: String = ""
    private var mSubmit: String = ""
    private var mOnBtnCallBack: BomTipButtonCallback? = null

    override fun getLayoutId() = R.layout.dialog_bom_tip_common

    override fun initView(view: View?) {
        if (StringUtils.isEmpty(mTitle)) {
            mTitle = this@CommonBomTipDialog.getString(R.string.WhatsAppCleaning_Dialoge_Title)
        }
        if (StringUtils.isEmpty(mSubmit)) {
            mSubmit = this@CommonBomTipDialog.getString(R.string.dialog_btn_confirm)
        }
        // Safe calls mean a missing view or id just skips the assignment and does not throw.
        getView()?.findViewById<TextView>(R.id.tv_title)?.text = mTitle
        getView()?.findViewById<TextView>(R.id.tv_content)?.text = mContent
        getView()?.findViewById<Button>(R.id.btn_submit)?.text = mSubmit
    }

    override fun initListener() {
        getView()?.findViewById<Button>(R.id.btn_submit)?.setOnClickListener(this)
        getView()?.findViewById<RelativeLayout>(R.id.rl_common_dialog)?.setOnClickListener(this)
    }

    override fun initData() {
    }

    /**
     * The callback runs before dismiss, so it still sees the dialog attached.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_submit -> {
                mOnBtnCallBack?.onBtnClick(mType)
                dismiss()
            }
            R.id.rl_common_dialog -> {
                dismiss()
            }
        }
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    fun setSubmit(submit: String) {
        mSubmit = submit
    }

    fun setContent(content: String) {
        mContent = content
    }

    fun setType(tag: Int) {
        mType = tag
    }

    /**
     * Passing null clears the callback; the button then only dismisses.
     */
    fun setOnBtnCallBack(callback: BomTipButtonCallback?) {
        mOnBtnCallBack = callback
    }

    /**
     * 点击接口
     */
    interface BomTipButtonCallback {
        fun onBtnClick(tag: Int?)
    }
}
