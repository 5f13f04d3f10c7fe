/*
 * Entry screen for camera detection: it records a usage event when built and shows the detection
 * title. Its one listener, on the open button, records two click events, starts ManualScanActivity
 * and finishes itself, so Back from the scan does not return here.
 */
package com.cylerix.android.keepsafe.ui.camdetect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsecure.R;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public int getLayoutId() {
        return R.layout.activity_camdetect_guide;
    }

    @Override
    public void initPage(Bundle savedInstanceState) {
        trackEvent("SUM_CamDetect_Use");
        initToolbar();
        titleBarView.setSubPageTitle(R.string.Camerasearch_title_test);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {
        // The activity itself is the listener, so onClick below handles only this button.
        findViewById(R.id.btn_open).setOnClickListener(this);
    }

    @Override
    public void initOther() {

    }

    @Override
    public void onClick(View v) {
        trackEvent("CamDetect_Detect_btn_click");
        trackEvent("Cameradetect_btn_click");
        startActivity(new Intent(this, ManualScanActivity.class));
        finish();
    }

}
