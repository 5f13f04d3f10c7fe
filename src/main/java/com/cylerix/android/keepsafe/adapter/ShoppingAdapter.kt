package com.cylerix.android.keepsafe.adapter

/**
 * The shopping booster grid under the name the screen uses; its edit mode is ShoppingGridAdapter's
 * delete mode (the tiles show their remove mark).
 */
class ShoppingAdapter : ShoppingGridAdapter() {
    val isEditMode: Boolean
        get() = isDelMode

    fun enableEditMode(editMode: Boolean) = setDelMode(editMode)
}
