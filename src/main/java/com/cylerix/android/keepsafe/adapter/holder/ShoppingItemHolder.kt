package com.cylerix.android.keepsafe.adapter.holder

import android.content.Context
import com.cylerix.android.keepsafe.data.model.ShoppingModel
import com.cylerix.android.keepsecure.R

/**
 * One tile of the shopping booster grid. A tap goes to onItemClick, a long tap to onItemChecked.
 */
class ShoppingItemHolder(context: Context?, isDel: Boolean) : AppTileHolder<ShoppingModel>(context, isDel) {

    private var listener: OnGameItemClickListener? = null

    override val addLabel = R.string.Onlineshopping_title_add

    fun setOnGameItemClickListener(listener: OnGameItemClickListener?) {
        this.listener = listener
    }

    fun setData(data: ShoppingModel?, position: Int) {
        showTile(data)
    }

    override fun showTile(data: ShoppingModel?) {
        showTile(data, data?.name, data?.icon, { listener?.onItemClick(it) }, { listener?.onItemChecked(it) })
    }

    interface OnGameItemClickListener {
        fun onItemClick(item: ShoppingModel)
        fun onItemChecked(data: ShoppingModel)
    }

    /** The name the shopping screen implements; ShoppingGridAdapter takes it as an OnGameItemClickListener. */
    interface ItemClickListener : OnGameItemClickListener
}
