/*
 * Callback a ShoppingModel list uses to report a row tap or delete request by position.
 */
package com.cylerix.android.keepsafe.adapter

import com.cylerix.android.keepsafe.data.model.ShoppingModel

interface GameListItemListener {
    /**
     * 从列表中移除
     */
    fun onShoppingItemDelete(position: Int, item: ShoppingModel?)

    fun onShoppingItemClick(position: Int, item: ShoppingModel?)
}
