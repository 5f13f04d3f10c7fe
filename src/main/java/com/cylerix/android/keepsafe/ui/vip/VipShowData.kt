/*
 * Pairs a drawable resource id with a string resource id.
 */
package com.cylerix.android.keepsafe.ui.vip

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class VipShowData(@DrawableRes val icon: Int, @StringRes val name: Int)
