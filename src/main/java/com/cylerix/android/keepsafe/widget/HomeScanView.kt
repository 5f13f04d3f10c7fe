/*
 * Inflates the home scan layout into this frame and sets up its animations: two images that spin
 * without end and a tip row that fades and grows in. All three animations start when the view is
 * attached to a window and are cancelled on detach, so they run only while it is shown. Taps on
 * the button and on the ball image both go to clickHandler, with the button as the view and a flag
 * that is false for the button and true for the ball. setContentAlpha fades only the content
 * container.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import app.device.DisplayInfo
import com.cylerix.android.keepsecure.R.id as ViewIds
import com.cylerix.android.keepsecure.R

/**
 * Home主页上的扫描
 */
class HomeScanView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs), ContentAlphaTarget {

    // 动画容器
    private val animatorSet = AnimatorSet()

    /**
     * Built once in init before any start call; attach and detach only start and cancel them.
     */
    private val scanAnimator: ObjectAnimator
    private val ballAnimator: ObjectAnimator

    /**
     * Defaults to a no-op, so taps before a handler is assigned do nothing.
     */
    var clickHandler: (View, confirm: Boolean) -> Unit = { _: View, _: Boolean -> }

    init {
        LayoutInflater.from(context)
                .inflate(R.layout.layout_home_scan_view, this)

        // 首先处理动画相关
        scanAnimator = createRotationAnimator(findViewById<ImageView>(ViewIds.iv_scan), 1000L)
        // At 4000 ms per turn the ball turns 90 degrees per second, a quarter of the scan image's
        // 360.
        ballAnimator = createRotationAnimator(findViewById<ImageView>(ViewIds.iv_ball), 4000L)

        // Alpha and both scales share the 500 ms duration, so the tip row's fade and growth finish
        // together.
        val alphaAnimation = ObjectAnimator.ofFloat(findViewById<LinearLayout>(ViewIds.ll_tip), View.ALPHA, 0f, 1f)
            .apply {
                duration = 500
            }

        val animationX = ObjectAnimator.ofFloat(findViewById<LinearLayout>(ViewIds.ll_tip), View.SCALE_X, 0f, 1f)
            .apply { duration = 500 }

        val animationY = ObjectAnimator.ofFloat(findViewById<LinearLayout>(ViewIds.ll_tip), View.SCALE_Y, 0f, 1f)
            .apply { duration = 500 }

        animatorSet.apply { playTogether(alphaAnimation, animationX, animationY) }

        findViewById<Button>(ViewIds.btn_handle).setOnClickListener {
            val button = findViewById<Button>(ViewIds.btn_handle)
            clickHandler(button, false)
        }
        findViewById<ImageView>(ViewIds.iv_ball).setOnClickListener {
            // A ball tap still passes the button as the view; only the true flag tells the two
            // taps apart.
            val button = findViewById<Button>(ViewIds.btn_handle)
            clickHandler(button, true)
        }

        // The ripple starts at 40 dp converted to pixels.
        findViewById<ObjectRippleView>(ViewIds.ripple_view).setInitialRadius(DisplayInfo.dp2px(40f))
        findViewById<ObjectRippleView>(ViewIds.ripple_view).setColor(Color.WHITE)
        findViewById<ObjectRippleView>(ViewIds.ripple_view).setStyle(Paint.Style.FILL)
    }

    /**
     * 处理页面透明度变化逻辑
     */
    override fun setContentAlpha(alpha: Float) {
        // Only rl_content changes, so children outside it keep full opacity.
        findViewById<RelativeLayout>(ViewIds.rl_content).alpha = alpha
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        scanAnimator.start()
        ballAnimator.start()
        // Runs on every attach, so the tip's entrance replays each time the view is re-attached.
        animatorSet.start()
    }

    override fun onDetachedFromWindow() {
        // Infinite animators never end by themselves; this cancel is the only thing that stops
        // them.
        scanAnimator.cancel()
        ballAnimator.cancel()
        animatorSet.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * 创建旋转动画（无限循环）
     */
    private fun createRotationAnimator(view: View, duration: Long): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, View.ROTATION, 0f, 360f)
            .apply {
                this.duration = duration
                // Linear timing keeps the speed constant, so the wrap from 360 back to 0 shows no
                // slowdown.
                this.interpolator = LinearInterpolator()
                this.repeatCount = ObjectAnimator.INFINITE
            }
    }
}
