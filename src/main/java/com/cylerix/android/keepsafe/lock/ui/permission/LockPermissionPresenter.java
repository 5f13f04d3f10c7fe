/*
 * Backs the lock permission screen. loadPermissionList builds one model per permission and hands
 * the list to the view: secret email and usage stats always, self start and background pop-up on
 * matching ROMs. handlePermissionClick opens the matching settings or guide for an unchecked
 * entry. For usage access with pop-ups allowed, it sets pendingReturn and starts a one-second
 * timer. Once no permission is missing, the timer dismisses the floating guide, cancels itself and
 * reopens the permission activity. stopTimer cancels that timer early.
 */
package com.cylerix.android.keepsafe.lock.ui.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.cylerix.android.keepsafe.lock.data.model.PermissionModel;
import com.cylerix.android.keepsafe.lock.ui.security.InputSaveEmailActivity;
import com.cylerix.android.keepsafe.lock.util.LockUtil;
import app.ads.interstitial.AutoStartChecker;
import app.ads.interstitial.PermissionCheckKt;
import com.cylerix.android.keepsafe.widget.FloatWindow;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.SPHelper;

import com.pelrivik.android.base.utils.RomUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LockPermissionPresenter extends BasePresenter<LockPermissionContract.View> implements LockPermissionContract.Presenter {

    /**
     * Set when usage access is requested while pop-ups are allowed. The timer task clears it and
     * reopens the permission page once.
     */
    private boolean pendingReturn;

    /**
     * Non-null while the watcher runs. Both stopTimer and the task itself null it, so a later
     * click can start a new timer.
     */
    private Timer checkTimer;

    public LockPermissionPresenter(Context context, LockPermissionContract.View view) {
        super(context, view);
    }

    private void openUsageAccessSettings() {
        PermissionsHelper.requestUsageStatsPermission(viewRef.get().getBaseActivity(), 10086);
        // The floating guide is posted 500 ms after the settings request is made.
        BaseApp.postDelayed(new Runnable() {
            @Override
            public void run() {
                showFloatWindowGuide();
            }
        }, 500L);

    }

    private void showSelfStartGuide() {
        // When the user reports a result, the whole list is reloaded so that the self-start entry
        // shows its new state. Dismiss and cancel leave the list as it is.
        AutoStartChecker.requestAutoStart(viewRef.get().getBaseActivity(), new AutoStartChecker.AutoStartDialogListener() {
            @Override
            public void onResult(boolean checked) {
                L.log("toOpenSettingsAndShowGuideSelfStart  onUserCheck : " + checked);
                loadPermissionList();
            }

            @Override
            public void onDismiss() {
                L.log("toOpenSettingsAndShowGuideSelfStart  onUserClose");
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void openSecretEmailInput() {
        Intent intent = new Intent(viewRef.get().getBaseActivity(), InputSaveEmailActivity.class);
        // The false extra marks this as an email change rather than the first email setup.
        intent.putExtra("is_first_setting_email", false);
        viewRef.get().getBaseActivity().startActivity(intent);
    }

    private void openBackgroundPopPermission() {
        PermissionCheckKt.openPermissionSettings(context);
        // Opens the settings page and then overlays the back-pop guide window.
        FloatWindow.instance.showPermissionBackPop(context);
    }

    private void startPermissionWatcher() {
        // Only one watcher runs at a time. A call made while the timer exists does nothing.
        if (checkTimer == null) {
            checkTimer = new Timer();
            checkTimer.schedule(new TimerTask() {

                private void returnToPermissionPage() {
                    // Runs on the main thread through BaseApp.post. Cancelling the timer here
                    // stops further ticks once the return has happened.
                    if (viewRef.get().getBaseActivity().isFinishing()) {
                        return;
                    }
                    FloatWindow.instance.dismissPermissionView(context, false);
                    if (checkTimer != null) {
                        checkTimer.cancel();
                        checkTimer = null;
                    }
                    if (pendingReturn) {
                        pendingReturn = false;
                        Intent intent = new Intent(context, LockPermissionActivity.class);
                        intent.putExtra("intent_param_mode", 30);
                        viewRef.get().getBaseActivity().startActivity(intent);
                    }
                }

                @Override
                public void run() {
                    // Ticks run on the Timer's own thread. Each tick returns early while the
                    // screen is gone or any permission is still missing, and only then posts the
                    // UI work to the main thread.
                    if (context == null || viewRef.get() == null || viewRef.get().getBaseActivity().isFinishing()) {
                        return;
                    }
                    if (PermissionCheckKt.getAllMissingPermissions(context).size() != 0) {
                        return;
                    }
                    BaseApp.post(new Runnable() {
                        @Override
                        public void run() {
                            // On API 21 and up, an empty missing list is enough. Below that, usage
                            // stats must also be granted.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                returnToPermissionPage();
                            } else {
                                if (PermissionsHelper.hasPermission(context, Manifest.permission.PACKAGE_USAGE_STATS)) {
                                    returnToPermissionPage();
                                }
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }


    // -----------------------------------------------------------------------------------------------------------------------------------------------------
    // Interface methods
    // -----------------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void loadPermissionList() {
        // The list order is email, self start, background pop-up, then usage stats. Each checked
        // flag is read fresh when this runs.
        List<PermissionModel> permissionModels = new ArrayList<>();
        PermissionModel model = new PermissionModel();
        //mail permission
        model.title = context.getString(R.string.applock_txt_lock13);
        //mail permission
        model.description = context.getString(R.string.applock_txt_lock14);
        //permission type
        model.type = "lock_security_email";
        model.icon = R.drawable.ic_security_email;
        model.checked = !TextUtils.isEmpty(SPHelper.getInstance().getString("secret_email", ""));
        permissionModels.add(model);

        // Same ROM test that AppLockPresenter.showPermissionGuide uses for its self-start tip.
        if (RomUtils.needsBackgroundStartPermission() ||
                LockUtil.needAutoStartPermission() ||
                (DeviceUtils.isVersionCheckedRom() && DeviceUtils.getRomVersion() > 3.1) ||
                DeviceUtils.isSelfStartRom()) {
            PermissionModel selfStartModel = new PermissionModel();
            //self start permission
            selfStartModel.title = context.getString(R.string.applock_txt_lock15);
            //permission description
            selfStartModel.description = context.getString(R.string.applock_txt_lock16);
            //permission type
            selfStartModel.type = "background_self_start_is_allowed";
            selfStartModel.icon = R.drawable.ic_start_self;
            //check flag
            selfStartModel.checked = SPHelper.getInstance().checkFlag("background_auto_start_is_allowed", false);
            permissionModels.add(selfStartModel);
        }

        // The pop-up entry is listed on matching ROMs even when pop-ups are already allowed.
        // checked shows the current state.
        if ((DeviceUtils.isDateCheckedRom() && DeviceUtils.getRomBuildTime() >= 1471449600L) ||
                (DeviceUtils.isVersionCheckedRom() && DeviceUtils.getRomVersion() > 3.1)) {
            PermissionModel pop = new PermissionModel();
            pop.title = context.getString(R.string.applock_txt_lock6);//permission title
            pop.description = context.getString(R.string.applock_txt_lock16);//permission description
            pop.type = "allows_background_pop_up_interface";//permission type
            pop.icon = R.drawable.ic_bg_pop;
            pop.checked = PermissionCheckKt.isBackgroundPopAllowed(context);//check flag
            permissionModels.add(pop);
        }

        PermissionModel model1 = new PermissionModel();
        //usage stats permission
        model1.title = context.getString(R.string.applock_txt_lock7);
        model1.description = context.getString(R.string.applock_txt_lock16);
        model1.type = Manifest.permission.PACKAGE_USAGE_STATS;
        model1.icon = R.drawable.ic_app_visit;
        model1.checked = PermissionsHelper.hasPermission(BaseApp.getInstance().getContext(), model1.type);
        permissionModels.add(model1);

        viewRef.get().showPermissions(permissionModels);
    }

    @Override
    public void showFloatWindowGuide() {
        // Skipped once the activity is finishing.
        if (viewRef.get().getBaseActivity().isFinishing()) {
            return;
        }
        FloatWindow.instance.showPermissionView(context);
    }

    @Override
    public void stopTimer() {
        // 停止计时器
        if (checkTimer != null) {
            checkTimer.cancel();
            // purge drops the cancelled tasks, and nulling the field lets startPermissionWatcher
            // create a new timer.
            checkTimer.purge();
            checkTimer = null;
        }
    }

    @Override
    public void handlePermissionClick(PermissionModel model) {
        // Checked entries do nothing. An unknown type matches no case and does nothing either.
        if (!model.checked) {
            switch (model.type) {
                case Manifest.permission.PACKAGE_USAGE_STATS:
                    openUsageAccessSettings();
                    // The return watcher is armed only when background pop-ups are already
                    // allowed.
                    if (PermissionCheckKt.isBackgroundPopAllowed(context)) {
                        pendingReturn = true;
                        startPermissionWatcher();
                    }
                    break;
                case "lock_security_email":
                    openSecretEmailInput();
                    break;
                case "allows_background_pop_up_interface":
                    openBackgroundPopPermission();
                    break;
                case "background_self_start_is_allowed":
                    showSelfStartGuide();
                    break;
            }
        }
    }
}
