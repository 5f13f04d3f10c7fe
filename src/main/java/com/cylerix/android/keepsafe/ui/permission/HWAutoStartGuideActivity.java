package com.cylerix.android.keepsafe.ui.permission;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsecure.R;

/**
 * Auto-start guide for Huawei phones (started for result 1112): tells where the switch is, then
 * opens this app's settings page and returns RESULT_OK.
 */
public class HWAutoStartGuideActivity extends BaseActivity {

    /** The ROM's path to the auto-start switch. */
    protected int getGuideText() {
        return R.string.Selfstarting_SelfstartingPermissionHuawei;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_auto_start_guide;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_guide)).setText(getGuideText());
        findViewById(R.id.btn_got).setOnClickListener(v -> {
            try {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            setResult(RESULT_OK);
            finish();
        });
    }
}
