/*
 * Decides and records whether the device has a usable auto-start screen, and sends the user to the
 * system screens or in-app guide pages for auto-start, overlay, notification-listener and
 * app-detail settings. Each launch uses startActivityForResult with a request code, so results
 * come back to the calling activity's onActivityResult. Several launches also post a floating
 * permission view 500 ms later. showAutoStartCheckDialog shows a confirmation dialog and then
 * calls showAutoStartGuide, which picks the screen by ROM in a fixed order. Answers from the
 * dialog are stored in MMKV and passed to an optional callback, while guideShown is a process-wide
 * flag kept only in memory.
 */
package com.cylerix.android.keepsafe.util;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.android.pelrivik.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.ui.permission.HWAutoStartGuideActivity;
import com.cylerix.android.keepsafe.ui.permission.OppoAutoStartGuideActivity;
import com.cylerix.android.keepsafe.ui.permission.PermissionUserCheckDialog;
import com.cylerix.android.keepsafe.widget.FloatWindow;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.SPHelper;


public class CleanPermissionHelper {


    /**
     * 保存当前是否有开机自动拉起的权限
     */
    public static void saveAutoStartPermission() {
        // The flag is true if any one ROM check passes. Because || short-circuits, the Huawei
        // activity lookup only runs when the device is not MIUI. The ROM version must be strictly
        // above 3.1, so exactly 3.1 gives false on an overlay-guide ROM.
        boolean hasPermission = DeviceUtils.isMiui()//小米手机
                || isHuaweiStartupManagerPresent()//华为8.0及以上
                || (DeviceUtils.isOverlayGuideRom() && DeviceUtils.getRomVersion() > 3.1)
                || DeviceUtils.isOppo();


        // Stored under the same key that hasAutoStartPermission reads, so that method reflects
        // only the last time this one ran.
        SPHelper.getInstance().putBooleanMmkv("has_auto_start_permission", hasPermission);
    }

