/*
 * Relative layout that, when checked, draws three things over its children: a dark red triangular
 * badge in the top-right corner, discoutText rotated 45° across that badge, and a yellow 1dp
 * rounded border. The badge fill and the border stroke share one rounded rectangle, inset 1dp on
 * every side. Setting checked or discoutText posts a redraw.
 */
package com.cylerix.android.keepsafe.ui.vip.btest

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.RelativeLayout

import app.base.AppContextHolder
import app.toolkit.display.DimenUtil

import kotlin.math.sqrt

/**
 * A null context falls back to the application context from AppContextHolder.
 */
class VipRelativeLayout(
    context: Context?,
    attrs: AttributeSet? = null,
) : RelativeLayout(context?: AppContextHolder.getInstance().getContext(), attrs) {
    var checked = false
        set(value) {
            field = value
            postInvalidate()
        }
    val DP_0_5 = DimenUtil.dp(0.5f)

    //边框宽度
    val DP_1 = DimenUtil.dp(1f)

    //右上角达标的距离
    val DP_50 = DimenUtil.dp(50f)

    //字体颜色
    val YELLOW = Color.parseColor("#ffffa3")

    val RED = Color.parseColor("#6C0a0a")

    val RADIUS = DimenUtil.dp(100f)

    //角标文字的旋转角度
    private val angle = 45

    var discoutText: String = ""
        set(text) {
            field = text
            postInvalidate()
        }


    override fun dispatchDraw(canvas: Canvas?) {
        super.dispatchDraw(canvas)


        if (!checked) return

        val wsPaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = DP_1
            color = RED
            style = Paint.Style.FILL
        }

        val borderBounds = RectF(
            DP_1,
            DP_1,
            width - DP_1,
            height - DP_1
        )
        val path = Path()
        // Triangle with its right angle at the top-right and its legs along the top and right
        // edges. Clipping to it keeps only that corner of the filled rounded rect, so the badge
        // follows the border's curve.
        path.moveTo(width - DP_1 - DP_50, DP_1)
        path.lineTo(width - DP_1, DP_1)
        path.lineTo(width - DP_1, DP_50)
        path.close()
        canvas?.save()
        canvas?.clipPath(path)
        canvas?.drawRoundRect(borderBounds, RADIUS, RADIUS, wsPaint)
        canvas?.restore()

        wsPaint.color = YELLOW
        wsPaint.style = Paint.Style.FILL
        wsPaint.strokeWidth = DP_0_5
        wsPaint.textAlign = Paint.Align.CENTER
        wsPaint.textSize = DimenUtil.sp(resources, 10f)

        canvas?.save()
        // The origin moves to the middle of the triangle's top leg and down by DP_50 × (√2 − 1),
        // about 20.7dp for 50dp. Centred text rotated 45° from there runs parallel to the
        // hypotenuse.
        canvas?.translate(
            width - DP_1 - DP_50 / 2,
            (DP_50 * sqrt(2.0) - DP_50).toFloat()
        )
        canvas?.rotate(angle.toFloat())
        canvas?.drawText(discoutText, 0f, -DP_1, wsPaint)
        canvas?.restore()

        // The paint is still yellow from the text step, so the stroked border is yellow.
        wsPaint.strokeWidth = DP_1
        wsPaint.style = Paint.Style.STROKE
        canvas?.drawRoundRect(borderBounds, RADIUS, RADIUS, wsPaint)

    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

    }


}
