/*
 * Shows a wheel picker over four mode labels read from string resources, starting at the label
 * that matches current, and returns the chosen label through confirmClick. selectData tracks the
 * picker: it is seeded from the starting label and replaced on every wheel change. Confirm passes
 * whatever selectData holds, which is empty if current matched no label and the wheel was never
 * moved.
 */
package com.cylerix.android.battery.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView

import com.cylerix.android.keepsafe.ui.base.BaseDialog
import com.cylerix.android.battery.R
import com.cylerix.android.battery.widget.picker.WheelPicker

class SelectDialog(context: Context, current:String): BaseDialog() {
    var list:ArrayList<String> = arrayListOf(context.getString(R.string.BatteryProtection_Mode_Smart), context.getString(R.string.BatteryProtection_Mode_Long_Standby), context.getString(R.string.PowerSaving_Bed_Mode), context.getString(R.string.BatteryProtection_Mode_MyMode))
    var initData:String =""
    init {
        initData = current
    }
    var selectData:String = ""
    lateinit var confirmClick:(String)->Unit
    override fun getLayoutId(): Int {
        return R.layout.dialog_select
    }

    override fun initListener() {
        view!!.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
           // With no callback set, confirm just closes the dialog.
           if(::confirmClick.isInitialized )
          confirmClick.invoke(selectData)

            dismissAllowingStateLoss()
        }
        view!!.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view!!.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun initView(view: View) {

        try {
            // When current isn't one of the labels, indexOf gives -1, which passes the size check
            // below; the exception from the out-of-range access is caught, so selectData stays
            // empty.
            this.view!!.findViewById<WheelPicker>(R.id.selectPicker).setCurrentPosition(list.indexOf(initData))
            if(list.indexOf(initData)<list.size)
            selectData  = list[list.indexOf(initData)]
        }catch (e:Exception)
        {
            e.printStackTrace()
        }
    }

    override fun initData() {
        view!!.findViewById<WheelPicker>(R.id.selectPicker).setDataList(list)
        view!!.findViewById<WheelPicker>(R.id.selectPicker).setOnWheelChangeListener { data, _ ->
            selectData = data as String
        }
    }

    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
