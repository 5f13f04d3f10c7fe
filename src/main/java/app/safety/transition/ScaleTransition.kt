/*
 * Scales views up when they appear and down to 0 when they disappear, as a Visibility transition.
 * captureStartValues records the view's current scale. onAppear and onDisappear read the recorded
 * scaleX, pick start and end values, and pass them to animateScale. animateScale sets the start
 * scale, builds a combined X/Y animator and attaches a listener that fixes the final scale.
 */
package app.safety.transition

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.transition.Transition
import android.transition.TransitionValues
import android.transition.Visibility
import android.view.View
import android.view.ViewGroup

class ScaleTransition: Visibility() {

    /**
     * Only start values are stored under these keys, and only scaleX is read back.
     */
    val scaleXKey = "android:scale:transitionScaleX"
    val scaleYKey = "android:scale:transitionScaleY"


    override fun captureStartValues(transitionValues: TransitionValues?) {
        super.captureStartValues(transitionValues)
        transitionValues?.apply {
            values[scaleXKey] = view.scaleX
            values[scaleYKey] = view.scaleY
        }
    }

    override fun onAppear(
        sceneRoot: ViewGroup?,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        var startScale = readScaleX(startValues, 0f)
        val endScale = 1f
        // A captured scale already at 1 would leave nothing to animate, so the appearance restarts
        // from 0; a captured 0.3 animates 0.3 to 1.
        if (startScale == endScale) {
            startScale = 0f
        }
        return animateScale(view ?: return null, startScale, endScale)
    }

    override fun onDisappear(
        sceneRoot: ViewGroup?,
        view: View?,
        startValues: TransitionValues?,
        endValues: TransitionValues?
    ): Animator? {
        var startScale = readScaleX(startValues, 1f)
        val endScale = 0f
        // Likewise a captured 0 is replaced by 1, so the view shrinks from 1 to 0.
        if (startScale == endScale) {
            startScale = 1f
        }
        return animateScale(view ?: return null, startScale, endScale)
    }

    fun readScaleX(values: TransitionValues?, default: Float): Float {
        return values?.values?.get(scaleXKey) as Float? ?: default.toFloat()
    }

    fun animateScale(view: View, startScale: Float, endScale: Float): Animator? {
        // onAppear and onDisappear never pass equal values, since both replace a start that equals
        // the end.
        if (startScale == endScale) {
            return null
        }

        // scaleY also takes the scaleX-derived value; the single-value ofFloat calls below animate
        // from these just-set values.
        view.scaleX = startScale
        view.scaleY = startScale
        val animator = AnimatorSet().apply {
            val scaleYAnima = ObjectAnimator.ofFloat(view, View.SCALE_Y, endScale)
            playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, endScale), scaleYAnima)
        }
        // After the transition ends or is cancelled, the view is reset to max(start, end). A
        // start of 0 restores 1, and an appearance from 0.3 restores 1. The listener sits on the
        // transition, not on the animator.
        addListener(ScaleListener(view, maxOf(startScale, endScale)))
        return animator
    }

    class ScaleListener(val view: View, val scale: Float): Transition.TransitionListener {
        override fun onTransitionEnd(transition: Transition) {
            view.scaleX = scale
            view.scaleY = scale
            // Removing itself on end or cancel stops a reused transition from resetting this view
            // again on later runs.
            transition.removeListener(this)
        }

        override fun onTransitionResume(transition: Transition?) {
        }

        override fun onTransitionPause(transition: Transition?) {
        }

        override fun onTransitionCancel(transition: Transition?) {
            view.scaleX = scale
            view.scaleY = scale
            transition?.removeListener(this)
        }

        override fun onTransitionStart(transition: Transition?) {
        }
    }
}
