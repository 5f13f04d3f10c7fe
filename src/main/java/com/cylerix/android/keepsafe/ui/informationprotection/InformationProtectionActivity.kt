/*
 * Shows installed apps whose notifications can be hidden, and keeps each app's choice in
 * InformationProtectionAppDaoHelper and a master switch in KeyValueStore. initView builds the
 * header switch and the adapter. initData then scans apps on an IO thread into two lists, and
 * refreshList turns them into rows on the main thread: a message header, a social header, then app
 * rows. Taps on app rows go through updateItemState, and taps on group headers go through
 * setItemNotified and setGroupNotified, which walk the app rows under a header. Row refreshes add
 * one to data indices because a header view sits at adapter position 0.
 */
package com.cylerix.android.keepsafe.ui.informationprotection

import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelrivik.android.base.EventBus
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import app.config.AppCache2
import lib.app.core.main.events.NotificationCleanEvent
import com.cylerix.android.keepsafe.command.RefreshEvent
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.data.local.helper.InformationProtectionAppDaoHelper
import com.cylerix.android.keepsafe.data.model.AppInfo
import com.cylerix.android.keepsafe.data.model.InformationProtectionApp
import com.cylerix.android.keepsafe.receiver.AppInstallReceiver
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.dialog.CommonDialog
import com.cylerix.android.keepsecure.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelrivik.android.base.utils.L
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_information_protection.*

class InformationProtectionActivity : BaseActivity() {
    // Its checked state mirrors the "information_protection_switch_on" key, which setSwitchChecked
    // writes and initView and onResume read back.
    private var switchCheckBox: CheckBox? = null
    private var adapter: InformationProtectionAppAdapter? = null
    private var daoHelper: InformationProtectionAppDaoHelper? = null

    // Apps already stored in the DAO when scanned. Only scanApps fills this list, on the IO
    // thread, and refreshList reads it after the chain moves to the main thread.
    private val notifiedList = mutableListOf<AppInfo>()
    // Unprotected apps in AppCache2.HOT_SOCIAL, plus the messaging app when it is not stored.
    // Nothing here clears the list, so it holds the result of the one scan.
    private val untouchedList = mutableListOf<AppInfo>()

    override fun initOthers() = Unit

