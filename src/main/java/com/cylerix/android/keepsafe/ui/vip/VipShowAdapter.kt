package com.cylerix.android.keepsafe.ui.vip

import android.content.Context
import com.cylerix.android.keepsafe.util.BaseAdapter
import com.cylerix.android.keepsafe.util.BaseViewHolder
import com.cylerix.android.keepsecure.R

/**
 * Every row shares one layout, so its id doubles as the single view type.
 */
class VipShowAdapter(context: Context, list: MutableList<VipShowItem>) : BaseAdapter<VipShowItem>(context, list) {

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_vip_show
    }

    override fun convert(holder: BaseViewHolder?, item: VipShowItem?, position: Int, isSelected: Boolean) {
        holder?.setImageResource(R.id.img_icon, item?.iconRes?: -1)

        // A nameRes of -1 means no label, so the text is cleared instead of looking up a resource.
        if (item?.nameRes == -1) {
            holder?.setText(R.id.txv_name, "")
        } else {
            holder?.setText(R.id.txv_name, context.getString(item?.nameRes!!))
        }
    }
}
