package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.IntentUtil;
import com.cylerix.android.keepsecure.R;

/**
 * Entry of the notification cleaner. With isShowGuide it explains the feature first and its
 * button goes on; without it, it goes straight on to the list (or the cleaner's settings when
 * nothing was collected).
 */
public class NotificationCleanGuideActivity extends BaseActivity {

    public static final String EXTRA_SHOW_GUIDE = "extra_show_guide";

    public static void start(Context context, boolean isShowGuide) {
        Intent intent = new Intent(context, NotificationCleanGuideActivity.class);
        intent.putExtra(EXTRA_SHOW_GUIDE, isShowGuide);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_notification_clean_guide;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        if (!getIntent().getBooleanExtra(EXTRA_SHOW_GUIDE, false)) {
            goOn();
            return;
        }
        pageHelper.setSubPageTitle(R.string.Notificationbarcleanup_name);
        findViewById(R.id.btn_confirm).setOnClickListener(v -> goOn());
    }

    private void goOn() {
        IntentUtil.openNotificationList(this);
        finish();
    }
}
