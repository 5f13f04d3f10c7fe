/*
 * Draws the floating ball into a square bitmap sized from the radius. setPercent stores a clamped
 * percentage. createBitmap then draws a base disc or circle and, over it, an arc whose colour
 * comes from getProgressColor. The arc starts at the top and runs clockwise.
 */
package shared.feature.main.module.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsecure.R

/**
 * Draws the floating ball: a disc (filled or not) with a ring whose sweep is the memory percentage,
 * coloured by how full memory is. Sizes are in dp.
 */
class FloatBallRenderer(private val context: Context, strokeWidthDp: Float, radiusDp: Float, private val filled: Boolean) {

    /**
     * dp are turned into pixels once, when the object is built: a radius of 24 dp at density 2
     * gives 48 px and a 96 px bitmap.
     */
    private val density = context.resources.displayMetrics.density
    private val strokeWidth = strokeWidthDp * density
    private val radius = radiusDp * density
    private var percent = 0f

    fun setPercent(percent: Float) {
        // Out-of-range input is clamped, so 130 becomes 100 and −5 becomes 0. The sweep below
        // therefore never exceeds a full turn.
        this.percent = percent.coerceIn(0f, 100f)
    }

    fun createBitmap(): Bitmap? {
        val size = (radius * 2).toInt()
        // A radius under half a pixel rounds to a size of 0, and no bitmap is made.
        if (size <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val color = getProgressColor(context, percent)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = ContextCompat.getColor(context, R.color.floating_circle_base)
        paint.style = if (filled) Paint.Style.FILL else Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        // The base circle is drawn one stroke width inside the edge. In unfilled mode its stroke
        // stays clear of the progress ring.
        canvas.drawCircle(radius, radius, radius - strokeWidth, paint)
        paint.style = Paint.Style.STROKE
        paint.color = color
        // The ring is inset by half a stroke on each side, so the whole stroke lies inside the
        // bitmap.
        val ring = RectF(strokeWidth / 2, strokeWidth / 2, size - strokeWidth / 2, size - strokeWidth / 2)
        // At −90° the arc starts at twelve o'clock, and each percent adds 3.6°: 50 % sweeps 180°,
        // 100 % a full 360°.
        canvas.drawArc(ring, -90f, percent * 3.6f, false, paint)
        return bitmap
    }

    companion object {
        /** Blue below 60 %, violet below 80 %, red from 80 % on. */
        @JvmStatic
        fun getProgressColor(context: Context, percent: Float): Int {
            val res = when {
                percent < 60 -> R.color.bg_folating_ball_0095fd
                percent < 80 -> R.color.bg_folating_ball_bd459b
                else -> R.color.bg_folating_ball_ed3082
            }
            return ContextCompat.getColor(context, res)
        }
    }
}
