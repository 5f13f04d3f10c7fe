package com.cylerix.android.keepsafe.adapter

import com.cylerix.android.keepsafe.data.model.ShoppingModel

/**
 * Add/remove callbacks of the shopping app picker; a row tap adds the app, its delete removes it.
 */
interface ShoppingItemListener : GameListItemListener {
    fun onAddItem(position: Int, model: ShoppingModel?)

    fun onRemoveItem(position: Int, model: ShoppingModel?)

    override fun onShoppingItemDelete(position: Int, item: ShoppingModel?) = onRemoveItem(position, item)

    override fun onShoppingItemClick(position: Int, item: ShoppingModel?) = onAddItem(position, item)
}
