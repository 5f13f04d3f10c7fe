/*
 * Draws a light grey rectangle over the full view and a blue rectangle on top whose width is the
 * stored fraction of the view width; setProgressNum stores the fraction and redraws.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The image-clean delete dialog's progress bar: a filled bar over a grey track, progress 0..1.
 */
class AppSpecialDeleteProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
    private val bar = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#2E7CF6") }
    var progress = 0.0
        private set

    fun setProgressNum(progress: Double) {
        // Out-of-range input is clamped, so 1.4 becomes 1.0 and -0.2 becomes 0.0.
        this.progress = progress.coerceIn(0.0, 1.0)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), track)
        // E.g. width 200 px at progress 0.25 fills 50 px from the left.
        canvas.drawRect(0f, 0f, (width * progress).toFloat(), height.toFloat(), bar)
    }
}
