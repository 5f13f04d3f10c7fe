/*
 * Shows a loading dialog with a progress bar and a text line, where the text may be supplied
 * before the dialog's views exist.
 */
package com.android.pelrivik.baseui

import com.cylerix.android.keepsafe.ui.base.BaseDialog
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentManager

class LoadingDialog: BaseDialog() {
    private lateinit var pbLoading: ProgressBar
    private lateinit var tvText: TextView
    /**
     * Holds the text from showDialog until initView can apply it to tvText.
     */
    private var pendingText: String? = null

    override fun getLayoutId(): Int = R.layout.dialog_loading

    override fun initView(view: View) {
        pbLoading = view.findViewById<ProgressBar>(R.id.pb_loading)
        tvText = view.findViewById<TextView>(R.id.tv_text)
        pendingText?.let { tvText.text = it }
    }

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun dismiss() {
        super.dismiss()
    }

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    fun showDialog(fragmentManager: FragmentManager, text: String) {
        // Shown under the fragment tag "1"; the text is applied once the view exists.
        pendingText = text
        super.show(fragmentManager, "1")
        // show only commits the fragment transaction, so on a first show tvText is usually still
        // unset here and initView applies pendingText instead; on a later call the label is
        // updated at once.
        if (this::tvText.isInitialized) this@LoadingDialog.tvText.text = text
    }
}
