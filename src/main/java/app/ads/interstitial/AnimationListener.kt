/*
 * Declares callbacks for the start and the end of an Android view animation.
 */
package app.ads.interstitial

import android.view.animation.Animation

interface AnimationListener {
    fun onAnimationEnd(animation: Animation)

    fun onAnimationStart(animation: Animation)
}
