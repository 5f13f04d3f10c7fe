/*
 * Groups a name Int with two resource ids, compared by value.
 */
package com.cylerix.android.keepsafe.data

data class FlowType(val name : Int, val resId : Int, val resId1: Int)
