/*
 * Lists scan results in three row layouts keyed by itemType: 1 is a safe file, 2 is a risky file
 * with a delete action, and 3 is a risky app with an uninstall action. All child clicks on the
 * action views go through one listener set in init. That listener either deletes a file itself or
 * hands the entity to an EventBus subscriber.
 */
package com.cylerix.android.keepsafe.adapter

import com.cylerix.android.keepsafe.data.model.RiskFileEntity
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import app.core.main.safe.message.RiskFileChangedEvent
import com.pelrivik.android.base.EventBus
import app.storage.FileUtil

class RiskFileAdapter : BaseMultiItemQuickAdapter<RiskFileEntity, BaseViewHolder>(null) {

    init {
        addItemType(2, R.layout.item_scan_risk_file_risk)
        addItemType(1, R.layout.item_scan_risk_file_safe)
        addItemType(3, R.layout.item_scan_risk_app)
        // convert registers child click views only for types 2 and 3, so a type 1 row never
        // reaches this listener.
        setOnItemChildClickListener { adapter, view, position ->
            if (data[position].riskFile.fileType == 0) {    // 手机文件
                // The file is deleted from storage first, then its row is removed, and then
                // RiskFileChangedEvent is posted so subscribers learn that the list changed.
                FileUtil.deleteFile(data[position].riskFile.path)
                remove(position)
                EventBus.getDefault().post(RiskFileChangedEvent())
            } else {    // APP
                EventBus.getDefault().post(data[position].riskFile)
            }
        }
    }

    override fun convert(helper: BaseViewHolder?, item: RiskFileEntity?) {
        if (item == null || helper == null) {
            return
        }
        when (item.itemType) {
            1 -> {
                helper.setText(R.id.tv_title, item.riskFile.name)
            }
            2 -> {
                helper.addOnClickListener(R.id.tv_delete)
                helper.setText(R.id.tv_title, item.riskFile.name)
                // The text is the risk label followed directly by the virus name, with no
                // separator added here.
                helper.setText(R.id.tv_desc, "${mContext.getString(R.string.safety_txt_risk)}${item.riskFile.virus}")
            }
            3 -> {
                helper.addOnClickListener(R.id.tv_repair)
                helper.setText(R.id.tv_title, item.riskFile.name)
                helper.setText(R.id.tv_bom, "${mContext.getString(R.string.safety_txt_risk)}${item.riskFile.virus}")
                helper.setText(R.id.tv_repair, "${mContext.getString(R.string.AD_uninstall)}")
                helper.setImageDrawable(R.id.iv_pic, AppInstallReceiver.getAppIcon(item.riskFile.path))
            }
        }
    }
}
