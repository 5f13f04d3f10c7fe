/*
 * Binds each risky app into a row with its name, its icon, and an install-source line built from
 * string resources.
 */
package com.cylerix.android.keepsafe.adapter

import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SecurityRiskAdapter : BaseQuickAdapter<AppInfo, BaseViewHolder>(R.layout.item_sercurity_risk_item) {

    override fun convert(helper: BaseViewHolder?, item: AppInfo?) {
        if (helper == null || item == null) {
            return
        }
        helper.setText(R.id.tv_name, item.appName)
        val textView = helper.getView<TextView>(R.id.tv_from)
        val img: ImageView = helper.getView(R.id.iv_icon)
        val drawable = AppInstallReceiver.getAppIcon(item.packageName)
        // Setting the image to null clears any icon left over from a recycled row when no icon is
        // found.
        if (drawable !=null) {
            img.setImageDrawable(drawable)
        } else {
            img.setImageDrawable(null)
        }
        // A null, empty or whitespace-only fromName falls back to the source label plus the
        // unknown text. Otherwise the row shows the source label plus fromName.
        if (item.fromName.isNullOrBlank()) {
            textView.text = "" + mContext.getText(R.string.safety_txt_Authorityrisk9) + mContext.getText(R.string.ChargeProtection_Unknow)
        } else {
            textView.text = "" + mContext.getText(R.string.safety_txt_Authorityrisk9) + item.fromName
        }
    }
}
