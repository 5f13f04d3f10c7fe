/*
 * Renders security-level feature rows from SafeLevelData. Each row's type picks its title,
 * description and icon, and isChecked decides whether a status image or an action button is shown.
 * A tap on that button posts the row's entity on EventBus for a subscriber to handle.
 */
package com.cylerix.android.keepsafe.adapter

import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cylerix.android.keepsafe.data.SafeLevelData as SafeLevelEntity
import com.pelrivik.android.base.EventBus

class SafeLevelAdapter : BaseQuickAdapter<SafeLevelEntity, BaseViewHolder>(R.layout.item_safe_level) {

    init {
        setOnItemChildClickListener { _, _, position ->
            EventBus.getDefault().post(data[position])
        }
    }

    override fun convert(helper: BaseViewHolder?, item: SafeLevelEntity?) {
        if (helper == null || item == null) {
            return
        }
        // These defaults apply to any type other than 1, 2 or 3. For example, type 0 shows the
        // block-notifications texts and the first level icon.
        var title = R.string.homepage_txt_blocknotifications
        var content = R.string.homepage_txt_blocknotifications3
        var pic = R.drawable.security_level_icon_01
        when(item.type) {
            1 -> {
                title = R.string.applock_txt_title
                content = R.string.applock_txt_protect2
                pic = R.drawable.home_icon_20
            }
            2 -> {
                title = R.string.safelevel_txt_realtime
                content = R.string.safelevel_txt_realtimedes
                pic = R.drawable.security_level_icon_02
            }
            3 -> {
                title = R.string.safety_title_filesautoscan
                content = R.string.safety_txt_filesautoscan_des
                pic = R.drawable.security_level_icon_03
            }
        }
        helper.setText(R.id.tv_title, title)
        helper.setText(R.id.tv_content, content)
        helper.setImageResource(R.id.header, pic)
        // img_level and btn_level always get opposite flags, so the row shows exactly one of them
        // depending on isChecked.
        if (item.isChecked) {
            helper.setGone(R.id.img_level, true)
            helper.setGone(R.id.btn_level, false)
        } else {
            helper.setGone(R.id.img_level, false)
            helper.setGone(R.id.btn_level, true)
        }
        // The listener is registered on every bind so that recycled rows keep sending clicks to
        // the listener set in init.
        helper.addOnClickListener(R.id.btn_level)
    }

}
