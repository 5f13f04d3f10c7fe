/*
 * Binds a section-title string into a row. The row is stretched to the screen width when that
 * width is known, and the feedback title gets a distinct background.
 */
package com.cylerix.android.keepclean.adapter.holder

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.R
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder
import com.cylerix.android.keepsecure.R as SecureR
import app.pager.adapter.ScreenInfo
import app.toolkit.display.DimenUtil

class GameTitleViewHolder(context: Context?) : BaseHolder<String>(context) {
    /**
     * The value is captured lazily, from whatever background the row has at its first comparison,
     * so it records the original background before either branch changes it. A recycled holder
     * restores it for non-feedback titles.
     */
    private val defaultBackground by lazy { findViewById<RelativeLayout>(R.id.rl_flow_type_item)?.background }
    override fun bind(data: String?) {
        if (data != null) {
            findViewById<TextView>(R.id.tv_name)?.text = data

            // A width of zero or less leaves the inflated layout params as they are.
            if (ScreenInfo.width > 0) {
                findViewById<RelativeLayout>(R.id.rl_flow_type_item)?.run {
                    layoutParams = RelativeLayout.LayoutParams(ScreenInfo.width, DimenUtil.dp2px(40F))
                }
            }

            if (data == context.getString(SecureR.string.GameAcceleration_Feedback)) {
                findViewById<RelativeLayout>(R.id.rl_flow_type_item)?.run {
                    if (background === defaultBackground) setBackgroundResource(SecureR.drawable.selector_menu_bom)
                }
            } else {
                findViewById<RelativeLayout>(R.id.rl_flow_type_item)?.background = defaultBackground
            }
        }
    }

    override fun getLayoutId() = SecureR.layout.item_game_title
}
