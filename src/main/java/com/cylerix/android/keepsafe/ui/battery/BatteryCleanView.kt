/*
 * Draws a cleaning effect. Once the view learns its size, it inflates its layout and scatters ten
 * randomly chosen grain icons at random margins, each looping a move toward a point near a quarter
 * of the width and height while it shrinks. onSizeChanged stores w and h, which the placement and
 * animation methods read, so they are zero until then. Looping animators are kept in a list so
 * that detaching cancels them and attaching restarts them. setIcon adds one larger icon that plays
 * once and is not kept in that list.
 */
package com.cylerix.android.keepsafe.ui.battery

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.layout_battery_clean.view.*
import java.util.Random

/**
 * 开始清理效果
 *
 */
class BatteryCleanView : LinearLayout {

    var w: Int = 0
    var h: Int = 0
    /**
     * Added to w and h to form the random bound: -100 for the first three icons and 500 from the
     * fourth on. Random.nextInt needs a positive bound, so w and h must exceed 100.
     */
    var more = -100

    private val floatingAnimators = mutableListOf<AnimatorSet>()

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    fun addIcons() {

        // nextInt(intArray.size) picks among all the entries.
        val intArray = intArrayOf(R.drawable.notification_grain1, R.drawable.notification_grain2, R.drawable.notification_grain3, R.drawable.notification_grain4, R.drawable.notification_grain5)
        val random = Random()
        LayoutInflater.from(context).inflate(R.layout.layout_battery_clean, this)
        var i = 1
        do {
            var image = ImageView(context)
            image.setImageDrawable(ContextCompat.getDrawable(context, intArray[random.nextInt(intArray.size)]))

            rl_content.addView(image)

            if (i > 3) {
                more = 500
            }

            randomizePosition(image)
            animateFloating(image)

            i++
        } while (i <= 10)
    }

    fun randomizePosition(image: ImageView) {

        val random = Random()

        // The cast needs the image to already sit in rl_content with RelativeLayout.LayoutParams,
        // so addView must come before this call.
        val layout = image.layoutParams as RelativeLayout.LayoutParams

        var yRandom = 0

        var xRandom = 0

        yRandom = random.nextInt(w + more)

        // Draws in the second quarter move back by w/4 and draws in the third quarter move ahead
        // by w/4, which leaves the middle half clear. With w = 800, 300 becomes 100 and 500
        // becomes 700. The width-based value becomes the left margin and the height-based xRandom
        // becomes the top margin.
        if (yRandom > w / 4 && yRandom < w / 2) {
            yRandom -= w / 4
        }

        if (yRandom > w / 2 && yRandom < w - w / 4) {
            yRandom += w / 4
        }
        xRandom = random.nextInt(h + more)

        if (xRandom > h / 4 && xRandom < h / 2) {
            xRandom -= h / 4
        }

        if (xRandom > h / 2 && xRandom < h - h / 4) {
            xRandom += h / 4
        }

        // The pixel draws pass through pxToDp, while width and height stay at a fixed 150 px.
        layout.leftMargin = pxToDp(yRandom)
        layout.topMargin = pxToDp(xRandom)
        layout.width = 150
        layout.height = 150

        image.layoutParams = layout;
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        this.w = w
        this.h = h
        // Runs on every size change, but the layout and icons are added only once.
        if (childCount == 0) {
            addIcons()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Restarts animators that were cancelled on an earlier detach and leaves running ones
        // alone.
        floatingAnimators.forEach { if (!it.isStarted) it.start() }
    }

    override fun onDetachedFromWindow() {
        floatingAnimators.forEach { it.cancel() }
        super.onDetachedFromWindow()
    }

    /**
     * 设置小火星图标
     *
     * @param drawable
     */
    fun setIcon(drawable: Drawable, duration: Long) {
        ImageView(context)
        val image = ImageView(context)
        image.setImageDrawable(drawable)

        rl_content.addView(image)

        randomizePosition(image)

        val layout = image.layoutParams as RelativeLayout.LayoutParams
        layout.width = 350
        layout.height = 350

        image.layoutParams = layout

        // The icon moves from the margin converted back to px to h/4 + 150 and w/4; the margin is
        // taken off the translation, which adds to it.
        val translateY = ObjectAnimator.ofFloat(image, "translationY", dpToPx(layout.topMargin) - layout.topMargin, h / 4 + 150.0f - layout.topMargin)
        val translateX = ObjectAnimator.ofFloat(image, "translationX", dpToPx(layout.leftMargin) - layout.leftMargin, w / 4.0f - layout.leftMargin)
        val zoomX = ObjectAnimator.ofFloat(image, "scaleX", 1.0f, 0.0f)
        val zoomY = ObjectAnimator.ofFloat(image, "scaleY", 1.0f, 0.0f)

        zoomX.repeatCount = 0
        zoomY.repeatCount = 0
        translateY.repeatCount = 0
        translateX.repeatCount = 0

        val animationSet = AnimatorSet()
        animationSet.setInterpolator(LinearInterpolator())
        // Both playTogether calls add to the same set, so all four animators start together, run
        // for three times the given duration and do not repeat.
        animationSet.playTogether(translateY, translateX)
        animationSet.playTogether(zoomX, zoomY)
        animationSet.duration = duration * 3
        animationSet.start()
    }

    fun animateFloating(view: ImageView) {

        val params = view.layoutParams as RelativeLayout.LayoutParams

        // With density 2 and topMargin 100, translationY runs from 100.5 to h/4 + 50, so the
        // view's top moves from about 200 px to h/4 + 150.
        val translateY = ObjectAnimator.ofFloat(view, "translationY", dpToPx(params.topMargin) - params.topMargin, h / 4 + 150.0f - params.topMargin)
        val translateX = ObjectAnimator.ofFloat(view, "translationX", dpToPx(params.leftMargin) - params.leftMargin, w / 4.0f - params.leftMargin)
        val zoomX = ObjectAnimator.ofFloat(view, "scaleX", 1.0f, 0.1f)
        val zoomY = ObjectAnimator.ofFloat(view, "scaleY", 1.0f, 0.1f)

        // -1 is ValueAnimator.INFINITE, so these loop until onDetachedFromWindow cancels them.
        zoomX.repeatCount = -1
        zoomY.repeatCount = -1
        translateY.repeatCount = -1
        translateX.repeatCount = -1

        val animationSet = AnimatorSet()
        animationSet.setInterpolator(LinearInterpolator())
        animationSet.playTogether(translateY, translateX)
        animationSet.playTogether(zoomX, zoomY)
        // Each icon gets its own duration of 2000 to 2999 ms, so the icons do not loop in step.
        animationSet.duration = Random().nextInt(1000) + 2000.toLong()
        animationSet.start()
        floatingAnimators.add(animationSet)
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    fun pxToDp(pxValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Divides by density and adds 0.5 to round to the nearest value; at density 2, 301 gives
        // 151.
        return (pxValue / scale + 0.5f).toInt()
    }

    /**
     * * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    fun dpToPx(dpValue: Int): Float {
        val scale = context.resources.displayMetrics.density
        // The inverse of pxToDp, returning a Float with the same 0.5 added; at density 2, 151
        // gives 302.5.
        return dpValue * scale + 0.5f
    }
}
