/*
 * Draws a half-circle gauge: a fixed pink 180-degree arc as the track and a cyan arc from the left
 * end whose length follows the progress. onSizeChanged works out the arc bounds from the width,
 * onDraw paints both arcs and setProgress changes the sweep and asks for a redraw. The paints are
 * set up once at construction.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.device.DisplayInfo

class HalfProgressView: AppCompatImageView {
    private val strokeWidth = DisplayInfo.dpToPx(this, 6.5f)

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var arcRect: RectF? = null
    /**
     * Starts at 60 degrees, so a third of the arc is filled until setProgress is called.
     */
    private var sweepAngle: Float = 60f
    private var progressColor = 0
    private var radius: Int = 0
    private var viewWidth: Int = 0
    private var centerX: Int = 0
    private var centerY: Int = 0
    private var verticalOffset = 0

    constructor(context: Context) : super(context) {
        initAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttributes(attrs)
    }

    fun initAttributes(attrs: AttributeSet?) {
        progressColor = Color.parseColor("#00FEFF")
        initPaints()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draw the background curve
        canvas.drawArc(arcRect!!, 180f, 180f, false, backgroundPaint)
        // Draw the foreground curve
        canvas.drawArc(arcRect!!, 180f, sweepAngle, false, progressPaint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        viewWidth = w
        // Pulls the radius in by half the stroke so the thick line stays within the width; with
        // width 200 and stroke 20, radius is 90, centre (100, 120) and bounds 10, 30, 190, 210.
        radius = viewWidth / 2 - strokeWidth / 2
        centerX = viewWidth / 2
        // The centre sits below the middle by the stroke width plus verticalOffset, which leaves
        // room for the top of the stroke.
        centerY = viewWidth / 2 + strokeWidth + verticalOffset
        arcRect = RectF((centerX - radius).toFloat(), (centerY - radius).toFloat(), (centerX + radius).toFloat(), (centerY + radius).toFloat())
    }

    fun setProgress(progress: Float) {
        // Maps a 0 to 100 value onto 0 to 180 degrees; 50 gives 90 degrees, a quarter circle.
        sweepAngle = progress * 180 / 100
        postInvalidate()
    }

    fun initPaints() {
        progressPaint.color = progressColor
        progressPaint.strokeWidth = strokeWidth.toFloat()
        progressPaint.style = Paint.Style.STROKE

        backgroundPaint.color = Color.parseColor("#f5b8c2")
        backgroundPaint.strokeWidth = strokeWidth.toFloat()
        backgroundPaint.style = Paint.Style.STROKE
    }
}
