package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.widget.TextView
import app.toolkit.display.DimenUtil

/** Section heading of the permission management list ("Required", "Feature" permissions). */
class PermissionTitleView(context: Context, title: String) : TextView(context) {
    init {
        text = title
        val padding = DimenUtil.dp2px(16f)
        setPadding(padding, padding, padding, padding / 2)
    }
}
