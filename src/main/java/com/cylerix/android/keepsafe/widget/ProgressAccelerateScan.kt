package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import app.storage.AppUtils2
import com.pelrivik.android.base.utils.L
import com.cylerix.android.keepsecure.R as SecureR
import sg.bigo.ads.R

class ProgressAccelerateScan : AppCompatImageView {

    private val strokeWidth = AppUtils2.dp2px(6.5f)
    private val progressPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var arcRect: RectF? = null
    private var arcLeft = 0
    private var arcOffset = 0
    private var arcBottom = 0
    private var centerX = 0
    private var viewWidth = 0
    private var startAngle = 0f
    private var sweepAngle = 0f
    private var progressColor = 0

    constructor(context: Context) : super(context) {
        initAttributes(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initAttributes(attrs)
    }

    private fun initAttributes(attrs: AttributeSet?) {
        progressColor = resources.getColor(R.color.white)
        // The track is always 300 degrees from this start angle. Only the progress sweep depends
        // on it.
        startAngle =
            (resources.getInteger(SecureR.integer.rotation_iv_pointer) + 270).toFloat()
        initPaints()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // arcRect is only built in onSizeChanged, which must run before the first draw. The track
        // is drawn first so the progress arc sits on top.
        canvas.drawArc(
            arcRect!!,
            startAngle,
            300f,
            false,
            trackPaint
        )
        canvas.drawArc(
            arcRect!!,
            startAngle,
            sweepAngle,
            false,
            progressPaint
        )
        L.log(
            "ProgressCircleNotification",
            "startAngle为:$startAngle;sweepAngle为:$sweepAngle"
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        //计算Arc四个边界，左y轴上下间距需要减去半个strokeWidth
        arcLeft = (viewWidth / 2 - strokeWidth / 2)
        centerX = viewWidth / 2
        arcBottom = viewWidth / 2 + strokeWidth + arcOffset
        //设置圆弧Rect
        arcRect =
            RectF(
                (centerX - arcLeft).toFloat(),
                (arcBottom - arcLeft).toFloat(),
                (centerX + arcLeft).toFloat(),
                (arcBottom + arcLeft).toFloat()
            )
    }

    fun setProgress(progress: Float) {
        // progress is on a 0..100 scale. Example: startAngle 120 gives a full span of 360 - 60 =
        // 300, matching the track. Progress 50 then gives 150.
        sweepAngle = (360 - (startAngle - 90) * 2) * progress / 100
        // postInvalidate lets this be called off the UI thread.
        postInvalidate()
    }

    private fun initPaints() {
        progressPaint.color = progressColor
        progressPaint.strokeWidth = strokeWidth.toFloat()
        progressPaint.style = Paint.Style.STROKE
        trackPaint.color = resources.getColor(SecureR.color.white10)
        trackPaint.strokeWidth = strokeWidth.toFloat()
        trackPaint.style = Paint.Style.STROKE
    }
}
