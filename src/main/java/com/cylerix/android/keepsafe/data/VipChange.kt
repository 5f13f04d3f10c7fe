/*
 * Value object carrying an integer type, whose equality, hash code and text form all depend only
 * on that type.
 */
package com.cylerix.android.keepsafe.data

class VipChange(val type : Int = 0) {
    override fun equals(other: Any?) =
            if (other === this)
                true
            else
                other is VipChange && type == other.type

    override fun hashCode(): Int {
        return type
    }

    override fun toString(): String {
        return "VipChange(type=$type)"
    }
}
