/*
 * Text view that draws its text as usual, then a straight line across its full width at half its
 * height, on top of the text. The line is one dp thick and anti-aliased, and takes
 * strikeThruColor, which is opaque red unless set.
 */
package com.cylerix.android.keepsafe.ui.vip.btest

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import app.toolkit.display.DimenUtil

class StrikeThruTextView : AppCompatTextView {
    private val paint: Paint = Paint()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Paint settings are reapplied on every draw, so a new strikeThruColor appears from the
        // next redraw onward.
        paint.color = strikeThruColor
        paint.isAntiAlias = true
        paint.strokeWidth = DimenUtil.dp(1f)
        canvas?.drawLine(0f, height / 2f, this.width.toFloat(), height / 2f, paint)
    }

    var strikeThruColor: Int = 0xffff0000.toInt()
}
