/*
 * Binds infected apps into the same row layout that SecurityRiskAdapter uses. It replaces the
 * trailing img_more icon with a garbage icon and shows the virus name where that adapter shows the
 * install source.
 */
package com.cylerix.android.keepsafe.adapter

import android.widget.ImageView
import android.widget.TextView
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SecurityVirusAdapter : BaseQuickAdapter<AppInfo, BaseViewHolder>(R.layout.item_sercurity_risk_item) {

    override fun convert(helper: BaseViewHolder?, item: AppInfo?) {
        if (helper == null || item == null) {
            return
        }
        helper.setText(R.id.tv_name, item.appName)
        val textView = helper.getView<TextView>(R.id.tv_from)
        val img: ImageView = helper.getView(R.id.iv_icon)
        helper.getView<ImageView>(R.id.img_more).setImageResource(R.drawable.icon_garbage)
        val drawable = AppInstallReceiver.getAppIcon(item.packageName)
        // Setting the image to null clears the recycled icon when none is found for the package.
        if (drawable !=null) {
            img.setImageDrawable(drawable)
        } else {
            img.setImageDrawable(null)
        }
        // Starting from an empty String lets plus join the CharSequence from getText, the colon
        // and virusName into one String.
        textView.text = "" + mContext.getText(R.string.safety_txt_Authorityrisk7) + ":" + item.virusName
    }
}
