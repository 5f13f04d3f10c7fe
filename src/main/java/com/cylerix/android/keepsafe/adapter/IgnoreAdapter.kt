/*
 * Renders ignored Security entries as rows with a title, subtitle, icon and delete action. Each
 * row's text and image come from the entry's type code. A tap on delete passes the entry to the
 * listener that the caller sets.
 */
package com.cylerix.android.keepsafe.adapter

import android.content.Context
import com.cylerix.android.keepsafe.data.Security
import app.ads.interstitial.BaseListAdapter as BaseAdapter
import app.ads.interstitial.ItemViewHolder as BaseViewHolder
import com.cylerix.android.keepsecure.R

class IgnoreAdapter(context: Context, list: List<Security>) : BaseAdapter<Security>(context, list) {
    /**
     * Optional listener. While it is null, taps on delete do nothing.
     */
    var listener: OnIgnoreItemClickListener? = null

    override fun convert(
        holder: BaseViewHolder,
        item: Security,
        position: Int,
        selected: Boolean
    ) {
        // These hold resource ids, and every branch of the when below sets all three.
        var title = 0
        var bom = 0
        var pic_id = 0
        // Maps the type codes -1, 0, 9, 10 and 10001 to their own icon and strings. Any other
        // code, including 1, falls through to the USB strings; for example, type 7 shows
        // icon_ignore_list_1 with Safety_USBstarted.
        when (item.type) {
            -1 -> {
                pic_id = R.drawable.icon_ignore_list_7
                title = R.string.safety_txt_protection_none
                bom = R.string.safety_txt_protection_none2
            }
            0 -> {
                pic_id = R.drawable.icon_ignore_list_6
                title = R.string.Safety_Content1
                bom = R.string.Safety_Rooted
            }
            9 -> {
                pic_id = R.drawable.icon_ignore_list_8
                title = R.string.safety_txt_Authorityrisk1
                bom = R.string.safety_txt_Authorityrisk2
            }
            10 -> {
                pic_id = R.drawable.icon_ignore_list_9
                title = R.string.safety_txt_gpinstall
                bom = R.string.safety_txt_Authorityrisk4
            }
            10001 -> {
                pic_id = R.drawable.icon_ignore_list_11
                title = R.string.safety_txt_Authorityrisk3
                bom = R.string.safety_txt_Threatsfiles
            }
            else -> {
                pic_id = R.drawable.icon_ignore_list_1
                title = R.string.Safety_USBstarted
                bom = R.string.Safety_USBOpened
            }
        }

        holder.setText(R.id.tv_title, context.getString(title))
        holder.setText(R.id.tv_bom, context.getString(bom))
        holder.setImageResource(R.id.iv_pic, pic_id)
        // The click passes the row's own item, not its position, to the listener.
        holder.setOnClickListener(R.id.tv_delete) { listener?.onItemClick(item) }
    }

    /**
     * Every position returns the same layout resource, so all rows share one view type.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_ingroe
    }

    /**
     * Implemented by the screen that owns this adapter to handle a delete tap on an ignored entry.
     */
    interface OnIgnoreItemClickListener {
        fun onItemClick(entity: Security?)
    }
}
