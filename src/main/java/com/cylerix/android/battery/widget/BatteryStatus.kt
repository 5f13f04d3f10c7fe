/*
 * Stacks two centred text views, a larger value over a smaller label, both set together through
 * setData.
 */
package com.cylerix.android.battery.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One reading on the charging screen: value with its unit over a label.
 */
class BatteryStatus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val value = TextView(context).apply { textSize = 18f }
    private val label = TextView(context).apply { textSize = 12f }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(value)
        addView(label)
    }

    fun setData(value: String?, unit: String?, label: String?) {
        // A null value shows "--" and a null unit adds nothing. For example, setData(null, "mV",
        // label) shows "--mV".
        this.value.text = (value ?: "--") + (unit ?: "")
        this.label.text = label
    }
}
