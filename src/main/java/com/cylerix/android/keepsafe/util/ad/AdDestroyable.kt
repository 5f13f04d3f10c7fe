package com.cylerix.android.keepsafe.util.ad

/**
 * An ad holder that releases its ad on destroy; bindLifecycle ties that to a lifecycle.
 */
interface AdDestroyable {
    fun destroy()
}
