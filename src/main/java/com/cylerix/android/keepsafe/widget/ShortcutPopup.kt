package com.cylerix.android.keepsafe.widget

import android.app.Activity
import shared.apps.android.safe.widget.MorePopupWindow

/**
 * The shopping booster's menu under the title bar: the game booster's menu, the chosen entry's
 * text going to onPopupItemClick.
 */
class ShortcutPopup(activity: Activity, listener: ShortcutListener) :
    MorePopupWindow(activity, MorePopupWindow.OnMenuClickListener { listener.onPopupItemClick(it) }) {

    interface ShortcutListener {
        fun showShortcutPopup()
        fun onPopupItemClick(bean: String)
        fun onHookEmpty()
    }
}
