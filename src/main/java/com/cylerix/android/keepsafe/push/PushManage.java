/*
 * Obtains the Firebase Cloud Messaging token, registers it with the app's server, and turns
 * incoming push messages into a system notification. requestFcmToken first checks Google Play
 * services and then asks Firebase for the instance ID. FcmTokenListener hands the finished task to
 * handleTokenTask, which passes the token to uploadFcmToken. That upload needs a saved UserModel
 * with a user_id; it stores the token under "push_token" before the request and under
 * "key_fcm_token" only after the server reports success. handleMessage picks the title, text and
 * redirect fields from a message, and showNotification posts them under one fixed notification id.
 */
package com.cylerix.android.keepsafe.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.android.skyunion.statistics.Crashlytics;
import com.android.pelrivik.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.data.model.SetTokenModel;
import com.cylerix.android.keepsafe.data.net.model.PushSetTokenModel;
import com.cylerix.android.keepsafe.ui.SplashActivity;
import com.cylerix.android.keepsafe.util.LogUtil;
import com.cylerix.android.keepsafe.util.RemoteViewManager;
import com.cylerix.android.keepsecure.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

public class PushManage {
    final static String TAG = PushManage.class.getSimpleName();
    /**
     * Created when the class loads, so getInstance hands back this object and its locked branch
     * only runs if the field is null.
     */
    private static PushManage instance = new PushManage();

    /**
     * Returns true only when Google Play services report ConnectionResult.SUCCESS; any other
     * status, or an exception from the check, yields false.
     */
    private boolean checkPlayServices(Context context)
    {
        boolean canUseFCM = false;
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(context);
            if(result == ConnectionResult.SUCCESS) {
                canUseFCM = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return canUseFCM;
    }

    public static PushManage getInstance() {
        if (instance == null) {
            synchronized (PushManage.class) {
                if (instance == null) {
                    instance = new PushManage();
                }
            }
        }
        return instance;
    }

    public void requestFcmToken() {
        BaseApp app = BaseApp.getInstance();
        // When the check fails, nothing is requested and no token reaches uploadFcmToken.
        boolean isSupportGMS = checkPlayServices(app.getContext());
        if (!isSupportGMS) {
            return;
        }

        FirebaseInstanceId instance = FirebaseInstanceId.getInstance();
        // The result arrives asynchronously; FcmTokenListener forwards the completed task to
        // handleTokenTask on this same manager.
        instance.getInstanceId().addOnCompleteListener(new FcmTokenListener(this));
    }

    /**
     * A failed task, or a successful one with a null result, is only logged, and no token is
     * uploaded in that case.
     */
    public void handleTokenTask(@NonNull Task<InstanceIdResult> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            String token = task.getResult().getToken();
            // push to server
            uploadFcmToken(token);
            // The token value itself is masked in the log.
            LogUtil.Companion.log(TAG, "FCM token : ***");
        }
        else {
            LogUtil.Companion.log(TAG, "FCM get token error:" + task.getException());
        }
    }

