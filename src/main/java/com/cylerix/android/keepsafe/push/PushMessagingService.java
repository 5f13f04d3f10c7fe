package com.cylerix.android.keepsafe.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's Firebase Cloud Messaging service: each push goes to PushManage, which shows it, and
 * each new token is uploaded for the logged-in user.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        PushManage.getInstance().handleMessage(this, message);
    }

    @Override
    public void onNewToken(String token) {
        PushManage.getInstance().uploadFcmToken(token);
    }
}
