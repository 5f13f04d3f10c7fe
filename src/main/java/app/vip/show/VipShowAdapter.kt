/*
 * Binds each VipShowData to an item_vip_show row: the icon comes from iconRes, and the name text
 * from nameRes, or blank when nameRes is -1.
 */
package app.vip.show

import android.content.Context
import app.ads.interstitial.BaseListAdapter
import app.ads.interstitial.ItemViewHolder
import com.cylerix.android.keepsecure.R

class VipShowAdapter(context: Context, datas: List<VipShowData>) : BaseListAdapter<VipShowData>(context, datas) {

    override fun convert(holder: ItemViewHolder?, item: VipShowData?, position: Int, selected: Boolean) {
        // A null item passes -1 as the image resource.
        holder?.setImageResource(R.id.img_icon, item?.iconRes ?: -1)
        // A nameRes of -1 marks an entry with no name, and its text is set to empty.
        if (item?.nameRes == -1) {
            holder?.setText(R.id.txv_name, "")
        } else {
            holder?.setText(R.id.txv_name, mContext.getString(item?.nameRes!!))
        }
    }

    /**
     * Every position returns the same value, the row layout id, so all rows share one view type.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_vip_show
    }
}
