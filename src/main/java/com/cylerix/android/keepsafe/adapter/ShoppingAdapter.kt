package com.cylerix.android.keepsafe.adapter

import android.view.ViewGroup
import com.cylerix.android.keepsafe.adapter.holder.ShoppingItemHolder
import com.cylerix.android.keepsafe.data.model.ShoppingModel
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter

/**
 * The shopping booster grid; in edit mode the tiles show their remove mark.
 */
class ShoppingAdapter : BaseRecyclerAdapter<ShoppingModel, ShoppingItemHolder>() {
    private var itemClickListener: ShoppingItemHolder.ItemClickListener? = null
    var isEditMode = false
        private set

    fun enableEditMode(editMode: Boolean) {
        isEditMode = editMode
    }

    fun setItemClickListener(listener: ShoppingItemHolder.ItemClickListener?) {
        itemClickListener = listener
    }

    override fun onCreateItemView(parent: ViewGroup?, viewType: Int): ShoppingItemHolder {
        val holder = ShoppingItemHolder(parent?.context, isEditMode)
        holder.setOnGameItemClickListener(itemClickListener)
        return holder
    }

    override fun onBindView(holder: ShoppingItemHolder?, item: ShoppingModel?, position: Int) {
        holder?.setDel(isEditMode)
        holder?.setData(item, position)
    }
}
