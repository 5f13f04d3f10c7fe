/*
 * Extension helpers that pause, resume and cancel Animator, AnimatorSet and Lottie animations,
 * each wrapping its work in a try that drops any Throwable. bindLifecycle maps ON_PAUSE, ON_RESUME
 * and ON_STOP to pauseSet, resumeSet and cancelSet. Pausing happens only while running or started,
 * and resuming only while paused.
 */
package com.cylerix.android.keepsafe.util

import android.animation.Animator
import android.animation.AnimatorSet
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.airbnb.lottie.LottieAnimationView

// 跟随生命周期暂停、恢复和取消动画
fun AnimatorSet.bindLifecycle(lifecycle: Lifecycle) {
    // This code never removes the observer, so it keeps following the lifecycle for as long as the
    // lifecycle holds it.
    lifecycle.addObserver(
        object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onLifePause() {
                pauseSet()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onLifeResume() {
                resumeSet()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onLifeStop() {
                cancelSet()
            }
        }
    )
}

fun Animator.resumeAnimator() {
    if (isPaused) {
        try {
            resume()
        } catch (e: Throwable) { }
    }
}

fun AnimatorSet.resumeSet() {
    if (isPaused) {
        try {
            resume()
        } catch (e: Throwable) { }
    }
}

fun Animator.cancelAnimator() {
    try {
        // Removing the listeners first means the cancel below delivers onAnimationCancel and
        // onAnimationEnd to no listener.
        removeAllListeners()
        cancel()
    } catch (e: Throwable) { }
}

fun AnimatorSet.cancelSet() {
    try {
        removeAllListeners()
        cancel()
    } catch (e: Throwable) { }
}

fun Animator.pauseAnimator() {
    try {
        // isStarted is also true during a start delay, when isRunning is still false, so a delayed
        // animator is paused too.
        if (isRunning || isStarted) {
            pause()
        }
    } catch (e: Throwable) { }
}

fun AnimatorSet.pauseSet() {
    try {
        if (isRunning || isStarted) {
            pause()
        }
    } catch (e: Throwable) { }
}

fun LottieAnimationView.cancelLottie() {
    try {
        removeAllAnimatorListeners()
        removeAllUpdateListeners()
        // Listeners are removed even when nothing is animating, and cancelAnimation runs only
        // while animating.
        if (isAnimating) {
            cancelAnimation()
        }
    } catch (e: Throwable) { }
}

/**
 * Unlike cancelAnimator, the listeners are always removed here, but cancel runs only for a running
 * or started animator.
 */
fun Animator.cancelIfRunning() {
    try {
        removeAllListeners()
        if (isRunning || isStarted) {
            cancel()
        }
    } catch (e: Throwable) {}
}
