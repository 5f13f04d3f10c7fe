package com.cylerix.android.keepsafe.data

/**
 * Restore progress of a VIP order on the bus: 0 when the check starts, 1 when it has answered.
 */
class VipOrderEvent(val state: Int)
