/*
 * Charging detail screen. initView finds the views and hides the title bar, and initData makes the
 * left button finish the screen. Each BatteryStateEvent from RxBus refreshes temperature, voltage,
 * current capacity, health, capacity, technology, the time since the last full charge and the
 * percent. It then fills either the remaining-use text or the time-to-full text and sets the
 * circular progress. The isCharging and isDischarging flags make each state's analytics event fire
 * once per change of state, and onDestroy disposes the subscription.
 */
package com.cylerix.android.battery.ui;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.battery.R;
import com.cylerix.android.battery.widget.BatteryStatus;
import com.cylerix.android.battery.widget.BatteryStatusBar;
import com.pelrivik.android.base.coustom.view.CircleProgressBar;
import com.pelrivik.android.base.utils.L;
import com.blankj.utilcode.util.SpanUtils;

import app.battery.core.module.event.BatteryStateEvent;
import app.battery.core.module.info.BatteryInfo;
import com.cylerix.android.battery.util.CommonUtils;
import com.pelrivik.android.base.RxBus;
import app.storage.KeyValueStore;
import io.reactivex.disposables.Disposable;
import app.analytics.EventTracker;

public class ChargeActivity extends BaseActivity {

    public CircleProgressBar progressBar;
    public BatteryStatusBar batteryStatusBar;
    public TextView chargeStatus;
    public TextView chargeTime;
    public TextView chargedTime;
    public BatteryStatus batteryTemp;
    public BatteryStatus batteryV;
    public BatteryStatus batteryElectricity;
    public TextView health;
    public TextView capacity;
    public TextView technology;
    public ValueAnimator chargeAnimator;
    public boolean isCharging;   // 充电状态事件是否上报
    public boolean isDischarging;   // 不充电状态事件是否上报
    public RelativeLayout lyCapacity;
    public RelativeLayout layout_ad;
    public TextView parentBattery;
    public BatteryInfo batteryInfo;
    public TextView btnLeft;
    private Disposable batteryStateDisposable;


    @Override
    public int getLayoutId() {
        return R.layout.activity_charge;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        logEvent("NotificationBarChargingMasterClick");
        titleBar.setVisibility(View.GONE);
        setStatusBarColor(R.color.gradient_blue_start);
        progressBar = findViewById(R.id.progress_bar);
        batteryStatusBar = findViewById(R.id.battery_status_bar);
        chargeStatus = findViewById(R.id.tv_charge_status);
        chargeTime = findViewById(R.id.tv_charge_time);
        chargedTime = findViewById(R.id.tv_charged_time);
        batteryTemp = findViewById(R.id.battery_temp);
        batteryV = findViewById(R.id.battery_v);
        batteryElectricity = findViewById(R.id.battery_electricity);
        health = findViewById(R.id.tv_health);
        capacity = findViewById(R.id.tv_capacity);
        technology = findViewById(R.id.tv_technology);
        lyCapacity = findViewById(R.id.ly_capacity);
        layout_ad = findViewById(R.id.layout_ad);
        parentBattery = findViewById(R.id.tv_parent_battery);
        btnLeft = findViewById(R.id.btn_left);
    }

