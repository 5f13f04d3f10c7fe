/*
 * Mutable app record: name, package, optional icon bytes, and a count starting at zero.
 */
package com.cylerix.android.keepsafe.data

import com.pelrivik.android.base.BaseLocalModel

data class DangerousPermissionsApp(
    var name: String,
    var packageName: String,
    var icon: ByteArray?,
    var count: Int = 0,
) : BaseLocalModel()