    /**
     * 华为8.0及以上，且存在自启动管理界面
     */
    private static boolean isHuaweiStartupManagerPresent() {
        // All three conditions must hold. The activity lookup only runs on a Huawei device at API
        // 26 (Android 8.0) or above, because && stops at the first false.
        return DeviceUtils.isHuawei() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && DeviceUtils.isActivityExists(BaseApp.getInstance().getContext(),
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
    }


    /**
     * 是否已获得自启动权限
     */
    public static boolean hasAutoStartPermission() {
        // Reads the value written by saveAutoStartPermission, with false passed as the default for
        // when nothing has been saved yet.
        return SPHelper.getInstance().checkFlag("has_auto_start_permission", false);
    }


    /**
     * 是否已获得存储权限
     */
    public static boolean hasStoragePermission() {
        // Both read and write external storage must be granted; if either is missing the result is
        // false.
        return PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }


    /**
     * Kept only in a static field, so it starts false in each new process. Since no method here
     * clears it, it stays true once markGuideShown has run.
     */
    private static boolean guideShown = false;

    public static boolean isGuideShown() {
        return guideShown;
    }

    /**
     * 是否需要自启动权限
     */
    public static boolean needsAutoStartGuide() {
        // Looks only at the two guide-ROM tests from DeviceUtils, not at the MIUI, Huawei or Oppo
        // checks that saveAutoStartPermission uses.
        return DeviceUtils.isOverlayGuideRom() || DeviceUtils.isAutoStartGuideRom();
    }
    /**
     * 标记已经引导过
     */
    public static void markGuideShown() {
        guideShown = true;
    }

    /**
     * 500ms 后显示悬浮窗
     */
    private static void postDelayedRecheck() {
        // Posted through BaseApp rather than shown at once, so the floating permission view
        // appears 500 ms after the settings screen was launched; it uses the application context,
        // not the activity.
        BaseApp.postDelayed(() -> FloatWindow.INSTANCE.showPermissionView(BaseApp.getInstance().getContext()), 500L);
    }




    /**
     * 跳转到设置 -> 应用 -> 应用详情界面
     *
     * @param activity    调用此方法的android.app.Activity
     * @param requestCode 用于onActivityResult()方法
     */
    public static void openAppDetailsSettings(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI carrying this app's own package name selects its own details page.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, requestCode);
        // The floating view is scheduled right after the screen is started; nothing here waits for
        // the activity result.
        postDelayedRecheck();
    }

    /**
     * 跳转到系统自启动界面
     *
     * @param isCheck 为true时跳转小米自启动界面，并延迟显示悬浮窗
     */
    public static void openAutoStartSettings(Activity activity, int requestCode, boolean isCheck) {
        // Any exception from the launch chain, including the final system-settings fallback, is
        // caught and printed here, and in that case no recheck is posted.
        try {
            startAutoStartActivity(activity, requestCode, isCheck);
            if (isCheck) {
                postDelayedRecheck();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 跳转到系统通知监听界面
     */
    public static void openNotificationListenerSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        activity.startActivityForResult(intent, requestCode);

    }


    /**
     * 获取系统自启动Intent 并startActivity，失败时依次尝试华为旧版界面和系统设置
     */
    private static void startAutoStartActivity(Activity activity, int requestCode, boolean isXiaoMi) {

        Intent intent = new Intent();
        // isXiaoMi picks between the MIUI auto-start manager and the Huawei startup list. Both are
        // explicit components, so the start throws when that package or activity is absent on the
        // device.
        intent.setComponent(new ComponentName(
                isXiaoMi ? "com.miui.securitycenter" : "com.huawei.systemmanager",
                isXiaoMi ? "com.miui.permcenter.autostart.AutoStartManagementActivity" : "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"));


        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            try {
                // The second try is always the other Huawei screen, even when the first try was
                // the MIUI one.
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"));
                activity.startActivityForResult(intent, requestCode);
            } catch (Exception ex) {
                // Last resort is the general Settings screen. If this also throws, the exception
                // goes to the caller, which in this code is openAutoStartSettings.
                Intent systemIntent = new Intent(Settings.ACTION_SETTINGS);
                activity.startActivityForResult(systemIntent, requestCode);
            }

        }
    }


    /**
     * 请求悬浮窗权限
     */
    public static void requestFloatWindowPermission(Activity activity, int requestCode, boolean disableGuide) {
        try {
            // The third argument is always false here.
            PermissionsHelper.requestOverlayPermission(activity, requestCode, false);
            postDelayedRecheck();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 弹出自启动确认dialog，提醒用户
     */
    public static void showAutoStartCheckDialog(FragmentActivity activity, final OnUserCheckCallback onUserCheckCallback) {
        final boolean isHuaWei = DeviceUtils.isHuawei();
        final PermissionUserCheckDialog dialog = new PermissionUserCheckDialog();
        if (isHuaWei) {
            // Event names differ only by the Huawei or generic prefix, and the same split is
            // applied to each button below.
            UpEventUtil.reportEvent("PermissionManagement_Huawei_AtuoCheck_Show", activity);
        } else {
            UpEventUtil.reportEvent("PermissionManagement_Atuo_AtuoCheck_Show", activity);
        }
        // Three handlers are passed in order: opened, not opened, and closed. The first two write
        // the answer to background_auto_start_is_allowed and report it as Y or N. Closing writes
        // nothing and only calls onCheckClosed; every handler tolerates a null callback.
        dialog.setListeners(view -> {
                    if (isHuaWei) {
                        UpEventUtil.reportEvent("PermissionManagement_Huawei_AtuoCheck_Opened_Click", activity);
                    } else {
                        UpEventUtil.reportEvent("PermissionManagement_Atuo_AtuoCheck_Opened_Click", activity);
                    }
                    UpEventUtil.reportProperty("permission_autostart", "Y");
                    SPHelper.getInstance().putBooleanMmkv("background_auto_start_is_allowed", true);
                    if (onUserCheckCallback != null) {
                        onUserCheckCallback.onAutoStartChecked(true);
                    }
                },
                view -> {
                    if (isHuaWei) {
                        UpEventUtil.reportEvent("PermissionManagement_Huawei_AtuoCheck_Unopened_Click", activity);
                    } else {
                        UpEventUtil.reportEvent("PermissionManagement_Atuo_AtuoCheck_Unopened_Click", activity);
                    }
                    UpEventUtil.reportProperty("permission_autostart", "N");
                    SPHelper.getInstance().putBooleanMmkv("background_auto_start_is_allowed", false);
                    if (onUserCheckCallback != null) {
                        onUserCheckCallback.onAutoStartChecked(false);
                    }
                },
                () -> {
                    if (isHuaWei) {
                        UpEventUtil.reportEvent("PermissionManagement_Huawei_AtuoCheck_Closed_Click", activity);
                    } else {
                        UpEventUtil.reportEvent("PermissionManagement_Atuo_AtuoCheck_Closed_Click", activity);
                    }
                    if (onUserCheckCallback != null) {
                        onUserCheckCallback.onCheckClosed();
                    }
                });
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_is_hw", false);
        dialog.setArguments(bundle);
        dialog.showDialog(activity.getSupportFragmentManager());
        // The guide or settings screen is launched right after the dialog is shown, so it opens on
        // top and the dialog is still there when the user comes back.
        showAutoStartGuide(activity);
    }


    /**
     * 按机型跳转自启动设置或引导页
     */
    public static void showAutoStartGuide(Activity activity) {
        // Order decides the branch when a device matches several checks: MIUI wins over Huawei,
        // then overlay-guide ROMs, then Oppo, and a device matching none gets no screen. System
        // screens use request code 1111 and the in-app guide activities use 1112.
        if (DeviceUtils.isMiui()) {
            openAutoStartSettings(activity, 1111, true);
        } else if (DeviceUtils.isHuawei()) {
            UpEventUtil.reportEvent("PermissionManagement_Huawei_Guide_Show", activity);
            activity.startActivityForResult(new Intent(activity, HWAutoStartGuideActivity.class), 1112);
        } else if (DeviceUtils.isOverlayGuideRom()) {
            requestFloatWindowPermission(activity, 1111, false);
        } else if (DeviceUtils.isOppo()) {
            UpEventUtil.reportEvent("PermissionManagement_Oppo_Guide_Show", activity);
            activity.startActivityForResult(new Intent(activity, OppoAutoStartGuideActivity.class), 1112);
        }
    }


    /**
     * onAutoStartChecked gets true from the opened button and false from the not-opened button;
     * onCheckClosed is called when the dialog is closed without an answer.
     */
    public interface OnUserCheckCallback {
        public void onAutoStartChecked(boolean isChecked);

        public void onCheckClosed();
    }


}
