/*
 * Finishes the slide-in of the store prompt: when the entry animation ends it logs a show event
 * and makes the prompt visible, which GradeView had set INVISIBLE before animating.
 */
package com.cylerix.android.keepsafe.widget

import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.R

class GradeGostoreShowListener(
    private val gradeView: GradeView
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        EventTracker.logEvent("RateMe_Gostore_Show")
        gradeView.findViewById<RelativeLayout>(R.id.rl_gp)?.visibility = View.VISIBLE
    }

    override fun onAnimationStart(animation: Animation?) {}
}
