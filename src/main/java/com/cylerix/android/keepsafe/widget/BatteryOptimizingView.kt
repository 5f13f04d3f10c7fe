/*
 * Shows a floating overlay during battery optimisation, with a circle that spins endlessly and
 * counts plus the current app icon. initView starts the rotation, and setData posts the cleaned
 * count, the total and the icon to the UI thread. Only stopAnimation cancels the rotation, because
 * onDestroy is empty.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.base.AppContextHolder
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseFloatView

class BatteryOptimizingView @JvmOverloads constructor(context: Context? = AppContextHolder.getInstance().getContext()) :
    BaseFloatView(context) {
    /**
     * Holds the running rotation so that stopAnimation can cancel it; it stays null until
     * startRotation runs.
     */
    var animator: ObjectAnimator? = null

    init {
        windowLayoutParams.flags = 1 shl 3
        windowLayoutParams.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    override fun getLayoutResourceId() = R.layout.view_float_battery_optimizing

    override fun initView() {
        super.initView()
        startRotation()
    }

    fun stopAnimation() {
        animator?.cancel()
    }

    override fun onDestroy() {

    }

    fun startRotation() {
        // One full turn takes 1000 ms and repeats without end.
        val animator2 = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivAnimCircle), "rotation", 0f, 360f)
        animator2.duration = 1000
        animator2.repeatCount = ValueAnimator.INFINITE
        animator2.start()
        animator = animator2
    }

    /**
     * The numbers are shown as plain integers without formatting, for example 3 and 12.
     */
    fun setData(cleanedNum: Int, totalNum: Int, icon: Drawable) = AppContextHolder.runOnUiThread {
        updateData(this, cleanedNum, totalNum, icon)
    }

    companion object {
        @JvmStatic
        private fun updateData(view: BatteryOptimizingView, cleanedNum: Int, totalNum: Int, icon: Drawable) {
            view.findViewById<TextView>(R.id.tvCleanedNum).text = cleanedNum.toString()
            view.findViewById<TextView>(R.id.tvTotalNum).text = totalNum.toString()
            view.findViewById<ImageView>(R.id.ivAppIcon).setImageDrawable(icon)
        }
    }

}
