/*
 * showWifiErrorNotification starts this activity in a new task with the finding text and a
 * notification id. onCreate puts that text under a fixed title in the shared notice layout. The
 * button opens the system Wi-Fi settings and closes; the close view only closes.
 */
package com.cylerix.android.keepsafe.notification.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.cylerix.android.keepsecure.R;

/**
 * Pop-up for a risk found on the connected Wi-Fi: shows the finding and opens the Wi-Fi settings.
 */
public class WifiErrorDialog extends Activity {

    public static void showWifiErrorNotification(Context context, String content, int notificationId) {
        Intent intent = new Intent(context, WifiErrorDialog.class);
        intent.putExtra("content", content);
        intent.putExtra("notificationId", notificationId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_notice);
        ((TextView) findViewById(R.id.notice_title)).setText(R.string.notice_wifi_title);
        ((TextView) findViewById(R.id.notice_content)).setText(getIntent().getStringExtra("content"));
        TextView button = findViewById(R.id.notice_button);
        button.setText(R.string.notice_wifi_button);
        button.setOnClickListener(v -> {
            // The settings screen is started from this activity's own context, so no NEW_TASK flag
            // is added here.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            finish();
        });
        findViewById(R.id.notice_close).setOnClickListener(v -> finish());
    }
}
