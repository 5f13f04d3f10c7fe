package com.cylerix.android.keepsafe.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.cylerix.android.keepsafe.service.RiskFile

/**
 * A row of a risk list. Item type: 1 a safe file, 2 a risky file (fileType 0), 3 a risky app
 * (fileType 1; the full scan lists its apps with risk false), 4 the ad slot (fileType -1).
 */
class RiskFileEntity(val riskFile: RiskFile) : MultiItemEntity {
    override fun getItemType(): Int = when {
        riskFile.fileType == -1 -> 4
        riskFile.fileType == 1 -> 3
        !riskFile.risk -> 1
        else -> 2
    }
}
