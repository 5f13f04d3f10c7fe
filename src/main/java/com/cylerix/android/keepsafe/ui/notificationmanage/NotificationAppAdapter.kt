/*
 * Shows installed apps in a sectioned list for the notification settings screen: one label heads
 * the apps with notifications off and another heads the apps with them on. Callers hand in both
 * lists through updateLists, and moveApp shifts an app between them. Each change rebuilds the flat
 * row list in refreshList. A dark-mode flag toggles an overlay on every app row.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class NotificationAppAdapter : BaseMultiItemQuickAdapter<AppInfo, BaseViewHolder>(null) {

    /**
     * These fields hold the caller's own list objects after updateLists, not copies, so moveApp
     * also edits the caller's lists.
     */
    var enabledApps: MutableList<AppInfo> = ArrayList()
    var disabledApps: MutableList<AppInfo> = ArrayList()
    private var darkMode = false

    init {
        // Item type 0 is an app row, the other types are section labels
        addItemType(0, R.layout.item_note_list)
        addItemType(1, R.layout.item_note_list_label)
        addItemType(2, R.layout.item_note_list_label)
    }

    fun setDarkMode(darkMode: Boolean) {
        this.darkMode = darkMode
        notifyDataSetChanged()
    }

    fun bindAppItem(holder: BaseViewHolder?, info: AppInfo) {
        holder?.getView<View>(R.id.bg_note_dark)?.visibility = if (darkMode) {
            View.VISIBLE
        } else {
            View.GONE
        }
        holder?.setText(R.id.app_name, info.appName)
        holder?.setChecked(R.id.cb_app, info.isNotified)
        val icon = holder?.getView<ImageView>(R.id.app_icon)
        // Clearing the image when no icon is found keeps a recycled row from showing the previous
        // app's icon.
        AppInstallReceiver.getAppIcon(info.packageName)?.apply {
            icon?.setImageDrawable(this)
        } ?: icon?.setImageDrawable(null)
    }

    fun updateLists(ctx: Context, off: MutableList<AppInfo>, on: MutableList<AppInfo>) {
        disabledApps = off
        enabledApps = on
        AppInfo.APP_LABEL_1.label = ctx.getString(R.string.Notificationbarcleanup_Unopened)
        AppInfo.APP_LABEL_2.label = ctx.getString(R.string.homepage_txt_blocknotifications4)
        refreshList()
    }

    fun refreshList() {
        val appList = ArrayList<AppInfo>()
        // A section and its label are left out when the section is empty; for example, no disabled
        // apps and three enabled ones gives [LABEL_2, a, b, c].
        if (disabledApps.size > 0) {
            appList.add(AppInfo.APP_LABEL_1)
            appList.addAll(disabledApps)
        }
        if (enabledApps.size > 0) {
            appList.add(AppInfo.APP_LABEL_2)
            appList.addAll(enabledApps)
        }
        setNewData(appList)
    }

    /**
     * The moved app goes to the top of its new section.
     */
    fun moveApp(app: AppInfo, fromEnabled: Boolean) {
        if (fromEnabled) {
            enabledApps.remove(app)
            disabledApps.add(0, app)
        } else {
            disabledApps.remove(app)
            enabledApps.add(0, app)
        }
        refreshList()
    }

    fun getEnabledCount(): Int {
        return enabledApps.size
    }

    override fun convert(holder: BaseViewHolder?, info: AppInfo?) {
        if (info?.itemType == 0) {
            bindAppItem(holder, info)
        } else {
            holder?.setText(R.id.tv_label, info?.label)
        }
    }
}
