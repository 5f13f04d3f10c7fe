/*
 * Shows battery details and charging stages for the device. Each battery event from the event bus
 * rewrites health, temperature, voltage, level and the progress ring, then fills either the
 * charging-stage panel or the usage-estimate panel. Capacity comes from the platform's internal
 * PowerProfile through reflection, and current comes from sysfs nodes chosen by the hardware
 * property. The stage number set while charging is what onDialogShow later checks before it shows
 * a tip. A countdown started at full charge is cancelled in onDestroy.
 */
package com.cylerix.android.keepsafe.ui.charge;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.android.battery.model.BatteryModel;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.coustom.view.CircleProgressBar;
import com.pelrivik.android.base.utils.L;
import com.blankj.utilcode.util.SpanUtils;

import lib.app.core.main.events.AppExitEvent;
import com.cylerix.android.keepsafe.command.BatteryReceiveCommand;
import lib.app.module.main.ui.charge.ChargeCountDownTimer;
import app.ui.dialog.CommonTipDialog;
import app.ads.interstitial.BatteryUtil;
import app.ads.interstitial.TemperatureFormatter;
import app.analytics.EventTracker;
import com.pelrivik.android.base.EventBus;
import app.storage.KeyValueStore;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;

public class PowerMsgActivity extends BaseActivity {
    public ImageView back;
    public CircleProgressBar progressBar;
    public TextView parentBattery;
    public TextView chargeTime;
    public ImageView imgCharge1;
    public TextView tvCharge1;
    public ImageView imgCharge2;
    public TextView tvCharge2;
    public ImageView imgCharge3;
    public TextView tvCharge3;
    public RelativeLayout lyCapacity;
    public TextView health;
    public TextView capacity;
    public TextView temperature;
    public TextView voltage;
    public TextView tvCharge;
    public LinearLayout vgCharging;
    public LinearLayout vgUsing;
    public TextView txvWeb;
    public TextView txvVideo;
    public TextView txvPhone;
    
    public ValueAnimator progressAnimator;
    public BatteryModel batteryModel;
    //0为无 1为Using 2为Charging
    public int chargeState = 0;
    /**
     * Charging stage, written only by updateChargingUi: 1 below 80, 2 for 80 to 99, 3 at 100. It
     * starts at 0, and updateDischargingUi does not reset it, so after unplugging onDialogShow
     * still matches the last stage reached.
     */
    public int chargeLevel = 0;
    public CountDownTimer countDownTimer;
    /**
     * Set once the countdown is created, so later battery events at full level do not start a
     * second timer. Nothing ever clears it.
     */
    public boolean countDownStarted = false;;

    
    @Override
    public int getLayoutId() {
        return R.layout.activity_power_msg;
    }
    
    @Override
    public void initView(Bundle savedInstanceState) {
        trackEvent("NotificationBarChargingMasterClick");
        trackEvent("Battery_Notification_charging_Click");
        trackEvent("Battery_charging_Show");
        EventTracker.track();
        titleBar.setVisibility(View.GONE);
        // Both hardware reads run synchronously during initView; the current read samples its
        // sysfs node five times with no pause between samples.
        L.d("battery PowerMsg "+getBatteryCapacity()+ "  current " + getBatteryCurrent());
    }
    
