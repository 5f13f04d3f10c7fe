/*
 * Shows a rocket image that bobs up and down without stopping, and the host can start, pause,
 * resume or cancel it. The layout is inflated in init, and then one looping translation animator
 * is added to an AnimatorSet. The three public methods drive that set and swallow any Throwable it
 * throws.
 */
package com.cylerix.android.keepsafe.ui.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout

import com.cylerix.android.keepsecure.R

import common.util.display.DimenUtil

class FunctionTitleRightRocketAnimView : ConstraintLayout {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Lazy, so the lookup runs in init after inflation, when getAnimator first reads it.
     */
    private val ivRocket by lazy {
        findViewById<ImageView>(R.id.iv_rocket)
    }
    private val bounceDistance = DimenUtil.dpToPx(5f) // 抖动距离
    /**
     * Declared above init so that it and bounceDistance are set before init uses them.
     */
    private val animatorSet: AnimatorSet = AnimatorSet()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_function_title_right_rocket_anim, this)

        animatorSet.play(getAnimator())
    }

    private fun getAnimator(): ObjectAnimator {
        val aic =
            ObjectAnimator.ofFloat(ivRocket, "translationY", -bounceDistance, bounceDistance, -bounceDistance)
        aic.interpolator = LinearInterpolator()
        aic.repeatCount = ObjectAnimator.INFINITE
        aic.duration = 1500
        return aic
    }

    fun pauseAnimation() {
        try {
            if (animatorSet.isRunning || animatorSet.isStarted) {
                animatorSet.pause()
            }
        } catch (t: Throwable) {
        }
    }

    fun startAnimation() {
        if (animatorSet.isPaused) {
            try {
                animatorSet.resume()
            } catch (t: Throwable) {
            }
        } else {
            // A set that is already running is left alone, so repeated calls do not restart it.
            if (!animatorSet.isStarted) {
                animatorSet.start()
            }
        }
    }

    fun cancelAnimation() {
        try {
            animatorSet.removeAllListeners()
            // After cancel the set is no longer started, so the next startAnimation begins again
            // from -5dp.
            animatorSet.cancel()
        } catch (t: Throwable) {
        }
    }
}
