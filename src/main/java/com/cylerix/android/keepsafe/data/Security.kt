package com.cylerix.android.keepsafe.data

import com.cylerix.android.keepsafe.data.model.AppInfo
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelrivik.android.base.BaseLocalModel

data class Security(var type: Int, val score: Int, var level: Int = 0, var list: List<AppInfo>? = null, var labelType:Int = 0) : BaseLocalModel(), MultiItemEntity {
    /**
     * Every Security item reports view type 1 to the multi-item adapter, whatever its type field.
     */
    override fun getItemType(): Int {
        return 1
    }
}
