/*
 * Finishes the slide-in of the feedback panel: once the entry animation ends it logs a show event,
 * reveals the input container and moves focus into the text field.
 */
package com.cylerix.android.keepsafe.widget

import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.RelativeLayout
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.R

class GradeFeedbackShowListener(
    private val gradeView: GradeView
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        EventTracker.logEvent("RateMe_Feedback_Show")
        gradeView.findViewById<RelativeLayout>(R.id.rl_edt)?.visibility = View.VISIBLE
        // Focus is requested only after the panel is visible, so the field can take input at once.
        gradeView.findViewById<EditText>(R.id.edt_content)?.requestFocus()
    }

    override fun onAnimationStart(animation: Animation?) {}
}
