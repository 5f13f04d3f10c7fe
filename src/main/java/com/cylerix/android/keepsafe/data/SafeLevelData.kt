/*
 * Holds a type, a mutable checked flag defaulting to true, and a sort value.
 */
package com.cylerix.android.keepsafe.data

data class SafeLevelData(
    val type : Int = 0,
    var isChecked : Boolean= true,
    val sort : Int = 0
)
