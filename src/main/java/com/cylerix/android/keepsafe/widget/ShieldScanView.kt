/*
 * View that animates a scanning sweep clipped to a shield shape: a rotating scan bitmap is masked
 * by the filled shield bitmap, and the shield outline is drawn on top. A repeating one-second
 * linear animator rebuilds the shared matrix on each frame and requests a redraw, while onDraw
 * only composites the three bitmaps with that matrix. startScan and stopScan start and cancel the
 * animator, and cancelling leaves the last angle in the matrix.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Xfermode
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.device.DisplayInfo
import com.cylerix.android.keepsecure.R

class ShieldScanView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    View(context, attrs, defStyleAttr) {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context) : this(context, null, 0)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val animator = ValueAnimator.ofFloat(0f, 360f)
    private var shieldLineBitmap = loadVectorBitmap(R.drawable.ic_home_shield_line)
    private var shieldBitmap = loadVectorBitmap(R.drawable.ic_home_shield)
    private var scanBitmap = loadScanBitmap(R.drawable.home_shield_scaning)
    private val matrix = Matrix()
    private val xfermode: Xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

    /**
     * Renders the vector into a fixed 168 x 194 dp bitmap whatever the view size is; if the
     * drawable cannot be created, the bitmap stays transparent.
     */
    private fun loadVectorBitmap(res: Int): Bitmap {
        val vectorDrawable = VectorDrawableCompat.create(resources, res, null)
        val bitmap = Bitmap.createBitmap(
            DisplayInfo.dp2px(this, 168f),
            DisplayInfo.dp2px(this, 194f),
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        vectorDrawable?.setBounds(0, 0, canvas.width, canvas.height)
        vectorDrawable?.draw(canvas)
        return bitmap
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            // The offscreen layer limits DST_IN to the scan pixels just drawn; without it, the
            // mask would also clear whatever lies behind this view.
            it.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), paint, Canvas.ALL_SAVE_FLAG)
            it.drawBitmap(scanBitmap, matrix, paint)
            // DST_IN keeps the scan only where the shield is opaque, and the mode is cleared again
            // so the outline is drawn normally over the result.
            paint.xfermode = xfermode
            it.drawBitmap(shieldBitmap, 0f, 0f, paint)
            paint.xfermode = null
            it.drawBitmap(shieldLineBitmap, 0f, 0f, paint)
            it.restore()
        }
    }

    init {
        paint.style = Paint.Style.FILL
        animator.run {
            interpolator = LinearInterpolator()
            duration = 1000
            repeatCount = -1
            addUpdateListener {
                val angle = it.animatedFraction * 360
                // Centres the scan bitmap on the outline bitmap, so widths 504 and 630 px give dx
                // = -63; preRotate turns the scan about its own centre before that shift.
                val dx = (shieldLineBitmap.width - scanBitmap.width) / 2f
                val dy = (shieldLineBitmap.height - scanBitmap.height) / 2f
                matrix.setTranslate(dx, dy)
                matrix.preRotate(angle, (scanBitmap.width / 2f), (scanBitmap.height / 2f))
                postInvalidate()
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        shieldLineBitmap = loadVectorBitmap(R.drawable.ic_home_shield_line)
        shieldBitmap = loadVectorBitmap(R.drawable.ic_home_shield)
        scanBitmap = loadScanBitmap(R.drawable.home_shield_scaning)
    }

    private fun loadScanBitmap(res: Int): Bitmap {
        val decodeResource = BitmapFactory.decodeResource(resources, res)
        val bitmapDrawable = BitmapDrawable(resources, decodeResource)
        val height = DisplayInfo.dp2px(this, 210f)
        // Aspect ratio of the decoded image, so a 300 x 600 source scaled to 630 px high gives a
        // 315 x 630 bitmap.
        val width = decodeResource.width *1f/decodeResource.height
        val bitmap = Bitmap.createBitmap((width*height).toInt(), height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        bitmapDrawable.setBounds(0, 0, canvas.width, canvas.height)
        bitmapDrawable.draw(canvas)
        return bitmap
    }

    fun stopScan() {
        animator.cancel()
    }

    fun startScan() {
        animator.start()
    }
}
