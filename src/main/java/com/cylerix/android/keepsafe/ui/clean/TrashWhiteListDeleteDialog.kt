/*
 * Confirmation dialog on the shared common layout. The caller sets the ids and the listener before
 * showing. The view fills the title, the count and the buttons once, and each button dismisses the
 * dialog before it calls the listener.
 */
package com.cylerix.android.keepsafe.ui.clean

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.cylerix.android.keepsafe.data.local.helper.TrashWhiteListInfoDaoHelper
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.keepsecure.R

/**
 * Asks before the selected whitelist entries are removed. The entries are given by their stored
 * ids (the whitelist rows keep the id in the size field); confirm deletes those rows and reports
 * (true, ids), cancel reports (false, null).
 */
class TrashWhiteListDeleteDialog : BaseDialog() {
    /**
     * Read when the view is built and again on confirm. An empty list shows a count of 0, and
     * confirm then removes nothing but still reports (true, empty list).
     */
    private var selectedSizes: List<Long> = emptyList()
    private var onDelete: ((Boolean, List<Long>?) -> Unit)? = null

    fun setSelectedSizes(sizes: List<Long>) {
        selectedSizes = sizes
    }

    fun setOnDeleteListener(listener: (Boolean, List<Long>?) -> Unit) {
        onDelete = listener
    }

    fun showDialog(manager: FragmentManager) {
        show(manager)
    }

    override fun getLayoutId(): Int = R.layout.dialog_common

    override fun onViewCreated(view: View) {
        view.findViewById<TextView>(R.id.tv_title).setText(R.string.whitelist_Title)
        view.findViewById<TextView>(R.id.tv_content).text =
            getString(R.string.whitelist_Have, selectedSizes.size.toString())
        view.findViewById<TextView>(R.id.btn_cancel).setText(R.string.Cancel)
        view.findViewById<TextView>(R.id.btn_confirm).setText(R.string.dialog_btn_confirm)
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
            onDelete?.invoke(false, null)
        }
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            val helper = TrashWhiteListInfoDaoHelper.getInstance()
            // Each id is removed one by one through the helper singleton before the dialog closes,
            // so the listener hears of the deletion only after every removal call has been made.
            selectedSizes.forEach { helper.removeById(it) }
            dismiss()
            onDelete?.invoke(true, selectedSizes)
        }
    }

    /**
     * Returning false consumes no key here.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean = false
}
