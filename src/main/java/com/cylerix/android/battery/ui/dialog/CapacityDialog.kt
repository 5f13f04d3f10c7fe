/*
 * Edits a capacity value in a dialog, prefilled with the given default. On an accepted confirm it
 * hands the text to confirmClick, stores it as an int under "user_capacity" and closes.
 */
package com.cylerix.android.battery.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.cylerix.android.battery.R
import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.pelrivik.android.base.utils.SPHelper

@Suppress("DEPRECATION")
class CapacityDialog(default: String): BaseDialog() {
    /**
     * Must be assigned before confirm is tapped with an accepted value, since it is called without
     * an initialization check.
     */
    lateinit var confirmClick:(String)->Unit
    var default:String =""
    init {
        this.default = default
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_capacity
    }

    override fun initListener() {
    }

    override fun initView(view: View?) {

    }

    override fun initData() {

        view!!.findViewById<EditText>(R.id.dialog_edit).setText(default)
        // Places the cursor after the prefilled text, e.g. at index 4 for "4000".
        view!!.findViewById<EditText>(R.id.dialog_edit).setSelection(view!!.findViewById<EditText>(R.id.dialog_edit).text.length)
        view!!.findViewById<TextView>(R.id.btnConfirm).setOnClickListener {
            // Values with fewer than three digits are not accepted
            if(view!!.findViewById<EditText>(R.id.dialog_edit).text.length==0)
            {
            }
            else if(view!!.findViewById<EditText>(R.id.dialog_edit).text.length==2)
            {
            }
            else if(view!!.findViewById<EditText>(R.id.dialog_edit).text.length==1)
            {
            }
            else
            {
                // Reached for input of three or more characters; the callback gets the raw text
                // first, then the same text is parsed with toInt and saved.
                confirmClick.invoke(view!!.findViewById<EditText>(R.id.dialog_edit).text.toString())
                SPHelper.getInstance().putInt("user_capacity", view!!.findViewById<EditText>(R.id.dialog_edit).text.toString().toInt())
                dismissAllowingStateLoss()
            }

        }
        view!!.findViewById<TextView>(R.id.btnCancel).setOnClickListener {

            // Cancel closes without calling confirmClick or saving anything.
            dismissAllowingStateLoss()
        }
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

}
