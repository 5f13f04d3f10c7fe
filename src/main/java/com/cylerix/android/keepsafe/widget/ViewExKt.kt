@file:JvmName("ViewExKt")

package com.cylerix.android.keepsafe.widget

import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 *
 * Convert DP to PX
 *
 * @param dp: how many dp want to convert to px
 *
 * @return the pixel of input dp
 */
fun View.dp2px(dp: Float): Int {
    // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which
    // gives 5 px.
    return (dp * context.resources.displayMetrics.density + 0.5).toInt()
}

@ColorInt
fun View.getColor(@ColorRes id: Int): Int{
    return ContextCompat.getColor(context, id)
}
