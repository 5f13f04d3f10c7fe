package com.cylerix.android.keepsafe.adapter.holder

import android.content.Context
import com.cylerix.android.keepsafe.data.model.ShoppingModel

/**
 * One tile of the shopping booster grid. A tap goes to onItemClick, a long tap to onItemChecked.
 */
class ShoppingItemHolder(context: Context?, isDel: Boolean) : AppTileHolder<ShoppingModel>(context, isDel) {

    private var listener: ItemClickListener? = null

    fun setOnGameItemClickListener(listener: ItemClickListener?) {
        this.listener = listener
    }

    fun setData(data: ShoppingModel?, position: Int) {
        showTile(data)
    }

    override fun showTile(data: ShoppingModel?) {
        showTile(data, data?.name, data?.icon, { listener?.onItemClick(it) }, { listener?.onItemChecked(it) })
    }

    interface ItemClickListener {
        fun onItemClick(item: ShoppingModel)
        fun onItemChecked(data: ShoppingModel)
    }

    interface OnGameItemClickListener : ItemClickListener
}
