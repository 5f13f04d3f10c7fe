/*
 * Prepares one ongoing, low-priority notification of category "service". The constructor registers
 * a silent channel on API 26 and later, then creates a builder bound to that channel's ID.
 * getNotification builds a new Notification from the same builder on each call.
 */
package com.cylerix.android.keepsafe.lock.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;

public class ForegroundNotificationHelper {

  private final Context context;

  private NotificationManager notificationManager;

  private NotificationCompat.Builder builder;

  public ForegroundNotificationHelper(Context context) {
    this.context = context;
    notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    createChannelAndBuilder();
  }

  private void createChannelAndBuilder() {
    // Android O(api level 26)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // The builder below uses this same ID; on API 26 and later a notification posted to an
      // unregistered channel is not shown.
      NotificationChannel chan = new NotificationChannel("channel_id_init_app", "Lock",
          NotificationManager.IMPORTANCE_LOW);
      chan.setShowBadge(false);
      chan.setLightColor(Color.BLUE);
      chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
      // A null sound keeps the channel silent.
      chan.setSound(null, null);
      NotificationManager service = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      assert service != null;
      service.createNotificationChannel(chan);
    }
    builder = new NotificationCompat.Builder(context, "channel_id_init_app");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // -1 equals NotificationCompat.PRIORITY_LOW, which orders the notification on versions
      // before 26, where channels do not exist.
      builder.setPriority(-1);
    } else {
      builder.setPriority(-1);
    }
    // Ongoing means the user cannot swipe it away. The text is read through BaseApp's context
    // rather than the one passed in.
    builder.setOngoing(true)
        .setSmallIcon(R.drawable.ic_app)
        .setContentText((CharSequence) BaseApp.getInstance().getContext().getString(R.string.foreground_notified_content))
        .setCategory("service")
    ;
  }

  public Notification getNotification() {
    // The constructor always sets builder, so this returns null only if that never ran.
    return builder == null ? null : builder.build();
  }

}
