package com.cylerix.android.keepsafe.notification.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Entry from the notification pop-ups: opens the home screen in the launch mode of the feature the
 * pop-up offered (type 5, the battery pop-ups' "improve", is the battery saver, mode 8) and passes
 * the pop-up's source along, then closes.
 */
public class NotifySplashActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent from = getIntent();
        int type = from.getIntExtra("type", 0);
        Intent intent = new Intent().setClassName(this, "com.cylerix.android.keepsafe.ui.home.MainActivity");
        intent.putExtra("intent_param_mode", type == 5 ? 8 : type);
        intent.putExtra("FROM", from.getStringExtra("FROM"));
        intent.putExtra("come_from", from.getStringExtra("come_from"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
