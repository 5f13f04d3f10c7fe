/*
 * Moves its own window by changing the x and y of the window layout params as the finger moves,
 * using raw screen coordinates measured from where the touch began. Interception passes every
 * event through onTouchEvent, so drags that start on child views work too.
 */
package com.cylerix.android.keepsafe.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.WindowManager
import com.pelrivik.android.base.BaseFloatView

/**
 * A float view the user can drag around the screen; a touch that does not move is a click.
 */
abstract class BaseFloatBallView(context: Context?) : BaseFloatView(context) {

    val windowLayoutParams: WindowManager.LayoutParams
        get() = windowParams

    private val touchSlop = ViewConfiguration.get(getContext()).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var startX = 0
    private var startY = 0
    private var dragging = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Once a move passes the touch slop, returning true takes the rest of the gesture from the
        // children.
        onTouchEvent(ev)
        return dragging
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                startX = windowParams.x
                startY = windowParams.y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                // Once the slop is passed, dragging stays set, so small later moves still follow
                // the finger; e.g. slop 24, down at rawX 100, move to 130 gives dx 30 and x =
                // startX + 30.
                if (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    dragging = true
                    windowParams.x = startX + dx.toInt()
                    windowParams.y = startY + dy.toInt()
                    // Only a view currently added to the window manager can have its layout
                    // updated.
                    if (isShowing) {
                        windowManager.updateViewLayout(this, windowParams)
                    }
                }
            }
            MotionEvent.ACTION_UP -> if (!dragging) {
                performClick()
            }
        }
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
