/*
 * Callbacks that flyToTarget forwards when its fly animation starts and ends.
 */
package com.cylerix.android.keepsafe.util

import android.view.animation.Animation

/**
 * 飞向目标点的动画监听
 */
interface AddTaskAnimationListener {
    fun onAnimationStart(animation: Animation)

    fun onAnimationEnd(animation: Animation)
}
