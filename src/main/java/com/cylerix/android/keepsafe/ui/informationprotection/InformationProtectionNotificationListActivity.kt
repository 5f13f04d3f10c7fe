/*
 * Shows the stored notifications that belong to apps in the protection table. initView wires the
 * list to the adapter, and then initData loads the protected package names into a set and keeps
 * only the notifications whose package is in it, in the order queryAllNote gives them.
 */
package com.cylerix.android.keepsafe.ui.informationprotection

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cylerix.android.keepsafe.data.local.helper.InformationProtectionAppDaoHelper
import com.cylerix.android.keepsafe.data.local.helper.NotificationDaoHelper
import com.cylerix.android.keepsafe.data.model.NotificationInfo
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R

/**
 * The hidden message notifications of the protected apps, newest first.
 */
class InformationProtectionNotificationListActivity : BaseActivity() {

    /**
     * Both arguments may be null; a null holder makes convert do nothing, and a null item sets
     * null text.
     */
    private val adapter = object : BaseQuickAdapter<NotificationInfo, BaseViewHolder>(R.layout.item_information_protection_notification) {
        override fun convert(holder: BaseViewHolder?, item: NotificationInfo?) {
            holder?.setText(R.id.tv_title, item?.title)
            holder?.setText(R.id.tv_content, item?.content)
        }
    }

    override fun getLayoutId() = R.layout.activity_information_protection

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar()
        titleBarView?.setSubPageTitle(R.string.InformationProtection_Title)
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    override fun initData() {
        // A set makes each membership check constant time rather than a scan of the app list.
        val protected = InformationProtectionAppDaoHelper(this).loadAll().map { it.packageName }.toSet()
        // setNewData replaces whatever the list showed before.
        adapter.setNewData(NotificationDaoHelper().queryAllNote().filter { it.packageName in protected })
    }
}
