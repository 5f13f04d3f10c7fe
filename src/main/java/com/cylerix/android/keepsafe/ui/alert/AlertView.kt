/*
 * Shows a five-second countdown ring. When the ring completes or the now button is tapped, it
 * hands off to its owner through Callback.start; the exit and back buttons hand off through
 * Callback.finish instead. The animator starts from init, so the owner must call setCallBack
 * before the countdown ends or any button is tapped, or the lateinit field throws.
 */
package com.cylerix.android.keepsafe.ui.alert

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.ViewIds
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.coustom.view.CircleProgressBar

class AlertView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    lateinit var callback: Callback
    var valueAnimator: ValueAnimator? = null
    /**
     * Last progress value pushed to the ring. It is reset to -1 in init, so the first frame's
     * value of 0 still differs and is drawn.
     */
    var lastTime = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_alert, this)
        initViews()
        lastTime = -1
    }

    private fun initViews() {
        findViewById<CircleProgressBar>(ViewIds.circle_progress_bar).max = 360
        // Animates 0 to 360 linearly over 5000 ms, matching the ring's max of 360 so the ring
        // fills exactly once.
        valueAnimator = ValueAnimator.ofInt(0, 360)
        valueAnimator?.interpolator = LinearInterpolator()
        valueAnimator?.duration = 5000
        findViewById<CircleProgressBar>(ViewIds.circle_progress_bar).progress = 0
        valueAnimator?.addUpdateListener { animator ->
            val currentPercent = animator.animatedValue as Int
            // The ring is redrawn only when the integer value changes. The digit below is
            // recomputed on every frame by integer division: 0 shows 6, 1 to 72 show 5, and 289 to
            // 360 show 1.
            if (currentPercent != lastTime) {
                findViewById<CircleProgressBar>(ViewIds.circle_progress_bar).progress = currentPercent
                lastTime = currentPercent
            }
            // Countdown digit shown inside the progress ring
            findViewById<TextView>(ViewIds.txv_num).text = ((6 * 72 - currentPercent) / 72).toString()
            // 360 is the animator's end value, so completion fires from the final frame;
            // onProgressComplete cancels the animator before it notifies the owner.
            if (currentPercent >= 360) {
                onProgressComplete()
            }
        }
        valueAnimator?.start()
        findViewById<Button>(ViewIds.btn_exit).setOnClickListener {
            dismissAlert()
        }
        findViewById<Button>(ViewIds.btn_now).setOnClickListener {
            EventTracker.onEvent("Alarm_OpenNow_Click")
            onProgressComplete()
        }
        findViewById<ImageView>(ViewIds.img_back).setOnClickListener {
            dismissAlert()
        }
    }

    /**
     * Notifies the owner before stopping the countdown; AlertActivity responds by finishing, and
     * its onDestroy cancels the animation again.
     */
    private fun dismissAlert() {
        callback.finish()
        cancelAnimation()
    }

    fun setCallBack(callBack: Callback) {
        this.callback = callBack
    }

    fun onProgressComplete() {
        valueAnimator?.cancel()
        callback.start()
    }

    fun cancelAnimation() {
        valueAnimator?.cancel()
    }

    interface Callback {
        fun finish()
        fun start()
    }
}
