/*
 * Binds each VipShowData to one row of the shared item_vip_show layout, whose id also serves as
 * the single view type.
 */
package com.cylerix.android.keepsafe.ui.vip

import android.content.Context
import app.ads.interstitial.BaseListAdapter
import app.vip.show.VipShowData
import app.ads.interstitial.ItemViewHolder
import com.cylerix.android.keepsecure.R

class VipShowAdapter(context: Context, list: MutableList<VipShowData>) : BaseListAdapter<VipShowData>(context, list) {

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_vip_show
    }

    override fun convert(holder: ItemViewHolder?, item: VipShowData?, position: Int, isSelected: Boolean) {
        holder?.setImageResource(R.id.img_icon, item?.iconRes?: -1)

        // A nameRes of -1 blanks the name. Any other value is looked up as a string resource.
        if (item?.nameRes == -1) {
            holder?.setText(R.id.txv_name, "")
        } else {
            holder?.setText(R.id.txv_name, mContext.getString(item?.nameRes!!))
        }
    }
}