    override fun initListener() {
        // The listener position is used as an index into adapter data, so each row refresh below
        // adds one for the header view.
        adapter?.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position ->
                val app = adapter?.getItem(position) as? AppInfo ?: return@OnItemClickListener
                when (app.itemType) {
                    // single app row
                    0 -> {
                        // Passing the current state makes updateItemState flip it: a protected app
                        // is switched off and removed from the DAO, and an unprotected app is
                        // switched on and inserted.
                        updateItemState(app, app.isNotified, position)
                    }
                    // social group header
                    3 -> {
                        // A tap that isFastClick reports returns here, so a burst of taps toggles
                        // the group once.
                        if (CommonUtil.isFastClick()) {
                            return@OnItemClickListener
                        }
                        ToastUtils.show(getString(if (app.isNotified) R.string.InformationProtection_NotificationshiddenClosed else R.string.InformationProtection_NotificationshiddenOpened, getString(R.string.Notificationbarcleanup_Social)))
                        // isInner is false, so this call also refreshes the message header row,
                        // recounts and posts a RefreshEvent.
                        setItemNotified(app, !app.isNotified, position, false)
                    }
                    // system group header
                    4 -> {
                        if (CommonUtil.isFastClick()) {
                            return@OnItemClickListener
                        }
                        ToastUtils.show(getString(if (app.isNotified) R.string.InformationProtection_NotificationshiddenClosed else R.string.InformationProtection_NotificationshiddenOpened, getString(R.string.Notificationbarcleanup_System)))
                        setItemNotified(app, !app.isNotified, position, false)
                    }
                    // other group header
                    5 -> {
                        if (CommonUtil.isFastClick()) {
                            return@OnItemClickListener
                        }
                        ToastUtils.show(getString(if (app.isNotified) R.string.InformationProtection_NotificationshiddenClosed else R.string.InformationProtection_NotificationshiddenOpened, getString(R.string.Notificationbarcleanup_Others)))
                        setItemNotified(app, !app.isNotified, position, false)
                    }
                    // message group header toggles all groups
                    2 -> {
                        if (CommonUtil.isFastClick()) {
                            return@OnItemClickListener
                        }
                        ToastUtils.show(getString(if (app.isNotified) R.string.InformationProtection_NotificationshiddenClosed else R.string.InformationProtection_NotificationshiddenOpened))
                        // Each group gets the message header's new state rather than the inverse
                        // of its own, so all groups end up matching. isInner true defers the
                        // recount and the event to the end of this branch.
                        adapter?.secondItemPosition?.let { itemPosition ->
                            (adapter?.getItem(itemPosition) as? AppInfo)?.let {
                                setItemNotified(it, !app.isNotified, itemPosition, true)
                            }
                        }
                        adapter?.thirdItemPosition?.let { itemPosition ->
                            (adapter?.getItem(itemPosition) as? AppInfo)?.let {
                                setItemNotified(it, !app.isNotified, itemPosition, true)
                            }
                        }
                        adapter?.fourthItemPosition?.let { itemPosition ->
                            (adapter?.getItem(itemPosition) as? AppInfo)?.let {
                                setItemNotified(it, !app.isNotified, itemPosition, true)
                            }
                        }
                        // The message header is flipped last because the calls above derive their
                        // target from its old value.
                        app.isNotified = !app.isNotified
                        adapter?.notifyItemChanged(position + 1)
                        updateInterceptCount()
                        EventBus.getInstance().post(RefreshEvent())
                    }
                }
            }
    }

    override fun getLayoutId() = R.layout.activity_information_protection

    override fun initData() {
        daoHelper = InformationProtectionAppDaoHelper(applicationContext)
        // The emitted 1 is ignored; it only starts the chain so that scanApps runs on
        // Schedulers.io().
        Observable.just(1)
            .map {
                scanApps()
            }
            .compose(bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Skips the refresh once the activity is finishing, because the scan may finish
                // after the user has left.
                if (isFinishing) {
                    return@subscribe
                }
                // The Boolean from scanApps is not checked. When the scan finds no apps, both
                // lists stay empty and refreshList sets an empty list.
                refreshList()
            }) {
                // Errors are only logged, and the list keeps the empty state set in initView.
                L.e("ScanningCommand err " + it.message)
            }
    }

    override fun initView(savedInstanceState: Bundle?) {
        trackEvent("Sum_InformationProtection_Use")
        initTitleBar()
        titleBarView?.setSubPageTitle(R.string.InformationProtection_Title)
        recycler_view?.layoutManager = LinearLayoutManager(applicationContext)
        // With no animator, notifyItemChanged redraws toggled rows without the default change
        // animation.
        recycler_view?.itemAnimator = null
        adapter = InformationProtectionAppAdapter()
        val header = layoutInflater.inflate(R.layout.layout_information_protection_header, recycler_view, false)
        switchCheckBox = header.findViewById(R.id.cb_notification)
        // Turning the switch off needs confirmation through showCloseTipDialog, while turning it
        // on takes effect at once.
        header.findViewById<View>(R.id.ly_switch_note).setOnClickListener {
            if (switchCheckBox?.isChecked == true) {
                showCloseTipDialog()
            } else {
                trackEvent("InformationProtection_cleanup_Opened")
                setSwitchChecked(true)
            }
        }
        // The default is true, so the switch starts on until a value is stored. Edit mode is
        // always the inverse of the switch.
        val isChecked = KeyValueStore.getInstance().getBoolean("information_protection_switch_on", true)
        switchCheckBox?.isChecked = isChecked
        adapter?.setEditMode(isChecked.not())
        adapter?.addHeaderView(header)
        recycler_view?.adapter = adapter
        EventBus.getInstance().post(RefreshEvent())
    }

    // Runs on the IO thread. It returns false only when AppInstallReceiver reports no apps, and in
    // that case neither list changes.
    private fun scanApps(): Boolean {
        val list = AppInstallReceiver.getAllApps()
        if (list.isNullOrEmpty()) {
            return false
        }
        // The first-open flag is cleared only by a scan that found apps.
        if (KeyValueStore.getInstance().getBoolean("first_open_notification_clean", true)) {
            KeyValueStore.getInstance().putBooleanMmkv("first_open_notification_clean", false)
        }
        val local = daoHelper?.loadAll()
        val messseapApp = findMessagingApp()
        if (messseapApp != null) {
            // The messaging app counts as protected when its package is in the DAO. It is kept
            // even when it is not in HOT_SOCIAL.
            if (local?.isNotEmpty() == true && local.any { it.packageName == messseapApp.packageName }) {
                messseapApp.isNotified = true
            }
            if (messseapApp.isNotified) {
                notifiedList.add(messseapApp)
            } else {
                untouchedList.add(messseapApp)
            }
        }
        list?.forEach {
            // The messaging app was already placed above, so skipping it by package name keeps it
            // from being listed twice.
            if (it.packageName == messseapApp?.packageName) {
                return@forEach
            }
            if (local?.isNotEmpty() == true && local.any { _app -> _app.packageName == it.packageName }) {
                it.isNotified = true
            }
            // Unprotected apps outside HOT_SOCIAL are left out of both lists.
            if (it.isNotified) {
                notifiedList.add(it)
            } else if (it.packageName in AppCache2.HOT_SOCIAL) {
                untouchedList.add(it)
            }
        }
        return true
    }

    // Example: untouched [A, B] and notified [C] give data [message, social, A, B, C], shown at
    // adapter positions 1 to 5 below the header view.
    private fun refreshList() {
        val dataList = mutableListOf<AppInfo>()
        if (untouchedList.isNotEmpty() || notifiedList.isNotEmpty()) {
            // dataList is still empty here, so mainItemPosition is 0 and the message header is the
            // first data row.
            adapter?.mainItemPosition = dataList.size
            val textMessage =
                AppInfo(2, getString(R.string.InformationProtection_MessengeHide))
            val textSocial = AppInfo(3, getString(R.string.Notificationbarcleanup_Social))
            // When every listed app is already protected, both headers start switched on.
            if (untouchedList.size == 0 && notifiedList.size > 0) {
                textSocial.isNotified = true
                textMessage.isNotified = true
            }
            //第一次自动开启通知
            if (KeyValueStore.getInstance()
                    .getBoolean("information_protection_default_select_all", true)
            ) {
                trackEvent("InformationProtection_cleanup_Opened")
                KeyValueStore.getInstance().putBooleanMmkv("information_protection_default_select_all", false)
                textSocial.isNotified = true
                textMessage.isNotified = true
                // These apps stay in untouchedList while marked and stored, so they still come
                // before the notified ones.
                untouchedList.forEach {
                    it.isNotified = true
                    insertProtectedApp(it)
                }
            }
            dataList.add(textMessage)
            // Set to 1, the social header's index, which a tap on the message header reads.
            adapter?.secondItemPosition = dataList.size
            dataList.add(textSocial)
            if (untouchedList.isNotEmpty()) {
                dataList.addAll(untouchedList)
            }
            if (notifiedList.isNotEmpty()) {
                dataList.addAll(notifiedList)
            }
        }
        // Walks backwards so that removeAt never shifts an index not yet visited. App rows are
        // kept when protected, in untouchedList or in HOT_SOCIAL.
        dataList.indices.reversed().forEach {
            val packageName = dataList[it].packageName
            if (dataList[it].itemType == 0 && !dataList[it].isNotified && dataList[it] !in untouchedList && packageName !in AppCache2.HOT_SOCIAL) {
                dataList.removeAt(it)
            }
        }
        adapter?.setNewData(dataList)
    }

    // Counts app rows (itemType 0) that are protected, skipping headers, and reports the count as
    // a string.
    private fun updateInterceptCount() {
        var count = 0
        adapter?.data?.forEach {
            if (it?.itemType == 0 && it.isNotified) {
                count++
            }
        }
        EventTracker.reportValue("data_notice_intercept_app_num", count.toString())
    }

    // Looks through launcher activities for the first package whose name contains "mms" or
    // "messaging" and whose application info resolves.
    private fun findMessagingApp(): AppInfo? {
        val pm = packageManager
        var resolveInfos: MutableList<ResolveInfo>? = mutableListOf()
        val mIntent = Intent(Intent.ACTION_MAIN, null)
        mIntent.addCategory("android.intent.category.LAUNCHER")
        // 通过查询，获得所有ResolveInfo对象.
        try {
            // If the query throws, resolveInfos stays the empty list, the loop does nothing and
            // the method returns null.
            resolveInfos = pm.queryIntentActivities(mIntent, 0)
        } catch (e: Exception) {
        }
        for (resolveInfo in resolveInfos ?: return null) {
            val activityInfo = resolveInfo?.activityInfo ?: continue
            val packageName = activityInfo.packageName ?: continue
            if (!packageName.contains("mms") && !packageName.contains("messaging")) {
                continue
            }
            try {
                val pckMan = packageManager
                // If this lookup throws, the trace is printed and the next candidate is tried.
                val applicationInfo = pckMan.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
                val appName = pckMan.getApplicationLabel(applicationInfo).toString()
                pckMan.getApplicationIcon(applicationInfo)
                return AppInfo(packageName, appName)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return null
    }

    // Confirm turns the switch off. Cancel only tracks the event, so the switch stays on.
    private fun showCloseTipDialog() {
        trackEvent("InformationProtection_cleanup_CloseTipDialoge_Show")
        val dialog = CommonDialog().apply {
            setMessage(R.string.InformationProtection_TipsContent1)
            setConfirmText(R.string.dialog_btn_confirm)
        }
        dialog.show(supportFragmentManager)
        dialog.setOnDialogClickListener(object : CommonDialog.OnDialogClickListener {
            override fun onCancel(which: Int?) {
                trackEvent("InformationProtection_cleanup_CloseTipCancle_Click")
            }

            override fun onConfirm(which: Int?) {
                setSwitchChecked(false)
                trackEvent("InformationProtection_cleanup_CloseTipClose_Click")
            }
        })
    }

    // Stores the state and sets edit mode to its inverse. Only turning the switch off posts
    // NotificationCleanEvent(1).
    private fun setSwitchChecked(isChecked: Boolean) {
        switchCheckBox?.isChecked = isChecked
        KeyValueStore.getInstance().putBooleanMmkv("information_protection_switch_on", isChecked)
        if (isChecked) {
            adapter?.setEditMode(false)
        } else {
            adapter?.setEditMode(true)
            EventBus.getInstance().post(NotificationCleanEvent(1))
        }
    }

    override fun onDestroy() {
        // Posted before super.onDestroy, so listeners refresh when the screen closes.
        EventBus.getInstance().post(RefreshEvent())
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Reads the stored switch each time the screen resumes, so the checkbox and edit mode
        // follow the stored value.
        val isChecked = KeyValueStore.getInstance().getBoolean("information_protection_switch_on", true)
        switchCheckBox?.isChecked = isChecked
        adapter?.setEditMode(isChecked.not())
    }

    override fun onStop() {
        // The flag is cleared only when the activity is finishing with the switch off, not on a
        // plain stop.
        if (isFinishing && switchCheckBox?.isChecked == false) {
            KeyValueStore.getInstance().putBooleanMmkv("information_protection_direct_open_list", false)
        }
        super.onStop()
    }

    // Sets every app row under this header, then the header itself. isInner true skips the message
    // header refresh, the recount and the event so that a caller toggling several groups can do
    // them once.
    private fun setItemNotified(app: AppInfo, isNotify: Boolean, position: Int, isInner: Boolean) {
        setGroupNotified(app.itemType, isNotify)
        app.isNotified = isNotify
        adapter?.notifyItemChanged(position + 1)
        if (!isInner) {
            // mainItemPosition + 1 is the message header's adapter position, which is 1 for the
            // list refreshList builds.
            adapter?.notifyItemChanged((adapter?.mainItemPosition ?: 0) + 1)
            updateInterceptCount()
            EventBus.getInstance().post(RefreshEvent())
        }
    }

    // Finds the first header whose itemType equals groupType, then updates each app row after it
    // until the next non-app row. The result is false on every path. Example: data [message,
    // social, A, B] with groupType 3 and isNotify true switches A and B on.
    fun setGroupNotified(groupType: Int, isNotify: Boolean): Boolean {
        var isFind = false
        var position = -1
        adapter?.data?.forEach {
            position++

            if (isFind) {
                if (it?.itemType == 0) {
                    // The flag is inverted because updateItemState switches a row on when its flag
                    // is false. shouldUpdateExtra false means no toast, no position shift and no
                    // recount for each row.
                    updateItemState(it, !isNotify, position, false)

                    return@forEach
                } else {
                    // Reaching the next header ends the group.
                    return false
                }
            }

            if (!isFind && it != null) {
                if (groupType == it.itemType) {
                    isFind = true
                    return@forEach
                }
            }
        }
        return false
    }

    // isNotify is the row's current state, not the target, so true turns protection off. Each
    // change is written to the DAO at once.
    private fun updateItemState(
        app: AppInfo,
        isNotify: Boolean,
        position: Int,
        shouldUpdateExtra: Boolean = true
    ) {
        if (isNotify) {
            app.isNotified = false
            if (shouldUpdateExtra) {
                ToastUtils.show(getString(R.string.InformationProtection_NotificationshiddenClosed1, app.appName))
            }
            daoHelper?.remove(app.packageName)
        } else {
            app.isNotified = true
            if (shouldUpdateExtra) {
                ToastUtils.show(getString(R.string.InformationProtection_NotificationshiddenOpened1, app.appName))
            }
            insertProtectedApp(app)
        }
        adapter?.notifyItemChanged(position + 1)
        if (shouldUpdateExtra) {
            // With mainItemPosition set to 0 by refreshList, this holds for every row at index 0
            // or above.
            if ((adapter?.mainItemPosition ?: 0) < position + 1) {
                adapter?.shiftPositionsAfter(position)
            }
            updateInterceptCount()
            EventBus.getInstance().post(RefreshEvent())
        }
    }

    // Stores the app in the DAO and records one tracking event per app, including each app enabled
    // by the first-run pass in refreshList.
    private fun insertProtectedApp(it: AppInfo) {
        daoHelper?.insert(InformationProtectionApp(it.packageName, it.appName))
        trackEvent("InformationProtection_cleanup_AppOpened_number")
    }

}
