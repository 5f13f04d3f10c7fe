package com.cylerix.android.keepsafe.notification.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.receiver.AppInstallReceiver;
import com.cylerix.android.keepsecure.R;

import app.analytics.EventTracker;

/**
 * Pop-up after another app is installed: offers to scan it (the install scan screen, with the
 * package in pkgName).
 */
public class AppInstallActivity extends Activity {

    public static void start(Context context, String pkgName) {
        Intent intent = new Intent(context, AppInstallActivity.class);
        intent.putExtra("pkgName", pkgName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_notice);
        String pkgName = getIntent().getStringExtra("pkgName");
        ((ImageView) findViewById(R.id.notice_icon)).setImageDrawable(AppInstallReceiver.getAppIcon(pkgName));
        ((TextView) findViewById(R.id.notice_title)).setText(getString(R.string.notice_install_title, AppInstallReceiver.getAppName(pkgName)));
        ((TextView) findViewById(R.id.notice_content)).setText(R.string.notice_install_content);
        TextView button = findViewById(R.id.notice_button);
        button.setText(R.string.notice_install_button);
        button.setOnClickListener(v -> {
            EventTracker.track("notice_install_scan");
            Intent intent = new Intent().setClassName(this, "com.cylerix.android.keepsafe.ui.security.SecurityInstallAppScanActivity");
            intent.putExtra("pkgName", pkgName);
            startActivity(intent);
            finish();
        });
        findViewById(R.id.notice_close).setOnClickListener(v -> finish());
        EventTracker.track("notice_install");
    }
}
