package com.cylerix.android.battery.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * One setting row of the mode dialog: the setting's name and what the mode does with it.
 */
class SetModeItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val title = TextView(context)
    private val value = TextView(context)

    init {
        orientation = HORIZONTAL
        addView(title, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(value)
    }

    fun setData(titleRes: Int, valueRes: Int) = setData(titleRes, context.getString(valueRes))

    fun setData(titleRes: Int, value: String?) {
        title.setText(titleRes)
        this.value.text = value
    }
}
