/*
 * Cancels the notification whose id arrives in the notifyId extra, then finishes without showing a
 * layout.
 */
package com.cylerix.android.keepsafe.notification.ui;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

public class NotificationCleanActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int id = 0;
        if (getIntent() != null) {
            id = getIntent().getIntExtra("notifyId", -1);
            // The click event key is read but not used
            getIntent().getStringExtra("key_event_click");
        }
        // Only positive ids are cancelled. A missing extra reads as -1 and a null intent leaves 0,
        // so both skip the cancel.
        if (id > 0) {
            NotificationManagerCompat.from(this).cancel(id);
        }
        finish();
    }
}
