/*
 * Turns magnetometer readings into a live field-strength display and alarm. The sensor registered
 * in initData delivers to onSensorChanged, which takes the vector magnitude, shows it in
 * microtesla and pushes it into the SoundWaveView. After each redraw the view calls back, and that
 * callback sets the tip text and vibrates while the newest sample is above
 * SoundWaveView.overflowThreshold. The lifecycle methods share sensorListening, so listening stops
 * on pause or destroy and starts again on the next resume.
 */
package com.cylerix.android.keepsafe.ui.camdetect;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.camdetect.view.SoundWaveView;
import com.cylerix.android.keepsecure.R;

import lib.base.common.core.widget.dialog.DialogHelper;
import app.toolkit.display.DimenUtil;

import java.math.BigDecimal;

/**
 * 手动模式
 */
public class ManualScanActivity extends BaseActivity implements SensorEventListener {

    public SensorManager sensorManager;
    public Vibrator vibrator;

    /*
     * 传感器电磁感应实时数值
     */
    public float currentValue = 0.0f;
    /*
     * 传感器是否已经停止监听
     */
    public boolean sensorListening = false;
    public TextView signalTipView, signalValueView;


    public SoundWaveView waveView;


    @Override
    public int getLayoutId() {
        return R.layout.activity_camdetect_manual_scan;
    }

    @Override
    public void initData() {
        registerSensor();
        initVibrator();
    }

    /*
     * 注册磁场感应器
     */
    public final void registerSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // Rate 3 is SensorManager.SENSOR_DELAY_NORMAL. Each call adds this activity as a
            // listener again, which is why onResume only calls it after a stop.
            sensorManager.registerListener(ManualScanActivity.this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), 3);
        }
    }

    /*
     * 初始化一个 Vibrator
     */
    public final void initVibrator() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    public final void initWaveView() {
        waveView = (SoundWaveView) findViewById(R.id.wv_wave);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.width = DimenUtil.screenWidth();
        // The view is as wide as the screen and 0.85 of that tall, e.g. a 1080 px screen gives
        // 1080 by 918.
        layoutParams.height = (int) (layoutParams.width * 0.85);
        waveView.setLayoutParams(layoutParams);
        // Runs after every redraw of the view, so while the newest sample stays above the
        // threshold each redraw vibrates again and sets the red warning text again.
        waveView.setOverflowCallback(isOverflow -> {
            if (isOverflow) {
                vibrateAlert();
                signalTipView.setText(R.string.Camerasearch_singal_yes);
                signalTipView.setTextColor(0xFFD81E06);
            } else {
                signalTipView.setText(R.string.Camerasearch_singal_not);
                signalTipView.setTextColor(getResources().getColor(R.color.t6));
            }
        });
    }

    // 停止传感器
    public final void stopSensorOnce() {
        // The flag makes calls from both onPause and then onDestroy unregister only once.
        if (!sensorListening) {
            unregisterSensor();
            sensorListening = true;
        }
    }

    public final void unregisterSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }


    @Override
    public void initPage(Bundle savedInstanceState) {
        initToolbar();
        titleBarView.setSubPageTitle(R.string.Camerasearch_title_test);
        titleBarView.setPageRightBtn(this, 0,R.string.Camerasearch_Intro_tips);
        TextView right = titleBarView.getPageRight();
        if(right!=null) {
            right.setGravity(Gravity.CENTER_VERTICAL);
            right.setCompoundDrawablePadding(DimenUtil.dpToPixels(5.0F));
            right.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.ic_tip, 0);
        }
        signalTipView = findViewById(R.id.tv_signal_tip);
        signalValueView = findViewById(R.id.tv_signal_value);
        initWaveView();
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initOther() {

    }

    /**
     * 报警，并震动一次
     */
    public void vibrateAlert() {
        // One 200 ms pulse per call; called from the overflow callback.
        vibrator.vibrate(200);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This also covers pages destroyed without passing through onPause.
        stopSensorOnce();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Readings stop whenever the page is paused, and start again in onResume.
        stopSensorOnce();
    }

    @Override
    public void onResume() {
        super.onResume();

        // False means listening was never stopped, so registering here would add the same listener
        // a second time.
        if (sensorListening) {
            registerSensor();
            sensorListening = false;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            float x = sensorEvent.values[SensorManager.DATA_X];
            float y = sensorEvent.values[SensorManager.DATA_Y];
            float z = sensorEvent.values[SensorManager.DATA_Z];

            // Example: x=60, y=60, z=0 gives sqrt(7200) = 84.8528…, rounded half-up to 84.85. That
            // is above the threshold of 80, so the text takes the warning color; values at or
            // below 80 get the other color.
            double magnitude = Math.sqrt(x * x + y * y + z * z);
            currentValue = BigDecimal.valueOf(magnitude).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
            if (currentValue > SoundWaveView.overflowThreshold) {
                signalValueView.setTextColor(0xFFFF8400);
            } else {
                signalValueView.setTextColor(0xFF3FFDFF);
            }
            signalValueView.setText(currentValue + "\u03bcT");
            waveView.setNewData(currentValue);
        }

    }

    @Override
    public void onRightClick() {
        trackEvent("CamDetect_tips_click");
        trackEvent("Cameradetect_tips_click");
        // Failures in inflating or creating the dialog are caught and only printed, so a failed
        // tap leaves the page as it was.
        try {
            View view = View.inflate(this, R.layout.dialog_camdetect_help, null);
            Dialog dialog = DialogHelper.createDialog(this, 0, view, 0, null);
            // The confirm button in the help layout is the only dismissal this code sets up.
            view.findViewById(R.id.btn_confirm).setOnClickListener(v -> dialog.dismiss());
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
