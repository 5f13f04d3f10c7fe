package shared.apps.android.safe.widget

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.cylerix.android.keepsecure.R

/**
 * The game booster's "more" menu under the title bar: create a shortcut, or send feedback. The
 * chosen entry's text goes to the listener and the menu closes.
 */
open class MorePopupWindow(private val activity: Activity, private val listener: OnMenuClickListener) :
    PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

    init {
        val menu = LayoutInflater.from(activity).inflate(R.layout.popup_game_more, null) as LinearLayout
        for (id in intArrayOf(R.id.tv_more_shortcut, R.id.tv_more_feedback)) {
            val item = menu.findViewById<TextView>(id)
            item.setOnClickListener {
                dismiss()
                listener.onMenuClick(item.text.toString())
            }
        }
        contentView = menu
        isOutsideTouchable = true
        isFocusable = true
    }

    fun show() {
        showAtLocation(activity.window.decorView, Gravity.TOP or Gravity.END, 0, 0)
    }

    fun interface OnMenuClickListener {
        fun onMenuClick(bean: String)
    }
}
