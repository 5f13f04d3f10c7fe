/*
 * Lets the user pick one of two desktop pop-up styles, stored as the boolean "choose_style1"
 * (default true), but only while the background pop-up permission is granted. Without it, a tap
 * records the wanted style in selectedStyle and shows a permission dialog. Its confirm action
 * opens the system settings, then either asks the user to confirm by hand or polls once a second
 * for the permission. refreshStyleSelection applies the pending choice when the page resumes with
 * the permission or when the user confirms by hand, and polling is cancelled on destroy.
 */
package com.cylerix.android.keepsafe.ui.charge;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.ui.dialog.PermissionUserConfirmDialog;
import com.cylerix.android.keepsafe.ui.dialog.PermissonSingleDialog;
import com.cylerix.android.keepsafe.widget.FloatWindow;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.PermissionsHelper;

import app.base.AppContextHolder;
import app.storage.AppUtils2;
import app.storage.KeyValueStore;
import app.analytics.EventTracker;
import app.ads.interstitial.PermissionCheckKt;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ChargeStyleActivity extends BaseActivity {
    /**
     * style1 and style2 are assigned by ChargeStyleActivity_ViewBinding, which also routes their
     * clicks to onClickView.
     */
    public ImageView style1;
    public ImageView style2;
    /**
     * Pending choice: 0 for none, 1 or 2 for the style tapped while the permission was missing;
     * reset to 0 once applied.
     */
    public int selectedStyle = 0;
    public PermissonSingleDialog permissionDialog2;

    @Override
    public int getLayoutId() {
        return R.layout.activity_charge_style;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initOther() {

    }

    @Override
    public void initPage(Bundle savedInstanceState) {
        initToolbar();
        titleBar.setSubPageTitle(R.string.ChargeProtection_Title);
        // Without the permission neither image is changed here.
        if (PermissionCheckKt.isBackgroundPopAllowed(this)) {
            boolean isStyle1 = KeyValueStore.getInstance().getBoolean("choose_style1", true);
            if (isStyle1) {
                style1.setImageResource(R.drawable.ic_choose);
                style2.setImageResource(R.drawable.ic_un_choose);
            } else {
                style2.setImageResource(R.drawable.ic_choose);
                style1.setImageResource(R.drawable.ic_un_choose);
            }
            KeyValueStore.getInstance().getBoolean("choose_style1", true);
        }
    }

    /**
     * The two cases mirror each other: with the permission the choice is saved and reported at
     * once, otherwise it waits in selectedStyle for refreshStyleSelection.
     */
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.style1_choose:
                if (PermissionCheckKt.isBackgroundPopAllowed(this)) {
                    style1.setImageResource(R.drawable.ic_choose);
                    style2.setImageResource(R.drawable.ic_un_choose);
                    KeyValueStore.getInstance().putBooleanMmkv("choose_style1", true);
                    EventTracker.report("function_desk_popup_style1", "Y");
                    EventTracker.report("function_desk_popup_style2", "N");
                } else {
                    selectedStyle = 1;
                    requestPermission();
                }
                break;
            case R.id.style2_choose:
                if (PermissionCheckKt.isBackgroundPopAllowed(this)) {
                    style2.setImageResource(R.drawable.ic_choose);
                    style1.setImageResource(R.drawable.ic_un_choose);
                    KeyValueStore.getInstance().putBooleanMmkv("choose_style1", false);
                    EventTracker.report("function_desk_popup_style1", "N");
                    EventTracker.report("function_desk_popup_style2", "Y");
                } else {
                    selectedStyle = 2;
                    requestPermission();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the settings screen resumes this activity, so a style tapped before the
        // permission was granted is applied now.
        if (PermissionCheckKt.isBackgroundPopAllowed(this)) {
            refreshStyleSelection();
        }
        // Paired with the showPermissionBackPop call posted in requestPermission.
        FloatWindow.INSTANCE.dismissPermissionBackPopAndCallback(AppContextHolder.getInstance().getContext());
    }

    /**
     * 申请权限
     */
    public final void requestPermission() {
        // Built once and reused; its confirm action captures this activity.
        if (permissionDialog2 == null) {
            permissionDialog2 = new PermissonSingleDialog();
            permissionDialog2.setPermissionName(PermissionCheckKt.getBackgroundPopPermissionName(this));
            permissionDialog2.setDescriptionResId(R.string.ChargeProtection_Permission);
            permissionDialog2.setConfirmAction(() -> {
                trackEvent("BatteryProtection_HoutaiPermission_Click");
                permissionDialog2.dismissAllowingStateLoss();
                PermissionCheckKt.openPermissionSettings(this);
                // Posted 500 ms later, after the settings screen has been asked to open.
                AppContextHolder.postDelayed(() -> FloatWindow.INSTANCE.showPermissionBackPop(this), 500);
                // If AppUtils2.needsExtraPermission holds on an SDK below Lollipop, or background
                // use is restricted, the user gets the manual confirmation dialog; otherwise the
                // permission is polled.
                if (((AppUtils2.needsExtraPermission() && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) || AppUtils2.isBackgroundRestricted()) {
                    showConfirmDialog();
                } else {
                    startPolling();
                }
                return null;
            });
        }
        // Showing a fragment dialog is skipped while the activity is finishing.
        if (!isFinishing()) {
            permissionDialog2.show(getSupportFragmentManager());
            trackEvent("BatteryProtection_HoutaiPermission_Show");
        }
    }

    public Disposable pollingSubscription;
    public PermissionUserConfirmDialog confirmDialog;

    public final void startPolling() {
        // Cancelling first keeps at most one interval running if confirm is tapped repeatedly.
        cancelPolling();
        pollingSubscription = Observable.interval(1L, TimeUnit.SECONDS)
                .subscribe(aLong -> {
                    boolean res = PermissionsHelper.hasBackgroundStartPermission(AppContextHolder.getInstance().getContext());
                    if (res) {
                        trackEvent("BatteryProtection_HoutaiPermission_Opened");
                        openActivity(ChargeStyleActivity.class);
                        cancelPolling();
                    }
                }, throwable -> {
                });
    }

    public final void cancelPolling() {
        if (pollingSubscription != null) {
            pollingSubscription.dispose();
        }
        // Nulling the field makes a second call do nothing.
        pollingSubscription = null;
    }

    public final void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new PermissionUserConfirmDialog();
            confirmDialog.setConfirmDescription();
            // "Not sure" sends the user back to the permission settings; this action does not
            // dismiss the dialog.
            confirmDialog.setNotSureAction(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    PermissionCheckKt.openPermissionSettings(AppContextHolder.getInstance().getContext());
                    return null;
                }
            });
            confirmDialog.setConfirmAction(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    confirmDialog.dismissAllowingStateLoss();
                    // Relies on the user's answer: the flag is stored and the pending style
                    // applied without rechecking the permission.
                    KeyValueStore.getInstance().putBooleanMmkv("open_background_pop_permission", true);
                    trackEvent("BatteryProtection_HoutaiPermission_Opened");
                    refreshStyleSelection();
                    return null;
                }
            });
        }
        if (!isFinishing()) {
            confirmDialog.show(getSupportFragmentManager());
        }
    }

    public final void refreshStyleSelection() {
        // Same persistence and events as the permitted cases in onClickView.
        if (selectedStyle == 1) {
            style1.setImageResource(R.drawable.ic_choose);
            style2.setImageResource(R.drawable.ic_un_choose);
            KeyValueStore.getInstance().putBooleanMmkv("choose_style1", true);
            EventTracker.report("function_desk_popup_style1", "Y");
            EventTracker.report("function_desk_popup_style2", "N");
            selectedStyle = 0;
        } else if (selectedStyle == 2) {
            style2.setImageResource(R.drawable.ic_choose);
            style1.setImageResource(R.drawable.ic_un_choose);
            KeyValueStore.getInstance().putBooleanMmkv("choose_style1", false);
            EventTracker.report("function_desk_popup_style1", "N");
            EventTracker.report("function_desk_popup_style2", "Y");
            selectedStyle = 0;
        }
    }
}
