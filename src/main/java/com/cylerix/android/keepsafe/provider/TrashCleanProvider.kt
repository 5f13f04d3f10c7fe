/*
 * onUpdate builds one RemoteViews from the layout, root id and mode that subclasses override, and
 * gives every listed widget instance the same tap intent to the splash screen. onReceive first
 * lets the base class dispatch as usual. For the refresh action it also looks up every instance of
 * the runtime class and runs onUpdate on them.
 */
package com.cylerix.android.keepsafe.provider

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.cylerix.android.keepsecure.R

/**
 * Home-screen widget "Junk files": a tap opens the app in junk-clean mode (intent_param_mode 4).
 * The splash screen sends APPWIDGET_REFRESH to redraw it.
 */
open class TrashCleanProvider : AppWidgetProvider() {

    open val layout: Int get() = R.layout.provider_trash_clean
    open val rootId: Int get() = R.id.ll_widget_trash_clean
    open val mode: Int get() = 4

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        val remote = RemoteViews(context.packageName, layout)
        val intent = Intent().setClassName(context, "com.cylerix.android.keepsafe.ui.SplashActivity")
            .putExtra("intent_param_mode", mode)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The mode doubles as the request code, so widgets with different modes keep separate
        // PendingIntents instead of one overwriting another's extras.
        remote.setOnClickPendingIntent(rootId, PendingIntent.getActivity(context, mode, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        appWidgetIds.forEach { appWidgetManager.updateAppWidget(it, remote) }
    }

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        if (intent.action == "android.appwidget.action.APPWIDGET_REFRESH") {
            val manager = AppWidgetManager.getInstance(context) ?: return
            onUpdate(context, manager, manager.getAppWidgetIds(ComponentName(context, javaClass)))
        }
    }
}