    @Override
    public void initData() {
        EventTracker.init();
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChargeActivity.this.finish();
            }
        });
    }

    @Override
    public void initRouter() {
    }


    // 订阅电池状态
    @Override
    public void subscribeBatteryState() {
        batteryStateDisposable = RxBus.getInstance().toObservable(BatteryStateEvent.class).subscribe(event->{
            batteryInfo = event.batteryInfo;
            // Read on every event; it feeds the current-capacity figure, the capacity text and the
            // time-to-full estimate.
            double batteryCapacity = CommonUtils.getUserCapacity(this);

            batteryTemp.setData(batteryInfo.getTemperature(), "℃", getString(R.string.ChargeProtection_Temperature));

            batteryV.setData(batteryInfo.getVoltage(), "V", getString(R.string.ChargeProtection_Voltage));

            // Current capacity is percent × capacity / 100, truncated to int; for example, 60
            // percent of 4000 gives 2400 mAh.
            batteryElectricity.setData(String.valueOf((int) (batteryInfo.getPercent() * batteryCapacity / 100)), "mAh", getString(R.string.PowerSaving_Current_Capacity));
            //健康度
            health.setText(batteryInfo.getHealth());

            //最大容量mAh
            capacity.setText((int) batteryCapacity + "mAh");

            technology.setText(batteryInfo.getTechnology());

            //距上次充满电的时间
            long lastTimeFullCharged = KeyValueStore.getInstance().getLong("last_time_full_charged", 0);
            // A stored 0 means no full charge was recorded, so the no-last-recharge text is shown.
            // Otherwise the stored time is subtracted from System.currentTimeMillis() and the
            // difference is formatted.
            if (lastTimeFullCharged != 0) {
                lastTimeFullCharged = System.currentTimeMillis() - lastTimeFullCharged;
                chargedTime.setText(CommonUtils.formatDuration(lastTimeFullCharged));
            } else {
                chargedTime.setText(R.string.BatteryProtection_Recharge_Detail_noLastRecharge);
            }

            parentBattery.setText((batteryInfo.getPercent()) + "");
            // The event's charging flag, not the percent, chooses between the remaining-use text
            // and the time-to-full text.
            if (!batteryInfo.isCharging()) {
                //充电页面时间发送，放电或者充电状态发送
                showDischargingState();
                //放电
                chargeStatus.setText(R.string.BatteryProtection_Recharge_Discharging);
                //剩余使用时间
                long spanTime = (long) (KeyValueStore.getInstance().getLong("battery_use_time", 0) * batteryInfo.getPercent() / 100f);
                // spanTime uses the same scaling as the main screen: the cached full-battery time
                // times percent / 100, so 65,520,000 at 25 percent gives 16,380,000. If nothing
                // was cached it is 0.
                chargeTime.setText(getString(R.string.PowerSaving_Estimate_Remain_Use) + CommonUtils.getRemainTimeText(spanTime, this.getApplicationContext()));
                chargeTime.setVisibility(View.VISIBLE);
                batteryStatusBar.setUsingStatus(batteryInfo.getPercent());
            } else {
                //充电页面时间发送，放电或者充电状态发送
                showChargingState();
                //充电
                chargeTime.setVisibility(View.VISIBLE);
                chargeStatus.setText(R.string.ChargeProtection_Charing);
                batteryStatusBar.setChargeStatus(batteryInfo.getPercent());
                //计算充满所需的时间
                int remainPercent = 100 - batteryInfo.getPercent();  //100 - 当前电池的百分比
                // Hours = capacity × remaining percent / (charge current × 100). Example: 3000, 40
                // left and current 2000 give 120000 / 200000 = 0.6 hours, then 36 minutes. A
                // current that truncates to 0 has no estimate, so the time text is hidden.
                int chargeRate = (int) (batteryInfo.getChargeCurrent() * 100);
                double timeSpan = batteryCapacity * remainPercent;
                timeSpan = timeSpan / chargeRate;  //需要充电的时间,单位是小时
                timeSpan *= 60;  //分钟
                // At 100 percent the charge rate is ignored: the text shows the full-charge
                // minutes when they are non-zero, and the fully-charged text otherwise.
                if (batteryInfo.getPercent() == 100) {
                    if (batteryInfo.getFullChargeMinutes() != 0) {
                        chargeTime.setText(new SpanUtils().append(getString(R.string.ChargeProtection_31)).append(getString(R.string.ChargeProtection_Minutes, batteryInfo.getFullChargeMinutes())).create());
                    } else {
                        chargeTime.setText(R.string.ChargeProtection_Chared);
                    }
                } else if (chargeRate != 0) {
                    chargeTime.setText(new SpanUtils().append(getString(R.string.ChargeProtection_LastTime)).append(CommonUtils.getRemainTimeTextMinutes((int) timeSpan, this.getApplicationContext())).create());
                } else {
                    chargeTime.setVisibility(View.GONE);
                }
            }
            animateProgress(progressBar, batteryInfo.getPercent());

        },error->{
            // Errors are only logged. Under the RxJava contract no further events arrive after
            // onError, so the screen then stops updating.
            L.log( "battery error : " + error.toString());
        });
    }

    @Override
    public void onDestroy() {
        // Disposing stops further event callbacks into this activity's views as it is destroyed.
        if (batteryStateDisposable != null) {
            batteryStateDisposable.dispose();
        }
        super.onDestroy();
    }

    // 正在充电状态
    public final void showChargingState() {
        // The first charging event logs once and flips both flags, so the event logs again only
        // after a discharging event has flipped them back. showDischargingState mirrors this.
        if (!isCharging) {
            EventTracker.onEvent("BatteryDoctor_Charing_Charing_Show");
            isCharging = true;
            isDischarging = false;
        }
    }

    // 没充电状态
    public final void showDischargingState() {
        if (!isDischarging) {
            EventTracker.onEvent("BatteryDoctor_Charing_Discharing_Show-charging_Show");
            isCharging = false;
            isDischarging = true;
        }
    }


    /**
     * Only the first event animates: a bar that already shows progress jumps straight to the new
     * value. From 0, the value climbs to the target, e.g. 0 to 80, over 1500 ms, and the bar is
     * set on every animation frame.
     */
    public final void animateProgress(CircleProgressBar view, int endProgress) {
        // 已有进度时直接设置,否则从0开始做动画
        if (view.getProgress() > 0) {
            view.setProgress(endProgress);
            return;
        }
        int mProgressDuration = 1500;

        chargeAnimator = ValueAnimator.ofInt(0, endProgress).setDuration(mProgressDuration);
        chargeAnimator.addUpdateListener(animation->{
            view.setProgress((int) animation.getAnimatedValue());
        });
        chargeAnimator.start();
    }

}
