/*
 * show copies the app name, package, file path and virus name out of a ThreatInfo into the intent.
 * onCreate builds the shared notice layout from those extras, with the virus name in the title and
 * the app name and path in the body. The button logs an event and opens one of two screens by
 * class name; close only finishes.
 */
package com.cylerix.android.keepsafe.notification.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.cylerix.android.keepsafe.data.ThreatInfo;
import com.cylerix.android.keepsecure.R;

import app.analytics.EventTracker;

/**
 * Pop-up for a threat found in a new app or a downloaded file: names it and opens the security
 * scan.
 */
public class AppVirusNoticeDialog extends Activity {

    public static void show(Context context, String appName, String packageName, ThreatInfo threatInfo) {
        Intent intent = new Intent(context, AppVirusNoticeDialog.class);
        intent.putExtra("appName", appName);
        intent.putExtra("pkgName", packageName);
        // threatInfo must not be null, since both of its getters are called here.
        intent.putExtra("path", threatInfo.getFileFullPath());
        intent.putExtra("virusName", threatInfo.getVirusName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_notice);
        Intent in = getIntent();
        ((TextView) findViewById(R.id.notice_title)).setText(getString(R.string.notice_virus_title, in.getStringExtra("virusName")));
        ((TextView) findViewById(R.id.notice_content)).setText(getString(R.string.notice_virus_content, in.getStringExtra("appName"), in.getStringExtra("path")));
        TextView button = findViewById(R.id.notice_button);
        button.setText(R.string.notice_virus_button);
        // The screen is chosen at click time from the launch intent's pkgName extra, and
        // TextUtils.isEmpty treats a missing extra the same as an empty one.
        button.setOnClickListener(v -> {
            EventTracker.track("notice_virus_handle");
            // A downloaded file (no package) opens the list of files the download monitor found.
            startActivity(new Intent().setClassName(this, TextUtils.isEmpty(in.getStringExtra("pkgName"))
                    ? "com.cylerix.android.keepsafe.ui.security.RiskFileActivity" : "com.cylerix.android.keepsafe.ui.security.SecurityActivity"));
            finish();
        });
        findViewById(R.id.notice_close).setOnClickListener(v -> finish());
    }
}
