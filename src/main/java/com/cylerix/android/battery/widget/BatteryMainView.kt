/*
 * Draws a battery: a rounded outline, a cap on top, and an inner bar whose height is percent of
 * the inner height. The bar turns red at 20 percent or less. setPercentValue redraws at once.
 * setPercentAnim counts up from 0 over one second through that same setter.
 */
package com.cylerix.android.battery.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The battery doctor's battery: an outlined cell filled to the current percent.
 */
class BatteryMainView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val density = resources.displayMetrics.density
    private val outline = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE; strokeWidth = 3 * density; color = Color.WHITE
    }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FF4CD964") }
    private val rect = RectF()
    /**
     * Always within 0..100, since every write goes through setPercentValue, which clamps.
     */
    private var percent = 0
    private var animator: ValueAnimator? = null

    init {
        minimumWidth = (90 * density).toInt()
        minimumHeight = (160 * density).toInt()
    }

    fun setPercentValue(value: Int) {
        percent = value.coerceIn(0, 100)
        invalidate()
    }

    fun setPercentAnim(value: Int) {
        // Cancelling the previous animator keeps two animations from writing percent at once. Each
        // call starts again from 0, not from the value shown.
        animator?.cancel()
        animator = ValueAnimator.ofInt(0, value.coerceIn(0, 100)).setDuration(1000).apply {
            addUpdateListener { setPercentValue(it.animatedValue as Int) }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The cap is 6 percent of the view height. For a 320 px view with a 6 px stroke, the cap
        // is 19.2 px and the body outline starts at 25.2 px.
        val cap = height * 0.06f
        val w = outline.strokeWidth
        rect.set(w, cap + w, width - w, height - w)
        canvas.drawRoundRect(rect, 6 * density, 6 * density, outline)
        canvas.drawRect(width * 0.35f, w, width * 0.65f, cap + w, fill)
        // The bar grows up from rect.bottom over the inner height (rect height minus two strokes).
        // For example, a 300 px rect, a 6 px stroke and 50 percent put top at 144 px above the
        // bottom.
        val top = rect.bottom - (rect.height() - 2 * w) * percent / 100f
        fill.color = if (percent <= 20) Color.parseColor("#FFFF3B30") else Color.parseColor("#FF4CD964")
        canvas.drawRect(rect.left + 2 * w, top, rect.right - 2 * w, rect.bottom - 2 * w, fill)
    }
}
