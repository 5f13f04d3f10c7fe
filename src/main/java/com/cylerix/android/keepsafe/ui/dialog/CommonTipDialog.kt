/*
 * Shows a tip dialog with a caller-set title and content and one button. An empty title is
 * replaced by a default string in initView. The button calls the no-argument callback and then
 * dismisses, and the backdrop only dismisses. Both clicks go through one onClick that switches on
 * the view id.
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

class CommonTipDialog : BaseDialog(), View.OnClickListener {

    private var mTitle: String = ""
    private var mContent: String = ""
    private var mOnBtnCallBack: TipButtonCallback? = null

    override fun getLayoutId() = R.layout.dialog_common_tip

    override fun initView(view: View?) {
        if (StringUtils.isEmpty(mTitle)) {
            mTitle = this@CommonTipDialog.getString(R.string.WhatsAppCleaning_Dialoge_Title)
        }
        getView()?.findViewById<TextView>(R.id.tv_title)?.text = mTitle
        getView()?.findViewById<TextView>(R.id.tv_content)?.text = mContent
    }

    override fun initListener() {
        getView()?.findViewById<Button>(R.id.btn_submit)?.setOnClickListener(this)
        getView()?.findViewById<RelativeLayout>(R.id.rl_common_tip_dialog)?.setOnClickListener(this)
    }

    override fun initData() {
    }

    /**
     * A null view or any other id matches no branch and is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_submit -> {
                mOnBtnCallBack?.onBtnClick()
                dismiss()
            }
            R.id.rl_common_tip_dialog -> {
                dismiss()
            }
        }
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * Setters take effect only if called before initView; later calls change the field but not the
     * shown text.
     */
    fun setTitle(title: String) {
        mTitle = title
    }

    fun setContent(content: String) {
        mContent = content
    }

    /**
     * Fragment.getString needs the fragment attached to a context, so this overload throws if
     * called before attach, unlike the String one.
     */
    fun setContent(contentRes: Int) {
        mContent = getString(contentRes)
    }

    /**
     * Passing null clears the callback, so the button just dismisses.
     */
    fun setOnBtnCallBack(callback: TipButtonCallback?) {
        mOnBtnCallBack = callback
    }

    /**
     * 点击接口
     */
    interface TipButtonCallback {
        fun onBtnClick()
    }
}
