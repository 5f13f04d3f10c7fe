/*
 * Header entry for an expandable adapter list whose children are Security items; it reports item
 * type 0 and level 0, and two labels are equal only when their type values match.
 */
package com.cylerix.android.keepsafe.data

import com.chad.library.adapter.base.entity.AbstractExpandableItem
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 标签
 */

class SecurityLabel(val type: Int) : AbstractExpandableItem<Security>(), MultiItemEntity {
    companion object {}

    override fun getItemType(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (other === this)
            return true
        return other is SecurityLabel && type == other.type
    }

    override fun hashCode(): Int {
        return type
    }

    override fun getLevel(): Int {
        return 0
    }

    override fun toString(): String {
        return "SecurityLabel(type=$type)"
    }
}
