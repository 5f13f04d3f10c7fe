/*
 * Scales a view between zero and its full size as it enters or leaves the scene in a Visibility
 * transition. captureStartValues records the view's current scale. onAppear and onDisappear read
 * the stored X scale to pick a starting point. createScaleAnimation then builds paired X and Y
 * animators and adds a transition listener that resets the view's scale when the transition ends
 * or is cancelled.
 */
package com.cylerix.android.keepsafe.util.transition

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.transition.Transition
import android.transition.TransitionValues
import android.transition.Visibility
import android.view.View
import android.view.ViewGroup

/**
 * 缩放动画
 */
class Scale: Visibility() {

    private val scaleXProperty = "android:scale:transitionScaleX"
    private val scaleYProperty = "android:scale:transitionScaleY"

    private fun getStoredScale(
        transitionValues: TransitionValues?,
        defaultScale: Float
    ): Float {
        // Only the X key is read, so both axes start from the recorded X scale even though a Y
        // scale is stored too.
        return (transitionValues?.values?.get(scaleXProperty) as Float?) ?: defaultScale
    }

    override fun captureStartValues(transitionValues: TransitionValues?) {
        super.captureStartValues(transitionValues)
        transitionValues?.values?.put(scaleXProperty, transitionValues.view.scaleX)
        transitionValues?.values?.put(scaleYProperty, transitionValues.view.scaleY)
    }

    override fun onAppear(
        sceneRoot: ViewGroup?,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        val startScaleX = getStoredScale(startValues, 0f)
        // A view captured at scale 1.0 appears from 0; a view caught mid-shrink at 0.4 grows from
        // 0.4 to 1 instead of jumping back to 0.
        val startScale = if (startScaleX != 1.0f) {
            startScaleX
        } else 0f
        return view?.let { createScaleAnimation(it, startScale, 1f) }
    }

    override fun onDisappear(
        sceneRoot: ViewGroup?,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        val startScaleX: Float = getStoredScale(startValues, 1f)
        // A view already at 0 restarts from 1, while a view at 0.6 shrinks from 0.6 to 0.
        val startScale = if (startScaleX != 0f) {
            startScaleX
        } else 1f
        return view?.let { createScaleAnimation(it, startScale, 0f) }
    }

    private fun createScaleAnimation(view: View, start: Float, end: Float): Animator? {
        // Equal start and end values would animate nothing, so null tells the transition to skip
        // this view.
        if (start == end) {
            return null
        }
        // The scale is set first because each ObjectAnimator gets only an end value and starts
        // from the view's current property.
        view.scaleX = start
        view.scaleY = start
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(
                view,
                View.SCALE_X,
                end
            ),
            ObjectAnimator.ofFloat(
                view,
                View.SCALE_Y,
                end
            )
        )
        // Scale the view is restored to once the transition is over
        val finalScale = maxOf(start, end)
        // Each call adds one listener to the whole transition, and the listener removes itself on
        // end or cancel so it does not pile up.
        addListener(object : Transition.TransitionListener {
            override fun onTransitionStart(transition: Transition?) {}
            override fun onTransitionEnd(transition: Transition) {
                // This restores maxOf(start, end). After disappearing from 1 to 0 the view is
                // reset to 1, so it is not left invisible at scale 0 if it is shown again.
                view.scaleX = finalScale
                view.scaleY = finalScale
                transition.removeListener(this)
            }

            override fun onTransitionCancel(transition: Transition?) {
                view.scaleX = finalScale
                view.scaleY = finalScale
                transition?.removeListener(this)
            }

            override fun onTransitionPause(transition: Transition?) {}
            override fun onTransitionResume(transition: Transition?) {}
        })
        return set
    }
}
