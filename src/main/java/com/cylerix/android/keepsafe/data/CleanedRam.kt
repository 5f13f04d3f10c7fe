/*
 * The value argument is a plain constructor parameter, not a stored property.
 */
package com.cylerix.android.keepsafe.data

class CleanedRam(
    value : Int
)
