package com.cylerix.android.keepsafe.widget

/**
 * A home header view whose content fades while the home page scrolls.
 */
interface ContentAlphaTarget {
    fun setContentAlpha(alpha: Float)
}
