/*
 * Mutable model that adds a single Int, the permission type, to BaseLocalModel.
 */
package com.cylerix.android.keepsafe.data

import com.pelrivik.android.base.BaseLocalModel

data class PermissionsApp(var permissionType: Int) : BaseLocalModel()
