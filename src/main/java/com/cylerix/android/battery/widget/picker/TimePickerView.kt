/*
 * Puts a title above two equal-width wheels filled with zero-padded hours 00-23 and minutes 00-59.
 * The setters and getters pass positions straight to WheelPicker, and the smooth flag is accepted
 * but not used.
 */
package com.cylerix.android.battery.widget.picker

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A titled hour (0-23) and minute (0-59) wheel pair, used for the timed mode switch.
 */
class TimePickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    private val title = TextView(context)
    private val hours = WheelPicker(context)
    private val minutes = WheelPicker(context)

    init {
        orientation = VERTICAL
        addView(title)
        val row = LinearLayout(context)
        row.addView(hours, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        row.addView(minutes, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(row)
        // The lists start at 0, so a position equals its value: position 7 shows "07".
        hours.setDataList((0..23).map { String.format("%02d", it) })
        minutes.setDataList((0..59).map { String.format("%02d", it) })
    }

    fun setTitle(textRes: Int) = title.setText(textRes)

    @Suppress("UNUSED_PARAMETER")
    fun setCurrentHour(hour: Int, smooth: Boolean) = hours.setCurrentPosition(hour)

    @Suppress("UNUSED_PARAMETER")
    fun setCurrentMinute(minute: Int, smooth: Boolean) = minutes.setCurrentPosition(minute)

    /**
     * Returns the wheel position, which with these lists is the hour itself. The same holds for
     * minutes below.
     */
    fun getCurrentHour(): Int = hours.getCurrentPosition()

    fun getCurrentMinute(): Int = minutes.getCurrentPosition()
}
