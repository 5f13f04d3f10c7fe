/*
 * Turns a colour resource id into an ARGB int through ContextCompat, using the view's own context.
 */
package app.util

import android.view.View
import androidx.core.content.ContextCompat

/**
 * Resource look-ups for views.
 */
object ResourceUtils {
    @JvmStatic
    fun getColor(view: View, colorRes: Int): Int = ContextCompat.getColor(view.context, colorRes)
}
