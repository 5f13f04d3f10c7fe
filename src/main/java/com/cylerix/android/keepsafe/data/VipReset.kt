/*
 * Value object carrying an integer type, default 0; equality and hash code compare only that type,
 * so any two defaults are equal.
 */
package com.cylerix.android.keepsafe.data

/**
 * 会员用户信息修改
 */

class VipReset(val type : Int = 0) {
    override fun equals(other: Any?) =
            if (other === this)
                true
            else
                other is VipReset && type == other.type

    override fun hashCode(): Int {
        return type
    }

    override fun toString(): String {
        return "VipReset(type=$type)"
    }
}