    @Override
    public void initListener() {
        // Defaults to false when the extra is absent, which picks the notification-bar event
        // names.
        boolean fromView = getIntent().getBooleanExtra("charge_from_view", false);
        trackEvent(fromView ? "BatteryProtection_Details_Show_Desk" : "BatteryProtection_Details_Show_FromNotificationbar");
        if(!fromView) trackEvent("Notificationbar_Charing_Click");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initExtra() {

    }

    @Override
    public void initData() {
        // Each BatteryReceiveCommand refreshes the whole screen, so every step below must tolerate
        // running many times; bindToLifecycle ties the subscription to this activity's lifecycle.
        EventBus.getInstance().toStickyObservable(BatteryReceiveCommand.class).compose(bindToLifecycle()).subscribe(it -> {
           batteryModel = it.batteryModel;
           health.setText(batteryModel.getHealth());
           // If the temperature text is null or not a decimal number, parsing throws and the raw
           // text is shown instead of the formatted value.
           try {
               temperature.setText(TemperatureFormatter.INSTANCE.format(Double.parseDouble(batteryModel.getTemperature())));
           } catch (Exception e) {
               temperature.setText(batteryModel.getTemperature());
               e.printStackTrace();
           }
           voltage.setText(batteryModel.getVoltage());
           parentBattery.setText("" + batteryModel.getLevel());
           // This branch runs before the capacity block because both branches set chargeTime
           // visibility, which the code below may change again.
           if (!batteryModel.isCharging()) {
               updateDischargingUi();
           } else {
               updateChargingUi();
           }
           animateProgress(progressBar, batteryModel.getLevel());
            double capacity = getBatteryCapacity();
            // Minutes to full: the missing share of capacity divided by the charge current, times
            // 60. With 4000 mAh, level 60 and current 1000, 4000*40/(100*1000)*60 = 96. A zero
            // current makes the quotient infinite, and the int cast below turns that into
            // Integer.MAX_VALUE.
            double powerMax = capacity * (100 - batteryModel.getLevel()) / (100 * batteryModel.getChargeCurrent()) * 60;
            // Zero means the reflective capacity read failed, so the capacity row and the estimate
            // line are hidden.
            if (capacity != 0) {
                // The product is cast to int before dividing by 100, so 4000 mAh at level 60 shows
                // "2400mAh / 4000mAh" with any fraction dropped.
                PowerMsgActivity.this.capacity.setText((int) (capacity * batteryModel.getLevel())/100 + "mAh" + " / " + (int) capacity + "mAh");
                if (batteryModel.getLevel() != 100) {
                    // Any level below 100 resets the stored countdown to ten minutes (600000 ms),
                    // so the next full charge starts from the full span.
                    KeyValueStore.getInstance().putLong("charge_count_down", 10*60*1000L);
                    SpanUtils spanUtils = new SpanUtils();
                    spanUtils.append(getString(R.string.ChargeProtection_LastTime));
                    spanUtils.append(getString(R.string.ChargeProtection_Minutes, (int) powerMax));
                    spanUtils.setForegroundColor(getResources().getColor(R.color.c7));
                    chargeTime.setText(spanUtils.create());
                } else {
                    long endTimestamp = KeyValueStore.getInstance().getLong("charge_count_down", 10*60*1000L);
                    // A stored -1 skips the countdown, while the protection times below still run.
                    if(endTimestamp != -1L && !countDownStarted) {
                        countDownStarted = true;
                        // Reads the stored duration again rather than reusing endTimestamp; ticks
                        // come every 60 seconds.
                        countDownTimer = new ChargeCountDownTimer(this, KeyValueStore.getInstance().getLong("charge_count_down", 10*60*1000L), 60*1000L);
                        countDownTimer.start();
                    }
                }
            } else {
                lyCapacity.setVisibility(View.GONE);
                chargeTime.setVisibility(View.GONE);
            }
            // When discharging, this overwrites chargeTime and makes it visible again, even if the
            // capacity branch hid it.
            if (!batteryModel.isCharging()) {
                updateProtectionTimes();
            }
        }, it -> {
            L.d("battery error : " + it.toString());
            it.printStackTrace();
        });

        EventBus.getInstance().toObservable(AppExitEvent.class).compose(bindToLifecycle()).subscribe(it -> {

        }, it -> L.d("退出应用异常:"+it.getMessage()));
    }

    /**
     * Returns 0 when either reflective step fails. If the constructor fails, the object stays
     * null, and invoking the instance method on null throws, which is caught.
     */
    public double getBatteryCapacity() {
        Object mPowerProfile_ = null;

        double batteryCapacity = 0;

        final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

        // 通过反射读取 PowerProfile 中的电池容量
        try {

            mPowerProfile_ = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class).newInstance(this);

        } catch (Exception e) {

            e.printStackTrace();

        }

        try {

            batteryCapacity = (Double) Class.forName(POWER_PROFILE_CLASS)

                    .getMethod("getAveragePower", java.lang.String.class)

                    .invoke(mPowerProfile_, "battery.capacity");

            return batteryCapacity;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return batteryCapacity;

    }
    
    /**
     * Converts remaining capacity into counts of uses with fixed divisors 290, 455, 387 and 150.
     * With b = 1000 the web count is 1000/290 = 3; with b = 200 the integer part is 0, so the
     * decimal form gives "0.7". String.format uses the default locale, so the decimal mark may be
     * a comma.
     */
    public final void updateProtectionTimes() {
        int b = BatteryUtil.getRemainingCapacity(this);
        //不足1时保留一位小数
        int timesWeb = b / 290;
        boolean webInteger = timesWeb > 0;
        String webTimes = webInteger ? "" + timesWeb : String.format("%.1f", b / 290.0);
        
        int timesVideo = b / 455;
        boolean videoInteger = timesVideo > 0;
        String videoTimes = videoInteger ? "" + timesVideo : String.format("%.1f", b / 455.0);
        
        
        int timesPhone = b / 387;
        boolean phoneInteger = timesPhone > 0;
        String phoneTimes = phoneInteger ? "" + timesPhone : String.format("%.1f", b / 387.0);
        
        
        int timesPIP = b / 150;
        boolean PIPInteger = timesPIP > 0;
        String PIPTimes = PIPInteger ? "" + timesPIP : String.format("%.1f", b / 150.0);

        SpanUtils spanUtilsWeb = new SpanUtils();
        spanUtilsWeb.append(getString(R.string.safety_txt_Batteryprotect5, webTimes));
        spanUtilsWeb.setForegroundColor(getResources().getColor(R.color.c7));
        // toString keeps only the characters, so the color span set above does not carry into the
        // TextView.
        String txvWebTxt = spanUtilsWeb.create().toString();

        SpanUtils spanUtilsVideo = new SpanUtils();
        spanUtilsVideo.append(getString(R.string.safety_txt_Batteryprotect5, videoTimes));
        spanUtilsVideo.setForegroundColor(getResources().getColor(R.color.c7));
        String txvVideoTxt = spanUtilsVideo.create().toString();

        SpanUtils spanUtilsPhone = new SpanUtils();
        spanUtilsPhone.append(getString(R.string.safety_txt_Batteryprotect5, phoneTimes));
        spanUtilsPhone.setForegroundColor(getResources().getColor(R.color.c7));
        String txvPhoneTxt = spanUtilsPhone.create().toString();

        txvWeb.setText(txvWebTxt);
        txvVideo.setText(txvVideoTxt);
        txvPhone.setText(txvPhoneTxt);

        SpanUtils spanUtilsPIP = new SpanUtils();
        spanUtilsPIP.append(getString(R.string.safety_txt_Batteryprotect4));
        spanUtilsPIP.append(getString(R.string.safety_txt_Batteryprotect5, PIPTimes));
        spanUtilsPIP.setForegroundColor(getResources().getColor(R.color.charge_green));

        // The usage line replaces whatever estimate chargeTime held and is passed as a span, so
        // its green color does apply.
        chargeTime.setText(spanUtilsPIP.create());
        chargeTime.setVisibility(View.VISIBLE);
    }

    /**
     * The event is tracked only on the transition into state 2, not on every battery update.
     */
    public final void updateChargingUi() {
        if(chargeState != 2) {
            trackEvent("Battery_charging_Show");
            chargeState = 2;
        }

        chargeTime.setVisibility(View.VISIBLE);
        tvCharge.setText(getString(R.string.ChargeProtection_Charing));
        // Only the current stage is highlighted here, and earlier highlights are not reset. Rising
        // from 79 to 80 leaves stage 1 green as well until updateDischargingUi darkens all three.
        if (batteryModel.getLevel() < 80) {
            tvCharge1.setTextColor(getResources().getColor(R.color.charge_green));
            imgCharge1.setImageResource(R.drawable.ic_charging_light);
            chargeLevel = 1;
        } else if (batteryModel.getLevel() == 100) {
            tvCharge3.setTextColor(getResources().getColor(R.color.charge_green));
            imgCharge3.setImageResource(R.drawable.ic_turbulent_flow_light);
            chargeLevel = 3;
            tvCharge.setText(getString(R.string.WiFiSafety_over));
        } else {
            tvCharge2.setTextColor(getResources().getColor(R.color.charge_green));
            imgCharge2.setImageResource(R.drawable.ic_continue_charging_light);
            chargeLevel = 2;
        }
        vgCharging.setVisibility(View.VISIBLE);
        vgUsing.setVisibility(View.GONE);
    }

    /**
     * Tracks its event only on entering state 1. It darkens all three stage icons and texts and
     * swaps the charging panel for the usage panel.
     */
    public final void updateDischargingUi() {
        if(chargeState != 1) {
            trackEvent("Battery_Discharging_Show");
            chargeState = 1;
        }

        chargeTime.setVisibility(View.GONE);
        tvCharge1.setTextColor(getResources().getColor(R.color.t5));
        imgCharge1.setImageResource(R.drawable.ic_charging_dark);
        tvCharge3.setTextColor(getResources().getColor(R.color.t5));
        imgCharge3.setImageResource(R.drawable.ic_turbulent_flow_dark);
        tvCharge2.setTextColor(getResources().getColor(R.color.t5));
        imgCharge2.setImageResource(R.drawable.ic_continue_charging_dark);
        vgCharging.setVisibility(View.GONE);
        vgUsing.setVisibility(View.VISIBLE);
        tvCharge.setText(getString(R.string.safety_txt_BatteryRemain));
    }

    /**
     * Bound as the click handler for all six stage views. A tip shows only when the tapped view's
     * stage equals chargeLevel, so taps on other stages, or any tap while chargeLevel is 0, do
     * nothing.
     */
    public void onDialogShow(View view) {
        int id = view.getId();
        int msg_res = -1;
        CommonTipDialog dialog = new CommonTipDialog();
        switch (id) {
            case R.id.img_charging_1:
            case R.id.tv_normal_charge:
                if (chargeLevel == 1) {
                    msg_res = R.string.ChargeProtection_Content2;
                }
                break;
            case R.id.img_charging_3:
            case R.id.tv_turbulent:
                if (chargeLevel == 3) {
                    msg_res = R.string.ChargeProtection_Content4;
                }
                break;
            case R.id.img_charging:
            case R.id.tv_charging_2:
                if (chargeLevel == 2) {
                    msg_res = R.string.ChargeProtection_Content3;
                }
                break;
            default:
        }
        if (msg_res != -1) {
            dialog.setContent(getString(msg_res));
            dialog.show(getSupportFragmentManager());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown from ticking after the activity is destroyed. The field
        // is still null if the full-level branch never ran.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * A bar at 0 is treated as first display and animated from 0 to the target over 2000 ms; any
     * later update jumps straight to the value. A bar left at 0 by a level of 0 animates again on
     * the next update.
     */
    public final void animateProgress(CircleProgressBar circleProgressBar, int progress) {
        int circleProgress = circleProgressBar.getProgress();
        if (circleProgress > 0) {
            circleProgressBar.setProgress(progress);
        } else {
            progressAnimator = ValueAnimator.ofInt(0, progress).setDuration(2000);
            progressAnimator.addUpdateListener(animation -> circleProgressBar.setProgress((int) animation.getAnimatedValue()));
            progressAnimator.start();
        }
    }

    /**
     * Each sample is divided by times before adding, so five reads of 100 sum to 5 × 20 = 100. A
     * failed read yields 0 through readIntFromFile and still counts toward the divisor. With
     * interval above 0, it also sleeps after the last sample.
     */
    public final float readAverageFromFile(String filename, int times, int interval) {
        if (times <= 0) {
            return 0;
        }
        float average = 0;
        for (int i = 0; i < times; i += 1) {
            try {
                average += Float.valueOf(readIntFromFile(filename, 0)) / times;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (interval > 0) {
                try {
                    Thread.sleep(interval);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return average;
    }

    /**
     * Parses only the first line as a base-10 integer. A missing file, an empty file (null line)
     * or non-numeric text returns defValue, and try-with-resources closes the reader in every
     * case.
     */
    public final int readIntFromFile(String filename, int defValue) {
        try (BufferedReader br = new BufferedReader(new FileReader(filename))) {
            String line = br.readLine();
            return Integer.parseInt(line, 10);
        } catch (Exception e) {
            return defValue;
        }

    }

    /**
     * Reads ro.hardware through reflection on SystemProperties and picks a sysfs node by the
     * prefix "mt"/"MT" or "qcom". Any other hardware, or any reflective failure, returns 0. Five
     * samples are averaged and rounded.
     */
    public final int getBatteryCurrent() {
        int current = 0;
        // 根据硬件平台读取对应的电流节点
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method getString = SystemProperties.getDeclaredMethod("get", String.class);
            String hardware = (String) getString.invoke(null, "ro.hardware");
            if (hardware.startsWith("mt") || hardware.startsWith("MT")) {
                current = Math.round(readAverageFromFile("/sys/class/power_supply/battery/device/FG_Battery_CurrentConsumption", 5, 0));
                L.d("battery MTK平台 " + current);
            } else if (hardware.startsWith("qcom")) {
                current = Math.round(readAverageFromFile("/sys/class/power_supply/battery/current_now", 5, 0));
                L.d("battery 高通平台 " + current);
                // Only the qcom value is made positive; the mt value keeps its sign.
                if (current < 0) {
                    current = -current;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return current;
    }
}
