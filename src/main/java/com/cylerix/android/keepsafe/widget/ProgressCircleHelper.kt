/*
 * Draws a circular progress ring into a square bitmap. A full-circle track is drawn first, then an
 * arc over it that starts at the top and sweeps clockwise in proportion to the progress. The
 * constructor works out the stroke width, colors, size and arc bounds once, through initialize.
 * setProgress then updates the sweep angle and color, and each renderBitmap call draws the current
 * state into a new bitmap. With useGradient, the arc is painted with a sweep-gradient shader
 * instead of the progress color.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.DeviceUtils

class ProgressCircleHelper(
    context: Context,
    strokeWidthDp: Float = 2f,
    sizeDp: Float = 0f,
    useGradient: Boolean = false
) {
    private var progressColor = 0
    private var trackColor = 0
    private var radius = 0
    private var size = 0
    private var centerX = 0
    private var centerY = 0
    private var strokeWidth = 0
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Set only by initialize, and renderBitmap's !! depends on that.
     */
    private var arcBounds: RectF? = null
    /**
     * On a Canvas, 270 degrees points to 12 o'clock, so the arc starts at the top.
     */
    private val startAngle = 270f
    private var sweepAngle = 0f
    private val useGradient: Boolean



    private fun initialize(strokeWidthDp: Float, sizeDp: Float) {
        strokeWidth = DeviceUtils.dp2px(strokeWidthDp)
        // Each color falls back to a second resource, then to a fixed color, if the lookup throws.
        progressColor =  try {
            ContextCompat.getColor(BaseApp.getInstance().context, R.color.notification_status_blue)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                ContextCompat.getColor(BaseApp.getInstance().context, R.color.holo_blue_light)
            } catch (e: Exception) {
                e.printStackTrace()
                Color.BLUE
            }
        }
        trackColor = try {
            ContextCompat.getColor(BaseApp.getInstance().context,  R.color.progress_circle_uncover)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                ContextCompat.getColor(BaseApp.getInstance().context, R.color.white)
            } catch (e: Exception) {
                e.printStackTrace()
                Color.WHITE
            }
        }
        // updatePaints runs again on every setProgress call, so the progress paint is rebuilt each
        // time.
        updatePaints()
        // This runs after updatePaints, so in gradient mode the track takes the color that
        // updatePaints assigned.
        trackPaint.color = trackColor
        trackPaint.strokeWidth = strokeWidth.toFloat()
        trackPaint.style = Paint.Style.STROKE
        // A sizeDp of 0 selects the dimension resource instead of a dp conversion.
        size = if (sizeDp == 0f) {
            BaseApp.getInstance().context.resources
                .getDimensionPixelOffset(R.dimen.width_notification_status_progress_circle)
        } else {
            DeviceUtils.dp2px(sizeDp)
        }
        // The radius is inset by half the stroke so the stroke stays inside the bitmap. For
        // example, size 48 with stroke 4 gives radius 22, center 24 and bounds 2 to 46, so the
        // stroke spans 0 to 48.
        radius = size / 2 - strokeWidth / 2
        centerX = size / 2
        centerY = size / 2
        arcBounds = RectF(
            (centerX - radius).toFloat(), (centerY - radius).toFloat(),
            (centerX + radius).toFloat(), (centerY + radius).toFloat()
        )
    }

    /**
     * 更新画笔颜色
     */
    private fun updatePaints() {
        if (useGradient) {
            progressPaint.strokeWidth = strokeWidth.toFloat()
            progressPaint.style = Paint.Style.STROKE
            val gradientColors = intArrayOf(
                getColor2(R.color.bg_folating_ball_bd459b),
                getColor2(R.color.bg_folating_ball_0095fd),
                getColor2(R.color.bg_folating_ball_ed3082),
                getColor2(R.color.bg_folating_ball_bd459b)
            )
            // Positions are fractions of a turn. The second and third colors are 0.001 apart,
            // which gives an almost sharp change about three quarters of the way round.
            var gradientPercent = floatArrayOf(
                0f,
                0.7489f, (0.7499f + 0), (1f + 0)
            )
            // 创建一个渐变对象
            val gradient = SweepGradient(
                size / 2f, size / 2f,
                gradientColors, gradientPercent
            )
            progressPaint.shader = gradient
            // In gradient mode the shader decides the arc's color, so progressColor has no visible
            // effect.
            trackColor = BaseApp.getInstance().context.resources.getColor(R.color.floating_circle_base)

        } else {
            progressPaint.color = progressColor
            progressPaint.strokeWidth = strokeWidth.toFloat()
            progressPaint.style = Paint.Style.STROKE
        }
    }



    /**
     * 渲染进度条到Bitmap
     */
    fun renderBitmap(): Bitmap? {
        // A new bitmap is created on every call, and size must be positive for createBitmap to
        // succeed.
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The full track is drawn first so the progress arc paints over it.
        canvas.drawArc(arcBounds!!, startAngle, 360f, false, trackPaint)
        canvas.drawArc(arcBounds!!, startAngle, sweepAngle, false, progressPaint)
        canvas.save()
        canvas.restore()

        return bitmap
    }


    /**
     * 设置进度
     * @param progress 0-100
     */
    fun setProgress(progress: Float) {
        // For example, progress 25 gives 90 degrees, an arc from 12 to 3 o'clock.
        sweepAngle = 360 * progress / 100
        progressColor = getColorForProgress(BaseApp.getInstance().context, progress)
        updatePaints()

    }
    /**
     * Resolves the color through the application context, not the constructor's context.
     */
    fun getColor2(colorId: Int):Int{
        return BaseApp.getInstance().context.resources.getColor(colorId)
    }
    init {
        strokeWidth = DeviceUtils.dp2px(2f)
        // This must be assigned before initialize, because updatePaints reads it.
        this.useGradient = useGradient
        initialize(strokeWidthDp, sizeDp)
    }

    companion object {
        /**
         * 根据进度获取颜色
         * @param progress 0-100
         */
        fun getColorForProgress(context: Context, progress: Float): Int {
            // Checks run from the highest threshold down. For example, 69.9 gives yellow, 70 gives
            // red and 49.9 gives blue.
            return if (progress >= 70) {
                context.resources.getColor(R.color.notification_status_red)
            } else if (progress >= 50) {
                context.resources.getColor(R.color.notification_status_yellow)
            } else {
                context.resources.getColor(R.color.notification_status_blue)
            }
        }
    }
}
