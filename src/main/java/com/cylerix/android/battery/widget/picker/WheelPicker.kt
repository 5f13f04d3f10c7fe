package com.cylerix.android.battery.widget.picker

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.NumberPicker

/**
 * A scroll wheel over a list of values (shown with toString); reports the value it stops on.
 */
class WheelPicker @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    private val wheel = NumberPicker(context)
    private var data: List<*> = emptyList<Any>()
    private var listener: ((Any?, Int) -> Unit)? = null
    // A position set before the list arrives is applied with the list.
    private var pending = 0

    init {
        wheel.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        wheel.setOnValueChangedListener { _, _, position -> listener?.invoke(data.getOrNull(position), position) }
        addView(wheel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setDataList(list: List<*>) {
        data = list
        wheel.displayedValues = null
        wheel.minValue = 0
        wheel.maxValue = (list.size - 1).coerceAtLeast(0)
        if (list.isNotEmpty()) wheel.displayedValues = list.map { it.toString() }.toTypedArray()
        setCurrentPosition(pending)
    }

    fun setCurrentPosition(position: Int) {
        pending = position
        if (position in data.indices) wheel.value = position
    }

    fun getCurrentPosition(): Int = wheel.value

    fun setOnWheelChangeListener(listener: (Any?, Int) -> Unit) {
        this.listener = listener
    }
}
