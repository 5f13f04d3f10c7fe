/*
 * Draws a circular progress ring into a fresh square bitmap. The constructor computes the stroke
 * width, bitmap size and the arc's bounding box once. After that, setProgress changes only the
 * sweep angle, and each render call paints a transparent full-circle track and then the progress
 * arc starting from the top.
 */
package com.cylerix.android.battery.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.pelrivik.android.base.utils.DeviceUtils

/**
 * 进度图片生成工具
 */
class ProgressCircleHelper(context: Context, strokeWidthDp: Float = 2f, sizeDp: Float = 0f, isGrayModel: Boolean = false) {

    private var strokeWidth: Int = 0

    private var progressColor: Int = 0
    private val progressPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val trackPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var arcBounds: RectF? = null

    private var radius: Int = 0

    private var centerX: Int = 0
    private var centerY: Int = 0

    private var size: Int = 0

    /**
     * In Canvas angles 270 degrees points straight up, so progress starts at twelve o'clock and
     * runs clockwise.
     */
    private val startAngle = 270f
    private var sweepAngle = 0f

    private var colorSet: Boolean = false

    init {
        this.strokeWidth = DeviceUtils.dpToPx(2f)
        setup(strokeWidthDp, sizeDp)
    }

    private fun setup(strokeWidthDp: Float, sizeDp: Float) {
        strokeWidth = DeviceUtils.dpToPx(strokeWidthDp)
        progressColor = Color.parseColor("#587ff4")
        updatePaint()
        trackPaint.color = Color.TRANSPARENT
        trackPaint.strokeWidth = strokeWidth.toFloat()
        trackPaint.style = Paint.Style.STROKE

        size = if(sizeDp == 0f) DeviceUtils.dpToPx(50f) else DeviceUtils.dpToPx(sizeDp)
        // A size of 0 dp means 50 dp. The radius is pulled in by half the stroke so the stroke
        // stays inside the bitmap: 50 dp at 3x density is 150 px, and with a 6 px stroke the
        // radius is 75 - 3 = 72.
        radius = size / 2 - strokeWidth / 2

        centerX = size / 2
        centerY = size / 2
        arcBounds = RectF(
            (centerX - radius).toFloat(),
            (centerY - radius).toFloat(),
            (centerX + radius).toFloat(),
            (centerY + radius).toFloat()
        )
    }

    private fun updatePaint() {
        if(!colorSet) {
            progressPaint.color = progressColor
            progressPaint.strokeWidth = strokeWidth.toFloat()
            progressPaint.style = Paint.Style.STROKE
        }
    }

    fun render(): Bitmap? {
            //Draw progress
            val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawArc(arcBounds!!, startAngle, 360f, false, trackPaint)
            canvas.drawArc(arcBounds!!, startAngle, sweepAngle, false, progressPaint)
            canvas.save()
            canvas.restore()
            return bitmap
    }

    fun setProgress(progress: Float) {
        // Progress is a percentage, so 25 gives a 90-degree sweep; values below 0 or above 100 are
        // passed through unclamped.
        sweepAngle = (360 * progress / 100)
        updatePaint()
    }
}
