/*
 * The static start method packs the removed package name into an intent. onCreate fills the shared
 * notice layout with the uninstall title (formatted with that name), the body and the button text.
 * The button records an analytics event, opens the junk list screen by class name and closes; the
 * close view only finishes.
 */
package com.cylerix.android.keepsafe.notification.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cylerix.android.keepsecure.R;

import app.analytics.EventTracker;

/**
 * Pop-up after an app is removed: offers the junk clean for the files it left behind.
 */
public class AppUninstallActivity extends Activity {

    public static void start(Context context, String pkgName) {
        Intent intent = new Intent(context, AppUninstallActivity.class);
        intent.putExtra("pkgName", pkgName);
        // NEW_TASK is needed because callers such as UnInstallService start this from a
        // non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_notice);
        ((TextView) findViewById(R.id.notice_title)).setText(getString(R.string.notice_uninstall_title, getIntent().getStringExtra("pkgName")));
        ((TextView) findViewById(R.id.notice_content)).setText(R.string.notice_uninstall_content);
        TextView button = findViewById(R.id.notice_button);
        button.setText(R.string.notice_uninstall_button);
        button.setOnClickListener(v -> {
            EventTracker.track("notice_uninstall_clean");
            startActivity(new Intent().setClassName(this, "com.cylerix.android.keepsafe.ui.clean.TrashListActivity"));
            finish();
        });
        findViewById(R.id.notice_close).setOnClickListener(v -> finish());
    }
}
