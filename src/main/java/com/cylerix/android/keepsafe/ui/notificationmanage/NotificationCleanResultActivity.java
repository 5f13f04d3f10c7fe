/*
 * A static result screen: on creation it logs one page-show event and sets the title, and nothing
 * else happens.
 */
package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.os.Bundle;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsecure.R;

/**
 * Result page of "clean all" in the stored-notification list.
 */
public class NotificationCleanResultActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_notification_clean_result;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Logged on each initView, so a recreated activity logs it again.
        trackEvent("Notification_ResultPage_Show");
        pageHelper.setSubPageTitle(R.string.Notificationbarcleanup_name);
    }
}
