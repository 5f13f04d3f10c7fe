/*
 * Main battery screen. initView shows BatteryMonitor's percent snapshot. initData logs how the
 * screen was reached, may save a one-time health estimate and starts a BatteryHealthHelper. After
 * that, each BatteryStateEvent from RxBus refreshes the percent text, the gauge and the
 * remaining-time text. The buttons open the charge, loss and mode screens, or start a check that
 * needs every permission; a missing permission leads to a dialog, the settings screen and a
 * once-a-second Timer poll. The waitingPermission flag makes onResume repeat the check when the
 * user returns.
 */
package com.cylerix.android.battery.ui;

import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.battery.R;
import com.cylerix.android.battery.ui.dialog.PermissionDoubleDialog;
import com.cylerix.android.battery.ui.dialog.PermissionSingleDialog;
import com.cylerix.android.battery.ui.loss.LossActivity;
import com.cylerix.android.battery.ui.mode.ModeActivity;
import com.cylerix.android.battery.widget.BatteryMainView;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;

import app.battery.core.module.event.BatteryStateEvent;
import app.battery.core.module.info.BatteryInfo;
import app.battery.core.module.monitor.BatteryMonitor;
import app.battery.core.module.monitor.data.manager.BatteryHealthHelper;
import app.battery.core.module.router.BatteryRouterModule;
import com.cylerix.android.battery.util.CommonUtils;
import app.permission.PermissionHelperKtKt;
import app.base.AppContextHolder;
import com.pelrivik.android.base.RxBus;
import app.storage.KeyValueStore;
import com.android.skyunion.component.ComponentFactory;
import io.reactivex.disposables.Disposable;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class BatteryMainActivity extends BaseActivity {

    public TextView perscentText;
    public TextView usageTimeText;
    public BatteryMainView batteryView;
    /**
     * Snapshot taken when the activity object is built. It is replaced on each BatteryStateEvent,
     * and it is the value estimateBatteryHealth compares with 100.
     */
    public int percent = BatteryMonitor.INSTANCE.getPercent();
    /**
     * Read once at construction and not refreshed in this class, so estimateBatteryHealth judges
     * charging by that early status.
     */
    public int batteryStatus = BatteryMonitor.INSTANCE.getStatus();
    /**
     * Serves both as the divisor for the health percentage and as the base of the remaining-time
     * estimate.
     */
    public float batteryCapacity = (float) CommonUtils.getUserCapacity(this);
    public Timer timer;
    public PermissionDoubleDialog doubleDialog;
    public PermissionSingleDialog singleDialog;
    /**
     * Set when the user is sent to the permission settings; onResume and the grant poll clear it.
     */
    public boolean waitingPermission;
    private Disposable batteryStateDisposable;

    @Override
    public int getLayoutId() {
        return R.layout.battery_main_layout;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        logEvent("BatteryDoctor_Home_Show");
        logEvent("Sum_BatteryDoctor_Use");
        setStatusBarColor(R.color.gradient_blue_start);

        titleBar.setSubPageTitle(R.string.Battery_monitor_txt1);
        titleBar.setBackgroundColorResource(getResources().getColor(R.color.gradient_blue_start));

        perscentText = findViewById(R.id.tv_percent);
        usageTimeText = findViewById(R.id.tv_times);
        batteryView = findViewById(R.id.battery_main_view);

        perscentText.setText(String.valueOf(percent));
        // Only a zero reading gets a remaining-time text here, computed from 0; any other value
        // waits for the first BatteryStateEvent.
        if(percent == 0){
            usageTimeText.setText(CommonUtils.getRemainTimeText((long)percent, this));
        }
    }

    @Override
    public void initData() {
        // The charge flag defaults to true, so the charging branch also checks hasExtra and logs
        // only when the intent really carried true. An explicit false logs the non-charging event
        // instead.
        boolean isCharge  = getIntent().getBooleanExtra("intent_param_charge",true);
        int from = getIntent().getIntExtra("INTENT_PARAM_FROM", 0);

        if(from == 1){
            logEvent("Notification_Batterytoolbar_Click");
            logEvent("intoapp_fromnotification");
        }

        if(isCharge && getIntent().hasExtra("intent_param_charge")){
            logEvent("Notification_BatteryDoctor_Charging_Click");
        }else if(!isCharge){
            logEvent("Notification_BatteryDoctor_Non-charging_Click");
        }


        // Runs before the helper starts and saves nothing unless percent is 100 and no estimate
        // has been saved yet.
        estimateBatteryHealth();
        batteryMonitor = new BatteryHealthHelper();
        batteryMonitor.start();
    }


    public BatteryHealthHelper batteryMonitor;



    @Override
    public void subscribeBatteryState() {
        batteryStateDisposable = RxBus.getInstance().toObservable(BatteryStateEvent.class).subscribe(event->{
            BatteryInfo batteryInfo = event.batteryInfo;
            perscentText.setText(String.valueOf(batteryInfo.getPercent()));
            percent = batteryInfo.getPercent();
            batteryView.setPercentValue(percent);

            //按电池容量估算剩余使用时间,单位是毫秒
            long useTime = KeyValueStore.getInstance().getLong("battery_use_time", 0);
            // The full-battery time is computed once from capacity and cached under
            // battery_use_time, so later events only scale it. For example, a capacity of 3000
            // gives 3000 / 3000 × 6.552E7 = 65,520,000 stored.
            if(useTime == 0){
                useTime = (long)(batteryCapacity / 3000 * 6.552E7F);
                KeyValueStore.getInstance().putLong("battery_use_time", useTime);
            }
            // Scales the full-battery time by the charge left, so at 50 percent the 65,520,000
            // becomes 32,760,000. The compound assignment casts the float product back to long.
            useTime *= (percent / 100.0f);
            L.log( "BatteryMainActivity percent " + percent + " useTime " + useTime + " " + CommonUtils.getRemainTimeText(useTime, this));
            usageTimeText.setText(CommonUtils.getRemainTimeText(useTime, this));
        }, error -> {
            L.log( "battery error : " + error.toString());
        });
    }

    @Override
    public void initRouter() {
        ComponentFactory.getInstance().setBatteryProvider(new BatteryRouterModule());
    }

    /**
     * Creates at most one timer, so a second call while polling does nothing. The task runs on the
     * Timer thread right away and then every 1000 ms, and returns early while any permission is
     * still missing.
     */
    public final void startPermissionPolling() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    int count = PermissionHelperKtKt.getMissingPermissions(getApplicationContext()).size();
                    if (count != 0) {
                        return;
                    }

                    // Dialog and view work is posted to the main thread. Once there, it closes the
                    // single dialog, stops the poll and clears waitingPermission. It then finishes
                    // the activity started for request code 101, the code passed to
                    // openPermissionSettings, reopens this screen and runs cleanAll.
                    AppContextHolder.runOnUiThread(() -> {
                        if (singleDialog != null) {
                            singleDialog.dismissAllowingStateLoss();
                            singleDialog = null;
                        }
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

                        waitingPermission = false;
                        logEvent("Permission_Enable_Success");
                        finishActivity(101);
                        openActivity(BatteryMainActivity.class);
                        ComponentFactory.getInstance().getCleanProvider().cleanAll(getApplicationContext());
                    });
                }
            }, 0, 1000);
        }
    }

    public final void estimateBatteryHealth() {
        // A stored 1 means an estimate was already saved, so this method never recomputes it.
        boolean isEstimate = KeyValueStore.getInstance().getIntWithDefault("is_estimate_health", 0) == 1 ? true : false;
        if (isEstimate) {
            return;
        }
        if (percent != 100) {
            return;
        }
        //随机生成的健康度 86-94
        int bh;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager mBatteryManager = (BatteryManager) getApplicationContext().getSystemService(BATTERY_SERVICE);
            // Android reports the charge counter in microampere-hours, so the division by 1000
            // below yields mAh.
            Long chargeCounter = mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
            //电池剩余容量 mAh
            int afterCapacity = (int) (chargeCounter / 1000);
            //剩余容量占电池容量的百分比
            float cur = afterCapacity == 0.0F ? 0.0F : ((float) afterCapacity / (float) this.batteryCapacity) * 100.0F;
            // Charge as a whole percentage of the user capacity. For example, 3600 mAh against
            // 4000 gives 90, which the branch below stores directly as the health.
            int current = (int) cur;
            if (current < 80 && batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                // nextInt(9) yields 0 to 8, so adding 86 keeps the stored value between 86 and 94.
                bh = (new Random()).nextInt(9) + 86;
                KeyValueStore.getInstance().putIntMmkv("battery_health", bh);
                KeyValueStore.getInstance().putIntMmkv("is_estimate_health", 1);
            }
            if (current > 80 && current <= 100 && batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                KeyValueStore.getInstance().putIntMmkv("battery_health", current);
                KeyValueStore.getInstance().putIntMmkv("is_estimate_health", 1);
            }
            // A reading above the capacity, e.g. 4400 against 4000 giving 110, is stored as 100.
            if (current > 100 && batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING){
                KeyValueStore.getInstance().putIntMmkv("battery_health", 100);
                KeyValueStore.getInstance().putIntMmkv("is_estimate_health", 1);
            }
        } else {
            // Below API 21 the charge counter is not read, so a full battery while charging always
            // gets the random 86 to 94 value.
            if (batteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                bh = (new Random()).nextInt(9) + 86;
                KeyValueStore.getInstance().putIntMmkv("battery_health", bh);
                KeyValueStore.getInstance().putIntMmkv("is_estimate_health", 1);
            }
        }
    }

    /**
     * Receives the clicks wired by BatteryMainActivity_ViewBinding and dispatches on the view id.
     */
    public void onClickView(View view){
        if(view.getId() == R.id.charge){
           logEvent("Battery_Charging_Click");
           openActivity(ChargeActivity.class);
        }else if(view.getId() == R.id.health){
            logEvent("Battery_Health_Click");
            openActivity(LossActivity.class);
        }else if(view.getId() == R.id.mode){
            logEvent("Battery_Mode_Click");
            openActivity(ModeActivity.class);
        }else if (view.getId() == R.id.btn_scan){
            logEvent("Battery_Check_Click");

            // cleanAll runs only when no permission is missing; otherwise the permission dialog
            // opens with a close label and a callback that ignores the result.
            int leftCount = PermissionHelperKtKt.getMissingPermissions(this).size();
            if(leftCount == 0){
                ComponentFactory.getInstance().getCleanProvider().cleanAll(this);
            }else{
                showPermissionDialog(R.string.close, isLater -> {});
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        batteryView.setPercentAnim(percent);
        // After the user returns from settings, the check is repeated by clicking the scan button,
        // which either runs cleanAll or shows the dialog again.
        if (waitingPermission) {
            waitingPermission = false;
            int leftCount = PermissionHelperKtKt.getMissingPermissions(getApplicationContext()).size();
            if (leftCount == 0) {
                logEvent("Permission_Enable_Success");
            }
            findViewById(R.id.btn_scan).performClick();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (batteryStateDisposable != null) {
            batteryStateDisposable.dispose();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleanup happens only when the activity is finishing, not on an ordinary stop; any error
        // while dismissing is caught and printed.
        if (isFinishing()) {
            try {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
                if (doubleDialog != null && doubleDialog.isVisible()) {
                    doubleDialog.dismissAllowingStateLoss();
                }
                if (singleDialog != null && singleDialog.isVisible()) {
                    singleDialog.dismissAllowingStateLoss();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

   /**
    * Builds the two-button dialog and shows it unless the activity is finishing. The cancel button
    * reports true to lis and closes the dialog. The confirm button reports false, sets
    * waitingPermission, opens the settings with request code 101 and starts the grant poll. Each
    * lambda returns null to satisfy the callback's return type.
    */
   public final void showPermissionDialog(int confirmText, PermissionDoubleDialog.ResultCallback lis) {

        // 开启权限的弹窗
        doubleDialog = new PermissionDoubleDialog();
        String text = PermissionHelperKtKt.getAppUsePermissionText(this);
        doubleDialog.setPermission(text);
        doubleDialog.setContentTextRes(R.string.safety_txt_authorityenabletips);
        if (!isFinishing()) {
            doubleDialog.show(getSupportFragmentManager());
        }
        doubleDialog.setNotSureText(getString(R.string.safety_txt_authorityenable));
        doubleDialog.setConfirmText(getString(confirmText));
        doubleDialog.setCancelClick(() -> {
            logEvent("Permission_NotAllow_Continue");
            lis.onResult(true);
            if (doubleDialog != null) {
                doubleDialog.dismiss();
                doubleDialog = null;
            }
            return null;
        });
        doubleDialog.setConfirmClick(() -> {
            lis.onResult(false);
            logEvent("Permission_Enable");
            if (doubleDialog != null) {
                doubleDialog.dismiss();
                doubleDialog = null;
            }
            waitingPermission = true;
            PermissionsHelper.openPermissionSettings(this, 101);
            startPermissionPolling();
            return null;
        });
    }

}
