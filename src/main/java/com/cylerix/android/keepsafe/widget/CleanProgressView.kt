/*
 * Draws a horizontal progress bar with rounded corners. A full-width background bar is drawn
 * first, and a progress bar is drawn on top, its width set by a fraction that setProgress stores.
 * Both constructors load the same colours and corner radius, and setProgress calls invalidate so
 * that onDraw repaints with the new value.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.util.ResourceUtils
import com.cylerix.android.keepsecure.R

class CleanProgressView : View {
    var backgroundRect = RectF(0f, 0f, 0f, 0f)
    var progressRect = RectF(0f, 0f, 0f, 0f)
    var cornerRadius: Float
    /**
     * This holds a fraction of the full width, not a percentage; setProgress caps it at 1.
     */
    private var progress = 0f
    val MAX = 100f
    var bgColor: Int
    var progressColor: Int
    var paint = Paint()

    constructor(context: Context) : super(context) {
        bgColor = ResourceUtils.getColor(this, R.color.bg_ram_progress)
        progressColor = ResourceUtils.getColor(this, R.color.ram_progress)
        cornerRadius = resources.getDimension(R.dimen.dp_10)
        paint.isAntiAlias = true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        bgColor = ResourceUtils.getColor(this, R.color.bg_ram_progress)
        progressColor = ResourceUtils.getColor(this, R.color.ram_progress)
        cornerRadius = resources.getDimension(R.dimen.dp_10)
        paint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barHeight = height.toFloat()
        val barWidth = width.toFloat()
        // The shader is cleared so that only the solid colour is used for both bars.
        paint.shader = null
        paint.color = bgColor
        backgroundRect.right = barWidth
        backgroundRect.bottom = barHeight
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, paint)
        // For example, a width of 300 and a progress of 0.5 give a right edge of 150.
        progressRect.right = barWidth * progress
        progressRect.bottom = barHeight
        paint.color = progressColor
        // A small but positive progress is widened to the corner radius plus 10 so the rounded bar
        // still shows, while a progress of 0 leaves the width at 0.
        if (progress > 0 && progressRect.right < cornerRadius) {
            progressRect.right = cornerRadius + 10
        }
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, paint)
    }

    /**
     * 设置进度 progress = 当前进度/MAX;
     * @param num   当前进度
     */
    fun setProgress(num: Float) {
        // The input is divided by MAX and capped at 1: 40 becomes 0.4 and 150 becomes 1. Values
        // below zero are not clamped.
        if (num / MAX >= 1) {
            progress = 1f
        } else {
            progress = num / MAX
        }
        invalidate()
    }
}
