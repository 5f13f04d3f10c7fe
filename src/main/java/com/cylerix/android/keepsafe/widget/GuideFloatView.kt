/*
 * Shows a small draggable floating button at the right edge that opens or closes one of three
 * guide windows held by FloatWindow. The mode given at construction picks which window the tap
 * toggles. initLayoutParams sets up the window size and position, builds the tap action and
 * installs a touch listener that moves the window vertically with the finger. A touch whose total
 * vertical travel stays under 3 pixels counts as a tap and runs clickListener.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.R as KeepsafeR
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseFloatView
import kotlin.math.abs

class GuideFloatView(
    context: Context?,
    mode: Int
) : BaseFloatView(context) {
    var downRawY: Float = 0f
    var moveRawY: Float = 0f
    var downLpY: Int = 0
    var moveDistance: Long = 0L
    var clickListener: View.OnClickListener? = null
    /**
     * 0 toggles the permission view, 1 the back-navigation popup and 2 the other auto-start
     * permission view; other values make a tap only log the event.
     */
    var mode = 0    //0表示显示权限界面 1表示显示后退界面 2表示显示其他自启动权限界面
    init {
        this.mode = mode
        initLayoutParams()
    }

    override fun getLayoutResourceId(): Int = R.layout.view_guide_float

    fun initLayoutParams() {
        // Not focusable, so touches outside the button and key input still reach the windows
        // underneath.
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        windowLayoutParams.gravity = Gravity.END
        windowLayoutParams.height = context.resources.getDimensionPixelOffset(R.dimen.height_guide_permission_float)
        windowLayoutParams.width = context.resources.getDimensionPixelOffset(R.dimen.width_guide_permission_float)
        // Starts 200 px above the vertical centre; with gravity END the button sits at the right
        // edge.
        windowLayoutParams.y = -200
        clickListener = View.OnClickListener {
            EventTracker.logEvent(FloatWindow.instance.status, context)
            if (mode == 0){
                if (FloatWindow.instance.isPermissionViewShowing()) {
                    FloatWindow.instance.dismissPermissionView(context, true)
                } else {
                    FloatWindow.instance.showPermissionView(context, false)
                }
            }else if (mode == 1){
                if (FloatWindow.instance.isPermissionBackPopShowing()) {
                    FloatWindow.instance.dismissPermissionBackPop(context, true)
                } else {
                    FloatWindow.instance.showPermissionBackPop(context)
                }
            }else if (mode == 2){
                if (FloatWindow.instance.isOtherAutoStartPermissionShowing()) {
                    FloatWindow.instance.dismissOtherAutoStart(context, true)
                } else {
                    FloatWindow.instance.showOtherAutoStartPermission(context)
                }
            }
        }
        // 拖动时跟随手指移动，移动距离很小时视为点击
        findViewById<RelativeLayout>(KeepsafeR.id.layout_main).setOnTouchListener { v: View?, event: MotionEvent ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downRawY = event.rawY
                    moveRawY = event.rawY
                    moveDistance = 0
                    downLpY = windowLayoutParams.y
                }
                MotionEvent.ACTION_UP -> {
                    if (moveDistance < 3) {
                        clickListener?.onClick(null)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // Moves by the finger's total offset from the down point: with rawY 500 at
                    // down and y -200, a move to 540 gives y -160.
                    windowLayoutParams.y = downLpY + (event.rawY - downRawY).toInt()
                    windowManager?.updateViewLayout(this, windowLayoutParams)
                    // Travel adds up absolute steps, so shaking up and down also counts; for
                    // example 2 px down and 2 px back gives 4 and is no longer a tap.
                    moveDistance += abs(event.rawY - moveRawY).toInt()
                    moveRawY = event.rawY
                }
            }
            // Returning true consumes every touch event, so the button gets no ordinary click;
            // taps go only through clickListener.
            true
        }
    }

    override fun initData() {
    }

    companion object
}
