package com.cylerix.android.keepsafe.util

import com.pelrivik.android.base.common.UserHelper

/**
 * VIP state for the gated features; it answers from the stored user (UserHelper).
 */
object VipManager {

    fun isVip(): Boolean = UserHelper.isVip()

    /** The VIP features are sold in every configuration (see NeedVipUtils.isVipConfigGated). */
    fun isPurchaseRequired(): Boolean = true

    /** The VIP offer (badge, purchase page) is switched on. */
    fun isVipFunctionOpen(): Boolean = true
}
