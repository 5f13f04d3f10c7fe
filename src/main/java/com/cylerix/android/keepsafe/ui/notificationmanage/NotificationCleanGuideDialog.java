package com.cylerix.android.keepsafe.ui.notificationmanage;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.cylerix.android.keepsafe.ui.base.BaseDialog;
import com.cylerix.android.keepsecure.R;

/**
 * First-visit hint of the stored-notification list: swipe a row to remove it, tap it to open its
 * app. "Got it" closes it.
 */
public class NotificationCleanGuideDialog extends BaseDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_notification_clean_guide;
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.btn_confirm).setOnClickListener(v -> dismiss());
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }
}
