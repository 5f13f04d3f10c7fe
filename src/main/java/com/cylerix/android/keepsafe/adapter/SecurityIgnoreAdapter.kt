/*
 * Renders detected Security risks as rows with a title, a description, a type icon, up to four app
 * icons and an action button. The entry's type code picks the strings, the button text and whether
 * the button shows. For types 9, 10 and 10001 it also picks a count that is formatted into the
 * title. The app icons come from AppInstallReceiver, looked up by the package names in the entry's
 * list. Taps on the action button go to a listener set by the caller.
 */
package com.cylerix.android.keepsafe.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import app.ads.interstitial.BaseListAdapter as BaseAdapter
import app.ads.interstitial.ItemViewHolder as BaseViewHolder
import com.cylerix.android.keepsafe.util.SecurityRiskCounter
import com.cylerix.android.keepsecure.R

class SecurityIgnoreAdapter(context: Context, list: List<Security>) :
    BaseAdapter<Security>(context, list) {
    /**
     * Can be set directly or through setOnTwoClickListener; while null, button taps are ignored.
     */
    var listener: OnSecurityItemClickListener? = null

    override fun convert(
        holder: BaseViewHolder,
        item: Security,
        position: Int,
        selected: Boolean
    ) {
        // These hold resource ids for the title, the description and the type icon, and every
        // branch of the when below sets all three.
        var title = 0
        var bom = 0
        var pic_id = 0

        // This default button text is kept only by types 0, 1 and unmatched types; every other
        // branch replaces it.
        holder.setText(R.id.tv_repair, context.getString(R.string.Safety_Repair))

        // Formatted into the title string. It stays 0 unless the type is 9, 10 or 10001.
        var number = 0

        // Each branch sets the type's strings and icon. Some branches also set the button's
        // visibility and text: type 0 hides the button, while the else branch touches neither.
        when (item.type) {
            -1 -> {
                pic_id = R.drawable.ic_securityscan_7
                title = R.string.safety_txt_protection_none
                bom = R.string.safety_txt_protection_none2
                holder.setVisibility(R.id.tv_repair, View.VISIBLE)
                holder.setText(
                    R.id.tv_repair,
                    context.getString(R.string.Permissionmanagement_PermissionOpen)
                )
            }
            0 -> {
                pic_id = R.drawable.ic_securityscan_6
                title = R.string.Safety_Content1
                bom = R.string.Safety_Rooted
                holder.setVisibility(R.id.tv_repair, View.GONE)
            }
            1 -> {
                pic_id = R.drawable.ic_securityscan_1
                title = R.string.Safety_USBstarted
                bom = R.string.Safety_USBOpened
                holder.setVisibility(R.id.tv_repair, View.VISIBLE)
            }
            9 -> {
                pic_id = R.drawable.ic_securityscan_8
                title = R.string.safety_txt_Authorityrisk1
                bom = R.string.safety_txt_Authorityrisk2
                // For type 9, the count comes from SecurityRiskCounter using the context.
                number = SecurityRiskCounter.getPermissionRiskCount(context)
                holder.setVisibility(R.id.tv_repair, View.VISIBLE)
                holder.setText(
                    R.id.tv_repair,
                    context.getString(R.string.SensitivePermissions_ShowDetails)
                )
            }
            10 -> {
                pic_id = R.drawable.ic_securityscan_9
                title = R.string.safety_txt_gpinstall
                bom = R.string.safety_txt_Authorityrisk4
                // For type 10, the count comes from SecurityRiskCounter and needs no context.
                number = SecurityRiskCounter.getGpInstallRiskCount()
                holder.setVisibility(R.id.tv_repair, View.VISIBLE)
                holder.setText(
                    R.id.tv_repair,
                    context.getString(R.string.SensitivePermissions_ShowDetails)
                )
            }
            10001 -> {
                pic_id = R.drawable.ic_securityscan_11
                title = R.string.safety_txt_Authorityrisk3
                bom = R.string.safety_txt_Threatsfiles
                // For type 10001, the count is the size of the list on the entry in mDatas at this
                // position, or 0 when that list is null.
                number = mDatas[position].list?.size ?: 0
                holder.setVisibility(R.id.tv_repair, View.VISIBLE)
                holder.setText(
                    R.id.tv_repair,
                    context.getString(R.string.SensitivePermissions_ShowDetails)
                )
            }
            10003 -> {
                pic_id = R.drawable.ic_securityscan_12
                title = R.string.safety_title_appautoscan
                bom = R.string.safety_txt_appautoscan_des2
                holder.setVisibility(R.id.tv_repair, View.VISIBLE)
                holder.setText(
                    R.id.tv_repair,
                    context.getString(R.string.Permissionmanagement_PermissionOpen)
                )
            }
            else -> {
                // Unmatched types reuse type 1's icon and strings.
                pic_id = R.drawable.ic_securityscan_1
                title = R.string.Safety_USBstarted
                bom = R.string.Safety_USBOpened
            }
        }

        (holder.getView(R.id.imageView1) as ImageView).visibility = View.GONE
        (holder.getView(R.id.imageView2) as ImageView).visibility = View.GONE
        (holder.getView(R.id.imageView3) as ImageView).visibility = View.GONE
        (holder.getView(R.id.imageView4) as ImageView).visibility = View.GONE
        (holder.getView(R.id.imageView5) as ImageView).visibility = View.GONE
        // All five icon views are hidden first, so only those this item shows below stay visible.
        // Only types 9, 10 and 10001 fill them, using package names from the item's list.
        if (item.type == 9 || item.type == 10 || item.type == 10001) {
            try {
                // Each later check adds one icon. For example, a list of 6 shows icons for entries
                // 0 to 3, and imageView5 becomes visible without an image set here, so only the
                // icon views 1 to 4 get drawables from this code.
                if (item.list != null && item.list!!.size > 0) {
                    if (item.list!!.isNotEmpty()) {
                        (holder.getView(R.id.imageView1) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.imageView1) as ImageView).setImageDrawable(
                            AppInstallReceiver.getIcon(
                                item.list!![0].packageName
                            )
                        )
                    }
                    if (item.list!!.size > 1) {
                        (holder.getView(R.id.imageView2) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.imageView2) as ImageView).setImageDrawable(
                            AppInstallReceiver.getIcon(
                                item.list!![1].packageName
                            )
                        )
                    }
                    if (item.list!!.size > 2) {
                        (holder.getView(R.id.imageView3) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.imageView3) as ImageView).setImageDrawable(
                            AppInstallReceiver.getIcon(
                                item.list!![2].packageName
                            )
                        )
                    }
                    if (item.list!!.size > 3) {
                        (holder.getView(R.id.imageView4) as ImageView).visibility = View.VISIBLE
                        (holder.getView(R.id.imageView4) as ImageView).setImageDrawable(
                            AppInstallReceiver.getIcon(
                                item.list!![3].packageName
                            )
                        )
                    }
                    if (item.list!!.size > 4) {
                        (holder.getView(R.id.imageView5) as ImageView).visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                // The failure is logged with the list size and the stack trace, and binding then
                // goes on to set the text and click handler.
                println("================" + item.list!!.size)
                e.printStackTrace()
            }

        }

        // The count is passed as a format argument, so it only appears when the title string
        // contains a placeholder for it.
        holder.setText(R.id.tv_title, context.getString(title, number))
        holder.setText(R.id.tv_bom, context.getString(bom))
        holder.setImageResource(R.id.iv_pic, pic_id)
        // The ignore action is always hidden in this adapter's rows.
        holder.setVisibility(R.id.tv_ignore, View.GONE)
        // The listener receives the whole item, so it can branch on item.type to choose the screen
        // to open.
        holder.setOnClickListener(R.id.tv_repair) { listener?.onItemClick(item) }
    }

    override fun getItemViewType(position: Int): Int {
        return R.layout.item_security
    }

    /**
     * Does the same as assigning listener directly, and replaces any earlier one.
     */
    fun setOnTwoClickListener(l: OnSecurityItemClickListener) {
        listener = l
    }

    interface OnSecurityItemClickListener {
        fun onItemClick(entity: Security?)
    }
}
