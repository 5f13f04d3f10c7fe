/*
 * Shows a floating overlay for a speed-up step, with a looping Lottie animation, child views that
 * slide down endlessly and a status and percent text. initView loads and starts both animations,
 * setPercentage and setBackgroundFraction post their updates to the UI thread, and
 * slideOutAnimation moves the Lottie view off screen. The child animators are kept in a list so
 * that onDestroy can cancel them, while stopAnimation cancels only the Lottie animation.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.ads.interstitial.ThemeHelper
import app.base.AppContextHolder
import com.airbnb.lottie.LottieAnimationView
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseFloatView

class AccelerateView @JvmOverloads constructor(context: Context? = AppContextHolder.getInstance().getContext()) :
    BaseFloatView(context) {
    init {
        // Replaces whatever flags the base class set with the single bit 1 shl 3 (value 8); the
        // overlay is also set to hide the navigation bar in sticky immersive mode.
        windowLayoutParams.flags = 1 shl 3
        windowLayoutParams.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    /**
     * The list is created on the first startChildAnimations call, so onDestroy checks
     * isInitialized and does nothing if no animation was ever started.
     */
    private lateinit var childAnimators: MutableList<ObjectAnimator>

    override fun getLayoutResourceId() = R.layout.view_float_accelerate

    /**
     * The fraction goes unchanged to ThemeHelper.evaluateColor in updateBackgroundColor, which
     * runs on the UI thread because it touches views.
     */
    fun setBackgroundFraction(fraction: Float) =
        AppContextHolder.runOnUiThread {
            updateBackgroundColor(fraction, this)
        }

    override fun initView() {
        super.initView()
        // The assets folder, animation file and loop mode are set before startChildAnimations
        // calls playAnimation.
        findViewById<LottieAnimationView>(R.id.animationViewPlain).imageAssetsFolder = "images_plain"
        findViewById<LottieAnimationView>(R.id.animationViewPlain).setAnimation("plain.json")
        findViewById<LottieAnimationView>(R.id.animationViewPlain).loop(true)
        startChildAnimations()
    }

    fun stopAnimation() {
        findViewById<LottieAnimationView>(R.id.animationViewPlain).cancelAnimation()
    }

    override fun onDestroy() {
        if (::childAnimators.isInitialized) {
            childAnimators.forEach { it.cancel() }
            childAnimators.clear()
        }
    }

    fun slideOutAnimation() {
        // Moves the Lottie view 1500 px upward over 500 ms; this animator is not stored, so
        // neither onDestroy nor stopAnimation cancels it.
        val animator = ObjectAnimator.ofFloat(findViewById<LottieAnimationView>(R.id.animationViewPlain), "translationY", 0f, -1500f)
        animator.duration = 500
        animator.start()
    }

    /**
     * 子View 动画
     */
    fun startChildAnimations() {
        val childCount = findViewById<LinearLayout>(R.id.vgAnimation).childCount
        if (!::childAnimators.isInitialized) childAnimators = mutableListOf()
        // The range is inclusive, so the last index has no child: with 3 children, getChildAt(3)
        // returns null and the loop skips it.
        for (index in 0..childCount) {
            val childAt = findViewById<LinearLayout>(R.id.vgAnimation).getChildAt(index) ?: continue
            val animator = ObjectAnimator.ofFloat(childAt, "translationY", 0f, 500f)
            // Each later child gets a shorter cycle, so the children move out of step: index 0
            // runs for 1000 ms and index 3 for 700 ms.
            animator.duration = 1000 - 100L * index
            // These animators are kept and cancelled in onDestroy; stopAnimation does not cancel them.
            animator.repeatCount = ValueAnimator.INFINITE
            childAnimators.add(animator)
            animator.start()
        }
        findViewById<LottieAnimationView>(R.id.animationViewPlain)?.playAnimation()
    }

    /**
     * 设置加速百分比
     * @param accelerateStatus  加速状态
     * @param numText 百分比
     */
    fun setPercentage(accelerateStatus: String, numText: String) = AppContextHolder.runOnUiThread {
        updateStatusAndNum(this, accelerateStatus, numText)
    }


    companion object {

        @JvmStatic
        private fun updateStatusAndNum(view: AccelerateView, accelerateStatus: String, numText: String) {
            // This is reached only through setPercentage, which already runs it on the UI thread.
            view.findViewById<TextView>(R.id.tvAccelerateStatus).text = accelerateStatus
            view.findViewById<TextView>(R.id.tvNum).text = numText
        }

        @JvmStatic
        private fun updateBackgroundColor(fraction: Float, view: AccelerateView) {
            // A new evaluator is made on each call, and vgRoot is looked up null-safely, so the
            // call does nothing if the view is missing.
            val argbEvaluator = ArgbEvaluator()
            val backgroundArgb: Int = ThemeHelper.evaluateColor(argbEvaluator, fraction)
            view.findViewById<RelativeLayout>(R.id.vgRoot)
                ?.setBackgroundColor(backgroundArgb)
        }
    }
}
