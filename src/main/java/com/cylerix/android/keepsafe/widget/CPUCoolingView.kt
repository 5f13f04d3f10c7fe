/*
 * Shows a floating overlay for CPU cooling, in which the children of vgAnimation slide down
 * endlessly and the temperature text is updated through setTemp on the UI thread. initView starts
 * the child animations, and stopAnimation cancels and forgets all of them. onDestroy is empty, so
 * stopAnimation is the only place where the animations are cancelled.
 */
package com.cylerix.android.keepsafe.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.base.AppContextHolder
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseFloatView

class CPUCoolingView @JvmOverloads constructor(context: Context? = AppContextHolder.getInstance().getContext()) :
    BaseFloatView(context) {
    /**
     * After startChildAnimations this points at the last child's animator, which is also in
     * childAnimators.
     */
    var animator: ObjectAnimator? = null

    /**
     * Every started child animator is stored here so that stopAnimation can cancel all of them,
     * not just the last one.
     */
    private val childAnimators = mutableListOf<ObjectAnimator>()

    init {
        windowLayoutParams.flags = 1 shl 3
        windowLayoutParams.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    override fun getLayoutResourceId() = R.layout.view_float_cpu_cooling

    override fun initView() {
        super.initView()
        startChildAnimations()
    }

    fun stopAnimation() {
        childAnimators.forEach { it.cancel() }
        // Clearing the list after cancelling means a later startChildAnimations begins with an
        // empty list.
        childAnimators.clear()
        animator?.cancel()
    }

    override fun onDestroy() {

    }

    fun startChildAnimations() {
        val childCount = findViewById<LinearLayout>(R.id.vgAnimation).childCount
        // The range is inclusive, so the last index returns null and is skipped by continue.
        for (index in 0..childCount) {
            val childAt = findViewById<LinearLayout>(R.id.vgAnimation).getChildAt(index) ?: continue
            animator = ObjectAnimator.ofFloat(childAt, "translationY", 0f, 500f)
            // The cycle gets 100 ms shorter for each child: index 0 takes 1000 ms and index 2
            // takes 800 ms.
            animator?.duration = (1000 - 100L * index)
            animator?.repeatCount = ValueAnimator.INFINITE
            animator?.start()
            animator?.let { childAnimators.add(it) }
        }
    }

    fun setTemp(numText: String) = AppContextHolder.runOnUiThread {
        updateTempText(this, numText)
    }

    companion object {
        @JvmStatic
        private fun updateTempText(view: CPUCoolingView, numText: String) {
            view.findViewById<TextView>(R.id.tvCpuTemp).text = numText
        }
    }
}
