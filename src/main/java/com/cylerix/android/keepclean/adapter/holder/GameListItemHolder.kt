/*
 * Binds one installed app into a game-list row: its icon, its name, and a checkbox showing whether
 * the game store already holds its package. bind does nothing, so callers use bindData and pass
 * the row position and a listener.
 */
package com.cylerix.android.keepclean.adapter.holder

import android.content.Context
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.R
import com.cylerix.android.keepsafe.data.local.helper.GameDaoHelper
import com.cylerix.android.keepsecure.R as SecureR
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder
import com.pelrivik.android.base.model.AppInfo
import app.game.adapter.AppItemListener

class GameListItemHolder(context: Context?) : BaseHolder<AppInfo>(context) {
    var listener: AppItemListener? = null

    override fun getLayoutId() = SecureR.layout.view_game_list_item

    override fun bind(data: AppInfo?) {
    }

    fun bindData(data: AppInfo?, position: Int, listener: AppItemListener) {
        findViewById<ImageView>(R.id.gameIcon)?.run {
            val drawable = data?.applicationInfo?.loadIcon(context.packageManager)
            setImageDrawable(drawable)
        }
        findViewById<TextView>(R.id.gameName)?.run {
            text = data?.name
        }
        // The lookup runs once per bind. The click handler below keeps this captured value, so it
        // does not see a change to the store until the row is bound again.
        val hasGame = GameDaoHelper().hasGame(data?.packageName)
        findViewById<CheckBox>(R.id.cb_app)?.run {
            isChecked = hasGame
        }

        findViewById<RelativeLayout>(R.id.rl_game_list_item)?.run {
            // Tapping the row calls onItemSelected when the package was found at bind time and
            // onItemDeselected otherwise, with the same position and data in both cases.
            setOnClickListener {
                if (hasGame) {
                    listener.onItemSelected(position, data)
                } else {
                    listener.onItemDeselected(position, data)
                }
            }
        }
    }
}
