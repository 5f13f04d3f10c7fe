package com.cylerix.android.keepsafe.adapter.holder

import android.content.Context
import android.graphics.BitmapFactory
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cylerix.android.keepsafe.adapter.GameListItemListener
import com.cylerix.android.keepsafe.data.model.ShoppingModel
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.coustom.view.adapter.BaseHolder

/**
 * One row of the shopping app picker: icon, name and a check for apps on the booster grid. A tap
 * on an unchecked row adds the app, on a checked row removes it.
 */
class ShoppingListItemHolder(context: Context?) : BaseHolder<ShoppingModel>(context) {

    override fun getLayoutId() = R.layout.view_game_list_item

    override fun bind(data: ShoppingModel?) {
    }

    fun bindItem(data: ShoppingModel?, position: Int, listener: GameListItemListener) {
        val bytes = data?.icon
        findViewById<ImageView>(R.id.gameIcon)?.setImageBitmap(bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) })
        findViewById<TextView>(R.id.gameName)?.text = data?.name
        findViewById<CheckBox>(R.id.cb_app)?.isChecked = data?.on == true
        findViewById<RelativeLayout>(R.id.rl_game_list_item)?.setOnClickListener {
            if (data?.on == true) {
                listener.onShoppingItemDelete(position, data)
            } else {
                listener.onShoppingItemClick(position, data)
            }
        }
    }
}
