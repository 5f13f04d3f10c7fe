/*
 * Draws the floating ball: a non-focusable, wrap-content window at the top-start corner whose
 * image and text show the percent from FileSizeCalculator. show() calls refreshBall, which renders
 * the ball bitmap and wires the click. A tap opens a FloatingBallDialogView and records it in
 * FloatWindow, so more taps open no second dialog until that dialog's dismiss clears the
 * reference.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.cylerix.android.keepsecure.R

import app.base.AppContextHolder
import app.analytics.EventTracker
import app.ads.interstitial.FileSizeCalculator
import shared.feature.main.module.widget.FloatBallRenderer

/**
 * Built without arguments, the view uses the application context from AppContextHolder.
 */
class FloatingBallView @JvmOverloads constructor(context: Context? = AppContextHolder.getInstance().context)
    : BaseFloatBallView(context) {

    init {
        initLayoutParams()
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.layout_floating_ball
    }

    fun setShow(show: Boolean) {}

    private fun onBallClick(view: View) {
        // 悬浮球
        EventTracker.onEvent("HomeBall_Show")
        EventTracker.onEvent("HomeBall_FuctionDialog_Show")

        // The check allows one dialog at a time, but both events are still logged on every tap.
        if (FloatWindow.floatingBallDialogView == null) {
            FloatWindow.floatingBallDialogView = FloatingBallDialogView(context)
            FloatWindow.floatingBallDialogView?.show()
        }
    }

    override fun onBackPressed() {}

    override fun dismiss() {
        super.dismiss()
    }

    override fun show() {
        super.show()
        refreshBall()
    }

    /**
     * Hides only the inner layout; the window itself stays attached.
     */
    fun hideLayout() {
        findViewById<LinearLayout>(R.id.layout_floatBall).visibility = View.GONE
    }

    fun initLayoutParams() {
        val mLayoutParams: WindowManager.LayoutParams = windowLayoutParams
        // FLAG_NOT_FOCUSABLE keeps key input going to the windows underneath the ball.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        mLayoutParams.gravity = Gravity.START or Gravity.TOP
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
    }

    fun showLayout() {
        findViewById<LinearLayout>(R.id.layout_floatBall).visibility = View.VISIBLE
    }

    fun refreshBall() {
        val percent = FileSizeCalculator.getInstance().getPercent(false)
        val floatingBall = FloatBallRenderer(AppContextHolder.getInstance().context, 2f, 40f, false)
        floatingBall.setPercent(percent)
        val bitmap = floatingBall.createBitmap()
        // If rendering yields no bitmap, the text, the image and the click listener are all left
        // as they were, so a ball that has never rendered is not clickable.
        if (bitmap != null) {
            findViewById<TextView>(R.id.tvProgress).text = FileSizeCalculator.getInstance().getDisplayPercent(false).toString()
            findViewById<ImageView>(R.id.iv_percentage).setImageBitmap(bitmap)

            setOnClickListener {
                onBallClick(it)
            }
        }
    }
}
