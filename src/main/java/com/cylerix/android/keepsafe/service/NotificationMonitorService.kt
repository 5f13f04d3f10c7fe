/*
 * Cancels chosen apps' notifications from the shade and keeps them. onNotificationPosted checks
 * shouldIntercept, cancels by key, stores title, text and post time through NotificationDaoHelper,
 * and flags new notes. Content intents go into a companion map shared by every instance. They are
 * published as a sticky snapshot, so a screen that subscribes later still gets them.
 */
package com.cylerix.android.keepsafe.service

import android.app.Notification
import android.app.PendingIntent
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import androidx.collection.ArrayMap
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.data.local.helper.NotificationCleanAppDaoHelper
import com.cylerix.android.keepsafe.data.local.helper.NotificationDaoHelper
import com.cylerix.android.keepsafe.data.model.NotificationInfo
import com.pelrivik.android.base.EventBus
import lib.app.core.main.events.NotificationIntentEvent
import lib.app.core.main.events.NotificationUpdateEvent

/**
 * Notification cleaner's listener: while the main switch is on, a clearable notification from an
 * app chosen in NotificationCleanActivity is removed from the shade and stored for
 * NotificationListActivity, its content intent kept for opening it there.
 */
class NotificationMonitorService : NotificationListenerService() {

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        if (sbn == null || !shouldIntercept(sbn)) return
        cancelNotification(sbn.key)
        val extras = sbn.notification.extras
        val info = NotificationInfo(
            sbn.packageName,
            extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString(),
            extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString(),
            sbn.postTime
        )
        NotificationDaoHelper().insert(info)
        sbn.notification.contentIntent?.let {
            // The map is keyed by the record's id so the list can open the matching intent. A copy
            // is posted, so subscribers never hold the live map.
            pendingIntents[info.id] = it
            EventBus.getDefault().postSticky(NotificationIntentEvent(ArrayMap(pendingIntents)))
        }
        // A persisted flag that unseen notes exist. The event tells listeners to reload.
        KeyValueStore.getInstance().putBooleanMmkv("flag_have_new_notes", true)
        EventBus.getDefault().post(NotificationUpdateEvent())
    }

    private fun shouldIntercept(sbn: StatusBarNotification): Boolean {
        // There are two branches, because && binds tighter than ||. The cleaner branch needs its
        // switch, a clearable notification and the app marked in NotificationCleanAppDaoHelper.
        // The protection branch needs its switch and the app in
        // InformationProtectionAppDaoHelper's list, clearable or not. Both skip this app's own
        // notifications, and both switches count as on until they are set.
        return KeyValueStore.getInstance().getBoolean("notification_clean_switch_on", true) &&
                sbn.isClearable && sbn.packageName != packageName &&
                NotificationCleanAppDaoHelper(this).isNotified(sbn.packageName) ||
                KeyValueStore.getInstance().getBoolean("information_protection_switch_on", true) && sbn.packageName != packageName &&
                com.cylerix.android.keepsafe.data.local.helper.InformationProtectionAppDaoHelper(this).loadAll().any { it.packageName == sbn.packageName }
    }

    companion object {
        private val pendingIntents = ArrayMap<Long, PendingIntent>()
    }
}
