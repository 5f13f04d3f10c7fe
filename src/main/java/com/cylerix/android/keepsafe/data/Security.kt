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

    companion object {
        // Type numbers as the scan code gives them (SecurityScanUtil, SafeCheckIgnoreData, the ignore lists)
        const val PROTECTION = -1
        const val BASE = 0
        const val USB = 1
        const val WIFI = 2
        const val DISTRIBUTE = 3
        const val PERMISSION_DANGEROUS = 9
        const val PERMISSION_DANGEROUS_APP = 10
        const val RISK_FILES = 10001
        // No scan code makes this type yet: 10002 is the free number between the two other 1000x types
        const val PRIVACY_PHOTO = 10002
        const val APP_AUTO_SCAN = 10003
    }
}
