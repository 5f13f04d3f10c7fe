/*
 * Recycler adapter showing ShoppingModel items through ShoppingItemHolder, with a delete-mode flag
 * and one click listener shared by every holder it creates.
 */
package com.cylerix.android.keepsafe.adapter

import android.view.ViewGroup

import com.cylerix.android.keepsafe.adapter.holder.ShoppingItemHolder
import com.cylerix.android.keepsafe.data.model.ShoppingModel
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter

open class ShoppingGridAdapter : BaseRecyclerAdapter<ShoppingModel, ShoppingItemHolder>() {

    /**
     * Read when each holder is created and again on each bind, so a change shows once items are
     * rebound.
     */
    private var delMode = false
    private var itemClickListener: ShoppingItemHolder.OnGameItemClickListener? = null
    val isDelMode: Boolean
        get() = delMode


    fun setDelMode(delMode: Boolean) {
        this.delMode = delMode
    }

    /**
     * Only holders created after this call get the new listener, since it is handed over in
     * onCreateItemView.
     */
    fun setItemClickListener(listener: ShoppingItemHolder.OnGameItemClickListener?) {
        itemClickListener = listener
    }

    protected override fun onCreateItemView(parent: ViewGroup?, viewType: Int): ShoppingItemHolder {
        val holder = ShoppingItemHolder(parent?.context, delMode)
        holder.setOnGameItemClickListener(itemClickListener)
        return holder
    }

    protected override fun onBindView(holder: ShoppingItemHolder?, item: ShoppingModel?, position: Int) {
        holder?.setDel(delMode)
        holder?.setData(item, position)
    }
}
