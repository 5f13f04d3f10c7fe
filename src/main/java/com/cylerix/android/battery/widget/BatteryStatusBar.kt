/*
 * Draws a faint track across the whole view and a coloured bar from the left edge over percent of
 * the width. The two public setters differ only in colour. Both go through update, which clamps to
 * 0..100 and redraws.
 */
package com.cylerix.android.battery.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Horizontal level bar on the charging screen: green while charging, blue while in use.
 */
class BatteryStatusBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    /**
     * 0x22000000 is black at a low alpha, drawn under the bar as a faint grey track.
     */
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x22000000 }
    private val level = Paint(Paint.ANTI_ALIAS_FLAG)
    private var percent = 0

    init {
        minimumHeight = (12 * resources.displayMetrics.density).toInt()
    }

    fun setChargeStatus(percent: Int) = update(percent, Color.parseColor("#FF4CD964"))

    fun setUsingStatus(percent: Int) = update(percent, Color.parseColor("#FF2F80ED"))

    private fun update(percent: Int, color: Int) {
        this.percent = percent.coerceIn(0, 100)
        level.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), track)
        // The bar's right edge is width times percent over 100. For example, a 300 px view at 40
        // percent fills to 120 px.
        canvas.drawRect(0f, 0f, width * percent / 100f, height.toFloat(), level)
    }
}
