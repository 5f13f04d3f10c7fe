/*
 * Shows one row per PermissionsApp entry, with both texts looked up from the entry's permission
 * type.
 */
package com.cylerix.android.keepsafe.adapter

import android.content.Context
import com.cylerix.android.keepsafe.data.PermissionsApp
import app.ads.interstitial.getPermissionStringRes
import app.ads.interstitial.BaseListAdapter as BaseAdapter
import app.ads.interstitial.ItemViewHolder as BaseViewHolder
import com.cylerix.android.keepsecure.R

class SecurityPermissionAdapter(context: Context, list: List<PermissionsApp>) : BaseAdapter<PermissionsApp>(context, list) {

    override fun convert(holder: BaseViewHolder, data: PermissionsApp, position: Int, selected: Boolean) {
        // The same permission type gives the title when the flag is true and the text below it
        // when the flag is false, so both lines always describe one permission.
        holder.setText(R.id.tv_title, context.getString(getPermissionStringRes(data.permissionType, true)))
        holder.setText(R.id.tv_bom, context.getString(getPermissionStringRes(data.permissionType, false)))

    }

    /**
     * Every position returns the same layout, so all rows share one view type.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_app_detail2
    }
}
