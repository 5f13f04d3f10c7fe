/*
 * Posts the app-update notification with fixed id 1000001 on channel "channel_id_update". A tap
 * sends a broadcast to UpdateNotificationClickReceiver carrying the update type. The stage
 * argument decides whether the notification can be dismissed: 0 gives an ordinary auto-cancelling
 * notification, and any other value gives an ongoing one. When DeviceUtils.supportsMessageCount is
 * true, a badge count is set by reflection before posting, and each step's failure is printed and
 * swallowed.
 */
package com.cylerix.android.keepsafe.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.android.pelrivik.statistics.UpEventUtil;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.DeviceUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class UpdateNotificationHelper {

    /**
     * updateType is only forwarded as the "extra_update_type" extra. Stage 2, for example, gives
     * setOngoing(true) and setAutoCancel(false).
     */
    public static void showUpdateNotification(int updateType, int stage) {
        try {
            Context app = BaseApp.getInstance().getContext();
            NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The first creation uses the plain name "update"; the second creation below, with
                // the same id, gives the channel the localized name and description.
                NotificationChannel nc = new NotificationChannel("channel_id_update", "update", NotificationManager.IMPORTANCE_DEFAULT);
                nc.setSound(null, null);
                nc.setShowBadge(true);
                notificationManager.createNotificationChannel(nc);
            }

            Intent intent = new Intent(app, UpdateNotificationClickReceiver.class);
            intent.putExtra("extra_update_type", updateType);

            intent.setAction("com.cylerix.android.keepsafe.action.UpdateNotificationClick");
            intent.setPackage(app.getPackageName());
            // Request code 1000001 with FLAG_UPDATE_CURRENT means a later call overwrites the
            // extra in the existing PendingIntent, so a tap carries the newest updateType.
            PendingIntent contentIntent = PendingIntent.getBroadcast(app, 1000001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = app.getString(R.string.Notification_Catalog_Important);
                String description = app.getString(R.string.Notification_Catalog_Important_Describe);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("channel_id_update", name, importance);
                channel.setDescription(description);
                channel.setSound(null, null);
                channel.setShowBadge(true);

                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(app, "channel_id_update");
            String msg = app.getString(R.string.dialog_update_title);
            mBuilder.setContentTitle((CharSequence) msg);
            mBuilder.setSmallIcon(R.drawable.ic_clean_logo_notification);
            // Ongoing and auto-cancel come from the same test, so exactly one of them holds for
            // any stage.
            mBuilder.setOngoing(stage != 0);
            mBuilder.setAutoCancel(stage == 0);
            mBuilder.setContentIntent(contentIntent);

            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            // Both setNumber here and the reflective setMessageCount below give a count of 1.
            mBuilder.setNumber(1);
            mBuilder.setSound((Uri) null);


            // If building throws, noti stays null. The badge step then fails inside
            // its own catch.
            Notification noti = null;
            try {
                noti = mBuilder.build();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // Sets a badge count of 1 by reflection before notify. A missing field or method is
            // caught and ignored.
            if (DeviceUtils.supportsMessageCount()) {
                // set the badge count through the vendor field "extraNotification"
                try {
                    Field field = noti.getClass().getDeclaredField("extraNotification");
                    Object extraNotification = field.get(noti);

                    Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                    method.invoke(extraNotification, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Posting with id 1000001 replaces any update notification already showing.
                notificationManager.notify(1000001, noti);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The show event is reported after the notify attempt, even if notify threw.
            UpEventUtil.reportEvent("Notificationbar_Update_Show", app);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
