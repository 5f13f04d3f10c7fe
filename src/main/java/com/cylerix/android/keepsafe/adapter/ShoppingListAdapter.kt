/*
 * Recycler adapter that shows ShoppingModel rows in ShoppingListItemHolder and passes each row the
 * listener given at construction.
 */
package com.cylerix.android.keepsafe.adapter

import android.view.ViewGroup

import com.cylerix.android.keepsafe.adapter.holder.ShoppingListItemHolder
import com.cylerix.android.keepsafe.data.model.ShoppingModel
import com.pelrivik.android.base.coustom.view.adapter.base.BaseRecyclerAdapter

class ShoppingListAdapter(listener: GameListItemListener) : BaseRecyclerAdapter<ShoppingModel, ShoppingListItemHolder>() {

    private var listener: GameListItemListener

    init {
        this.listener = listener
    }

    protected override fun onCreateItemView(parent: ViewGroup?, viewType: Int): ShoppingListItemHolder {
        return ShoppingListItemHolder(parent?.context)
    }

    protected override fun onBindView(holder: ShoppingListItemHolder?, item: ShoppingModel?, position: Int) {
        // The listener goes in at bind time rather than creation, so each row is handed the
        // position and item it is currently bound to.
        holder?.bindItem(item, position, listener)
    }

}
