package app.ads.interstitial

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation

/**
 * The "app stopped" animation of the battery saver: the running app's icon shrinks and fades out
 * (500 ms) while the removed-app slot below stays in place for the listener to fill.
 */
object ImageAnimations {

    fun playDelete(icon: View?, removedSlot: View?, context: Context, listener: AnimationListener) {
        val set = AnimationSet(true).apply {
            addAnimation(ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f))
            addAnimation(AlphaAnimation(1f, 0f))
            duration = 500
        }
        set.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) = listener.onAnimationStart(animation)
            override fun onAnimationEnd(animation: Animation) = listener.onAnimationEnd(animation)
            override fun onAnimationRepeat(animation: Animation) {}
        })
        icon?.startAnimation(set)
    }
}
