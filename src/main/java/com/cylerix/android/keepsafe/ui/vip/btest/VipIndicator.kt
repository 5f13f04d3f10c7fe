/*
 * Draws a row of four dots centred in the view. The selected dot is a larger grey circle with a
 * yellow centre, and the others are small grey circles. onMeasure recomputes the four centres from
 * the measured size. onDraw walks those centres and compares each index with currentPos. setCurPos
 * wraps the requested position and redraws only when the position changes. Before the first
 * measure centerXY is null, and nothing is drawn.
 */
package com.cylerix.android.keepsafe.ui.vip.btest

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import app.toolkit.display.DimenUtil

class VipIndicator : View {


    private var currentPos = 0
    var centerXY: ArrayList<CenterPoint>? = null
    var max = 4
    /**
     * Halved at drawCircle, so the selected dot's grey ring has a 5dp radius.
     */
    private val bigRadius = DimenUtil.dp(10f)
    /**
     * Also halved when drawn, so dots have a 3dp radius and are 6dp across; onMeasure uses this as
     * the dot width.
     */
    private val smallRadius = DimenUtil.dp(6f)
    private val spacing = DimenUtil.dp(8f)
    /**
     * Both draw helpers share this paint and set its color right before each circle, so no color
     * carries over between dots.
     */
    val paint: Paint = Paint()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        paint.isAntiAlias = true
    }

    private fun drawCurrent(point: CenterPoint, canvas: Canvas?) {
        paint.color = Color.parseColor("#8E8E8E")
        canvas?.drawCircle(point.x, point.y, bigRadius / 2, paint)
        paint.color = Color.parseColor("#fdd177")
        canvas?.drawCircle(point.x, point.y, smallRadius / 2, paint)
    }

    private fun drawNormal(point: CenterPoint, canvas: Canvas?) {
        paint.color = Color.parseColor("#8E8E8E")
        canvas?.drawCircle(point.x, point.y, smallRadius / 2, paint)
    }


    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        centerXY?.forEachIndexed { index, point2 ->
            if (index == currentPos) {
                drawCurrent(point2, canvas)
            } else {
                drawNormal(point2, canvas)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val viewHeight = measuredHeight
        val viewWidth = measuredWidth
        // Centres sit 7dp and 21dp either side of the middle (spacing/2 + smallRadius/2, and three
        // times that), so neighbours are 14dp apart: a 6dp dot plus an 8dp gap. Example at density
        // 1: width 200 gives x of 79, 93, 107 and 121, and height 25 gives y 12.
        centerXY = ArrayList(max)
        centerXY?.add(
            CenterPoint(
                viewWidth / 2 - 3 * spacing / 2 - 3 * smallRadius / 2,
                (viewHeight / 2).toFloat()
            )
        )
        centerXY?.add(CenterPoint(viewWidth / 2 - spacing / 2 - smallRadius / 2, (viewHeight / 2).toFloat()))
        centerXY?.add(CenterPoint(viewWidth / 2 + spacing / 2 + smallRadius / 2, (viewHeight / 2).toFloat()))
        centerXY?.add(
            CenterPoint(
                viewWidth / 2 + 3 * spacing / 2 + 3 * smallRadius / 2,
                (viewHeight / 2).toFloat()
            )
        )
    }

    fun setCurPos(pos: Int) {
        // The double modulo keeps negative positions in range: with max 4, pos -1 gives 3 and pos
        // 5 gives 1.
        val newPot = (pos % max + max) % max
        if (newPot == this.currentPos) return
        this.currentPos = newPot
        invalidate()
    }

    class CenterPoint(var x: Float = 0f, var y: Float = 0f) {

        /**
         * Points are equal only when both coordinates match, and hashCode mixes the same two
         * fields so that equal points hash alike.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CenterPoint) return false

            if (!x.equals(other.x)) return false
            return y.equals(other.y)
        }

        override fun hashCode(): Int {
            var result = x.hashCode()
            result = 31 * result + y.hashCode()
            return result
        }


        override fun toString(): String {
            return "ZuoBiao(x=$x, y=$y)"
        }


    }

}
