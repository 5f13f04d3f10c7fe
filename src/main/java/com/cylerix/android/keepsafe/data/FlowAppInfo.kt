/*
 * Mutable app record holding a name, an icon drawable and a package, plus a Long flow value, a
 * dayOrMonth string and an Int type.
 */
package com.cylerix.android.keepsafe.data

import android.graphics.drawable.Drawable
import com.pelrivik.android.base.BaseLocalModel

data class FlowAppInfo(
    var name: String,
    var icon: Drawable,
    var flow: Long,
    var packageName: String,
    var dayOrMonth: String,
    var type: Int
) : BaseLocalModel()