    public void uploadFcmToken(String token) {
        // A null or empty token is ignored before any storage or network work.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        // The upload belongs to a saved user: if no UserModel is stored under "user_bean_key", or
        // its user_id is empty, nothing is stored or sent.
        UserModel userModel = SPHelper.getInstance().getObject("user_bean_key", UserModel.class);
        if (userModel == null || TextUtils.isEmpty(userModel.user_id)) {
            return;
        }

        LogUtil.Companion.log(TAG, "FCM upload token:***");
        SetTokenModel setTokenModel = new SetTokenModel();
        // platform is sent as the fixed value 1 alongside the token.
        setTokenModel.platform = 1;
        setTokenModel.token = token;

        // Stored before the request, so "push_token" holds the latest token received even when the
        // upload later fails.
        SPHelper.getInstance().putStringMmkv("push_token", token);

        try {
            // The request runs on the io scheduler and its result is handled on the main thread.
            // Stream errors are only logged, and the outer catch covers exceptions thrown while
            // the chain is being built.
            DataManager.getInstance().pushSetToken(setTokenModel).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe((PushSetTokenModel model) -> {
                        // Only a non-null response with success set records the token under
                        // "key_fcm_token", so that key holds the last token the server reported as
                        // accepted.
                        if (model != null && model.success) {
                            SPHelper.getInstance().putStringMmkv("key_fcm_token", token);
                        }
                    }, (Throwable e) -> LogUtil.Companion.log(TAG, "uploadFcmToken error: " + e.getMessage()));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Two message shapes are handled. A data payload shows a notification only when msg_type
     * equals "1", and it carries its own redirect fields. When the data map is empty or could not
     * be read, the notification payload is used instead, and only if both its title and body are
     * non-empty. Data payloads with any other msg_type are dropped.
     */
    void handleMessage(Context context, RemoteMessage message) {
        if(message == null) return;

        Map<String, String> data = null;
        // getData is wrapped so that a failure leaves data null and falls through to the
        // notification-payload branch.
        try {
            data = message.getData();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (data != null && !data.isEmpty()) {
            String msg_type = data.get("msg_type");
            if (!TextUtils.isEmpty(msg_type) && msg_type.equals("1")) {
                showNotification(context, data.get("title"), data.get("content"), data.get("redirect_type"),
                        data.get("redirect_page"), data.get("redirect_url"));
            }
        }
        else {
            RemoteMessage.Notification notification = message.getNotification();
            if (notification != null) {
                String title = notification.getTitle();
                String body = notification.getBody();
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(body)) {
                    // The notification payload carries no redirect fields, so a tap opens
                    // SplashActivity.
                    showNotification(context, title, body, null, null, null);
                }
            }
        }
    }

    /**
     * Posts one notification with id 1000000 on channel "channel_id_push"; because the id is
     * fixed, each new push replaces the one still showing. Any throwable in the whole method is
     * printed and swallowed, so callers never see a failure.
     */
    private void showNotification(Context context, String title, String text, String redirectType, String redirectPage, String redirectUrl) {
        try {
            // When this check returns true, nothing is posted and no show event is reported.
            if (RemoteViewManager.Companion.shouldSkipNotification(1000000)) {
                return;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            PendingIntent contentIntent = null;
            // With no redirect type, a tap launches SplashActivity with "is_from_fcm" set.
            // Otherwise it sends an in-package broadcast to PushNotificationClickReceiver carrying
            // the three redirect values, any of which may be null.
            if (TextUtils.isEmpty(redirectType)) {
                try {
                    Intent intent = new Intent(context, SplashActivity.class);
                    intent.putExtra("is_from_fcm", true);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context here need not be an
                    // activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    contentIntent = PendingIntent.getActivity(context, 1000000, intent, PendingIntent.FLAG_IMMUTABLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                Intent intent = new Intent(context, PushNotificationClickReceiver.class);
                intent.putExtra("extra_redirect_type", redirectType);
                intent.putExtra("extra_redirect_page", redirectPage);
                intent.putExtra("extra_redirect_url", redirectUrl);

                intent.setAction("com.cylerix.android.keepsafe.action.PushNotificationClick");
                intent.setPackage(context.getPackageName());
                // FLAG_UPDATE_CURRENT replaces the extras of a live PendingIntent with the same
                // request code, so a tap uses the redirect of the latest push.
                contentIntent = PendingIntent.getBroadcast(context, 1000000, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = context.getString(R.string.Notification_Catalog_Important);
                String description = context.getString(R.string.Notification_Catalog_Important_Describe);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel("channel_id_push", name, importance);
                channel.setDescription(description);
                // With no sound set on the channel, these pushes appear silently.
                channel.setSound(null, null);
                channel.setShowBadge(true);

                // Register the channel with the system; you can't change the importance
                // or other notification behaviors after this
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(channel);
                }
            }

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "channel_id_push");
            mBuilder.setSmallIcon(R.drawable.ic_clean_logo_notification);

            mBuilder.setContentTitle((CharSequence) title);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentText((CharSequence) text);
            mBuilder.setTicker(text);
            // If building the SplashActivity intent threw, contentIntent stays null and the
            // notification has no tap action.
            if (contentIntent != null) {
                mBuilder.setContentIntent(contentIntent);
            }

            if (notificationManager != null) {
                try {
                    // A failure from notify is sent to Crashlytics.logThrottled with its stack
                    // trace, as well as printed.
                    notificationManager.notify(1000000, mBuilder.build());
                } catch (Throwable e) {
                    Crashlytics.logThrottled(Log.ERROR, "NotificationCrash", "showNotification:" + L.getStackTraceString(e));
                    e.printStackTrace();
                }
            }

            // Reported after the notify attempt whether or not it succeeded, including when
            // notificationManager is null.
            UpEventUtil.reportEvent("Notificationbar_Push_Show", context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** Hands the finished token request back to the PushManage that asked for it. */
    static class FcmTokenListener implements com.google.android.gms.tasks.OnCompleteListener<InstanceIdResult> {
        private final PushManage manager;

        FcmTokenListener(PushManage manager) {
            this.manager = manager;
        }

        @Override
        public void onComplete(@NonNull Task<InstanceIdResult> task) {
            // Listeners added without an executor run on the main thread, so the token handling
            // and upload set-up start there.
            manager.handleTokenTask(task);
        }
    }
}
