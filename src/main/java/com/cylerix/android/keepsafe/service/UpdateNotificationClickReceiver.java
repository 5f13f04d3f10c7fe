/*
 * Handles a tap on the update notification: logs the "Notificationbar_Update_Click" event, reads
 * the stored user record, then branches on the "extra_update_type" extra. Type 1, also used when
 * the extra is missing, brings MainActivity forward with a request to check for an upgrade. Type 2
 * opens the store page for this app's own package, and any other value does nothing more.
 */
package com.cylerix.android.keepsafe.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.analytics.EventTracker;
import com.pelrivik.android.base.common.UserModel;
import app.storage.KeyValueStore;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.SPHelper;

/**
 * 广播接收器
 */

public class UpdateNotificationClickReceiver extends BroadcastReceiver {
    public UpdateNotificationClickReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        EventTracker.onEvent("Notificationbar_Update_Click", context);
        checkUserId();

        // A missing extra defaults to 1, so a bare notification intent takes the MainActivity
        // path.
        switch (intent.getIntExtra("extra_update_type", 1)) {
            case 1:
                Intent i = new Intent().setClassName(context, "com.cylerix.android.keepsafe.ui.home.MainActivity");
                i.putExtra("extra_check_upgrade", true);
                // NEW_TASK is needed because a receiver's context is not an Activity; CLEAR_TOP
                // reuses an existing MainActivity and removes the activities above it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(i);
                break;

            case 2:
                CommonUtil.openGooglePlay(context, context.getPackageName());
                break;
        }
    }

    public static void checkUserId() {
        UserModel userModel = KeyValueStore.getInstance()
                .getObject(
                        "user_bean_key", UserModel.class);
        if (userModel != null && TextUtils.isEmpty(userModel.user_id)) {
            return ;
        }
    }
}
