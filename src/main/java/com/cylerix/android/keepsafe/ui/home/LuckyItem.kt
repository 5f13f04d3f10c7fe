/*
 * Holds one entry's display data; every field may be null, and the action receives a Context.
 */
package com.cylerix.android.keepsafe.ui.home

import android.content.Context

data class LuckyItem(
        val title: String?,
        val subtitle: String?,
        val iconRes: Int?,
        val statName: String?,
        val action: ((Context) -> Unit)?
)
