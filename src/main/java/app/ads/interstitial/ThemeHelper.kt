package app.ads.interstitial

import android.animation.ArgbEvaluator
import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.base.AppContextHolder
import com.cylerix.android.keepsecure.R

/**
 * Page colours of the task screens: the theme colour they start with, and the colour a running
 * task fades to (bg_accelerate_cleaning_end once done).
 */
object ThemeHelper {

    @JvmStatic
    fun getThemeColor(): Int = ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.gradient_blue_start)

    @JvmStatic
    fun getBackgroundColor(): Int = getThemeColor()

    /** The colour at [fraction] (0..1) of the way from the theme colour to the end colour. */
    @JvmStatic
    fun evaluateColor(evaluator: ArgbEvaluator, fraction: Float): Int {
        val end = ContextCompat.getColor(AppContextHolder.getInstance().getContext(), R.color.bg_accelerate_cleaning_end)
        return evaluator.evaluate(fraction.coerceIn(0f, 1f), getThemeColor(), end) as Int
    }

    /** Turns the layout-change animation of a view group on or off (off while a window transition runs). */
    @JvmStatic
    fun setLayoutTransition(view: View?, enabled: Boolean) {
        (view as? ViewGroup)?.layoutTransition = if (enabled) LayoutTransition() else null
    }
}
