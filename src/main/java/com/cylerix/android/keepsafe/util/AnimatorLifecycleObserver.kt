/*
 * Ties one Animator to a Lifecycle through the AnimationUtil helpers: it pauses on ON_PAUSE,
 * resumes only if paused on ON_RESUME, and removes listeners and cancels on ON_STOP.
 */
package com.cylerix.android.keepsafe.util

import android.animation.Animator
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class AnimatorLifecycleObserver(
    private val animator: Animator
) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onLifePause() {
        animator.pauseAnimator()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onLifeResume() {
        animator.resumeAnimator()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onLifeStop() {
        animator.cancelAnimator()
    }
}
