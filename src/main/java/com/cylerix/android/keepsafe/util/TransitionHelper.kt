/*
 * Collects static helpers for activity scene transitions and theme-tinted colors. A theme color
 * resource id kept in the companion is set by setThemeColor. getColor and getGradientColor read
 * it, and the gradient picks a blend of fixed colors by matching that id. The start methods all
 * funnel into startActivity, which builds shared-element options through makeOptions.
 */
package com.cylerix.android.keepsafe.util

import android.animation.ArgbEvaluator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.transition.Transition
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.BaseApp

class TransitionHelper {
    companion object {
        /**
         * Holds a color resource id, not a resolved color. It stays R.color.c3 until setThemeColor
         * replaces it and is shared by every caller.
         */
        private var themeColor = R.color.c3
        private val redColor = Color.parseColor("#f96758")
        private val orangeColor = Color.parseColor("#fba60e")
        private val greenColor = Color.parseColor("#08d888")
        private val blueColor = Color.parseColor("#4671f4")

        /**
         * Marks each ancestor ViewGroup as a transition group, leaving the view itself alone. It
         * climbs one parent per call until a parent is not a ViewGroup.
         */
        fun setTransitionGroupRecursive(view: View?, transitionGroup: Boolean) {
            if (view == null) {
                return
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val viewGroup = view?.parent as? ViewGroup
                if (viewGroup != null) {
                    viewGroup?.isTransitionGroup = transitionGroup
                    setTransitionGroupRecursive(viewGroup, transitionGroup)
                }
            }
        }

        fun setThemeColor(color: Int) {
            themeColor = color
        }

        fun getThemeColor() = themeColor

        /**
         * Only the two gradient theme ids blend by progress; any other theme, including the
         * default, returns resolved c3.
         */
        fun getGradientColor(argbEvaluator: ArgbEvaluator, currentProgress: Float): Int {
            return when (getThemeColor()) {
                R.color.gradient_yellow_start -> {
                    interpolateTwoStop(argbEvaluator, currentProgress)
                }
                R.color.home_gradient_red_end -> {
                    interpolateThreeStop(argbEvaluator, currentProgress)
                }
                else -> {
                    ContextCompat.getColor(BaseApp.getInstance().getContext(), R.color.c3)
                }
            }
        }

        // Blends orange -> green -> blue, each half of the progress covering one segment
        private fun interpolateTwoStop(
            argbEvaluator: ArgbEvaluator,
            progress: Float
        ): Int {
            // For example progress 0.75 selects green to blue with offset 0.5, giving fraction
            // (0.75 - 0.5) / 0.5 = 0.5, halfway between them.
            var t = Triple(orangeColor, greenColor, 0.0f)
            if (progress >= 0.5) {
                t = Triple(greenColor, blueColor, 0.5f)
            }
            val fraction = (progress - t.third) / 0.5f
            return argbEvaluator.evaluate(fraction, t.first, t.second) as Int
        }

        // Blends red -> orange -> green -> blue, each third of the progress covering one segment
        private fun interpolateThreeStop(
            argbEvaluator: ArgbEvaluator,
            progress: Float
        ): Int {
            // Segments start at 0, 0.33 and 0.66; progress 0.5 lands in orange to green with
            // fraction (0.5 - 0.33) / 0.33, about 0.52.
            var t = when {
                progress < 0.33 -> Triple(redColor, orangeColor, 0.0f)
                progress < 0.66 -> Triple(orangeColor, greenColor, 0.33f)
                else -> Triple(greenColor, blueColor, 0.66f)
            }
            val fraction = (progress - t.third) / 0.33f
            return argbEvaluator.evaluate(fraction, t.first, t.second) as Int
        }

        fun getColor(): Int {
            var baseApp = BaseApp.getInstance()
            return ContextCompat.getColor(baseApp.getContext(), getThemeColor())
        }

        /**
         * Returns null when activity is null; otherwise the bundle carries the view-to-name pairs
         * for shared elements.
         */
        fun makeOptions(activity: Activity?, vararg pairs: Pair<View, String>):
                Bundle? {
            return activity?.let {
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                    it, *pairs).toBundle()
            }
        }

        fun startActivityWithTransition(
            cls: Class<*>,
            activity: Activity?,
            vararg pairs: Pair<View, String>
        ) {
            startActivity(Intent(activity, cls), activity, *pairs)
        }

        fun startActivityWithPermission(cls: Class<*>, activity: Activity?, permissionOK: Boolean) {
            val intent = Intent(activity, cls)
            intent.putExtra("permissionOK", permissionOK)
            startActivity(intent, activity)
        }

        /**
         * Does nothing when activity is null. Any exception while launching is printed and
         * swallowed, so callers get no failure signal.
         */
        fun startActivity(
            intent: Intent,
            activity: Activity?,
            vararg pairs: Pair<View, String>
        ) {
            try {
                activity?.startActivity(intent, makeOptions(activity, *pairs))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * Uses one transition for both leaving and returning to the activity.
         */
        fun setActivityTransition(activity: Activity?, transition: Transition) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return
            }

            val window = activity?.window ?: return
            window.exitTransition = transition
            window.reenterTransition = transition
        }
    }
}
