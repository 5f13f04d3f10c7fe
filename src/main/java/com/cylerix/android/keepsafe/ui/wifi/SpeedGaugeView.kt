package com.cylerix.android.keepsafe.ui.wifi

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Speed gauge of the speed test: an arc that fills with the speed (bytes/s) on a log scale up to 100 MB/s. */
class SpeedGaugeView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var speed = 0L
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 12f
        color = Color.CYAN
    }

    fun setProgress(speed: Long) {
        this.speed = speed
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val fraction = (Math.log10(speed.coerceAtLeast(1L).toDouble()) / 8.0).coerceIn(0.0, 1.0)
        canvas.drawArc(12f, 12f, width - 12f, height - 12f, 135f, (270 * fraction).toFloat(), false, paint)
    }
}
