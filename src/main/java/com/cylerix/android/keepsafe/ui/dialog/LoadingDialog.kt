/*
 * Shows a progress indicator with a message in a dialog built by BaseDialog. showDialog stores the
 * text before showing. The view may not exist yet when show returns, so initView applies the
 * stored text once it finds the views. showDialog also sets the text directly when the view
 * already exists.
 */
package com.cylerix.android.keepsafe.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R

class LoadingDialog : BaseDialog() {
    private lateinit var tvText: TextView
    private lateinit var pbLoading: ProgressBar
    /**
     * Holds the text from the latest showDialog call until initView can put it on tvText. Null
     * leaves the layout's own text in place.
     */
    private var pendingText: String? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_loading
    }

    override fun initView(view: View) {
        pbLoading = view.findViewById(R.id.pb_loading)
        tvText = view.findViewById(R.id.tv_text)
        pendingText?.let { tvText.text = it }
    }

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun dismiss() {
        super.dismiss()
    }

    /**
     * 显示
     * @param [fragmentManager]
     * @param [text]
     */
    fun showDialog(fragmentManager: FragmentManager, text: String) {
        // Every instance is shown under the same fixed tag "1", and the text is kept and applied
        // once the view exists.
        pendingText = text
        super.show(fragmentManager, "1")
        if (::tvText.isInitialized) tvText.text = text
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }
}
