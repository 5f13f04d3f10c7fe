package com.cylerix.android.keepsafe.provider

import com.cylerix.android.keepsecure.R

/**
 * The wide (2x1) "Phone boost" widget: a tap opens the app in boost mode (intent_param_mode 2).
 */
class AccelerateProviderLong : TrashCleanProvider() {
    override val layout: Int get() = R.layout.provider_accelerate_long
    override val rootId: Int get() = R.id.ll_widget_accelerate_long
    override val mode: Int get() = 2
}
