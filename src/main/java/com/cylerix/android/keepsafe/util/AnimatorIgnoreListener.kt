/*
 * Posts an AnimatorIgnoreEvent for its Security on the default EventBus when an animation ends,
 * and ignores the start, repeat and cancel callbacks.
 */
package com.cylerix.android.keepsafe.util

import android.animation.Animator
import com.cylerix.android.keepsafe.data.AnimatorIgnoreEvent
import com.cylerix.android.keepsafe.data.Security
import org.greenrobot.eventbus.EventBus

/**
 * 忽略监听
 */
class AnimatorIgnoreListener(private val security: Security) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
        // Android also calls onAnimationEnd after a cancel, so a cancelled animation posts this
        // event too.
        EventBus.getDefault().post(AnimatorIgnoreEvent(security))
    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationStart(animation: Animator?) {

    }

}
