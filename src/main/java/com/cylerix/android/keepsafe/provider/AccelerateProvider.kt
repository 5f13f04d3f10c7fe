package com.cylerix.android.keepsafe.provider

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import com.cylerix.android.keepsafe.widget.FloatWindow
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.L
import app.analytics.EventTracker
import app.ads.interstitial.UserLevelManager

class AccelerateProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        L.log(getTag(), "onUpdate调用")
        //RemoteViews(要修改的widget布局id)
        var remote = RemoteViews(context.packageName, R.layout.provider_accelerate)
        remote.setTextViewText(R.id.tv_accelerate, context.getString(R.string.Home_PhoneBoost))

        // This action string must equal the first case in onReceive, or widget taps reach the
        // provider but match no branch.
        val intent = Intent("candroid.appwidget.action.CLICK")
        intent.setPackage(context.packageName)
        // setComponent makes the broadcast explicit to this provider. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent across updates, and FLAG_IMMUTABLE stops
        // the receiver altering it.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent.setComponent(ComponentName(context, AccelerateProvider::class.java)), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        remote.setOnClickPendingIntent(R.id.iv_accelerate, pendingIntent)

        // One RemoteViews is shared by every widget id, so all instances look identical.
        appWidgetIds.forEach {
            L.log(getTag(), "appWidgetId为" + it)
            appWidgetManager.updateAppWidget(it, remote)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // The base class runs first so standard widget actions still reach onUpdate and the other
        // callbacks before the custom actions below.
        super.onReceive(context, intent)
        L.log(getTag(), "onReceive调用,action为" + intent?.action)
        context?.let {
            when (intent?.action) {
                "candroid.appwidget.action.CLICK" -> {
                    EventTracker.track("1*1_SpeedUp_Click", it)

                    FloatWindow.instance.showHomeWidgetAccelerate(it)
                    UserLevelManager.clearAppFiles(it)
                }
                AppWidgetManager.ACTION_APPWIDGET_ENABLED -> {
                    EventTracker.track("1*1*1_SpeedUp_Show", it)
                }
                "android.appwidget.action.APPWIDGET_REFRESH" -> {
                    L.log(getTag(), "AccelerateProvider onReceive调用,刷新桌面控件")
                    //RemoteViews(要修改的widget布局id)
                    var remote = RemoteViews(it.packageName, R.layout.provider_accelerate)
                    // A failed string lookup is only logged; the label stays unset, but the click
                    // handler and update below still apply.
                    try {
                        remote.setTextViewText(R.id.tv_accelerate, it.getString(R.string.Home_PhoneBoost))
                    }catch (e:Exception){
                        L.log("Home_PhoneBoost:error")
                    }
                    val intent = Intent("candroid.appwidget.action.CLICK")
                    intent.setPackage(it.packageName)
                    val pendingIntent = PendingIntent.getBroadcast(it, 0, intent.setComponent(ComponentName(it, AccelerateProvider::class.java)), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    remote.setOnClickPendingIntent(R.id.iv_accelerate, pendingIntent)
                    val appWidgetManager = AppWidgetManager.getInstance(it);
                    val thisWidget = ComponentName(it, AccelerateProvider::class.java)
                    // Updating by ComponentName refreshes every placed instance, since no widget
                    // ids come with this action.
                    appWidgetManager.updateAppWidget(thisWidget, remote)
                }
            }
        }
    }

    companion object {

        private val TAG = "AccelerateProvider"

        /**
         * 返回当前TAG
         */
        fun getTag(): String {
            return TAG
        }
    }

}
