/*
 * Base for the app's pages on top of RxBaseActivity. It sets the shared title bar, keeps the
 * screen on, applies the chosen locale to the context and manages a single loading dialog that is
 * created on demand and dropped on dismiss or destroy. Lifecycle overrides flush EventTracker when
 * a page is destroyed or the app leaves the foreground, and on destroy they remove the page from
 * ActivityStack and EventBus. Runtime permission answers are split into granted and denied lists
 * and passed to empty hooks that subclasses override. Permissions denied with "don't ask again"
 * lead to a dialog that sends the user to the app settings.
 */
package com.cylerix.android.keepsafe.ui.base;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.android.pelrivik.baseui.CommonDialog;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.RxBaseActivity;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.Utils;
import com.yanzhenjie.permission.AndPermission;

import app.ui.dialog.LoadingDialog;
import com.cylerix.android.keepsafe.util.LocalManageUtil;
import app.ads.interstitial.PermissionCheckKt;
import lib.base.core.app.ActivityStack;
import app.base.AppContextHolder;
import com.pelrivik.android.base.utils.ApkUtil;
import com.pelrivik.android.base.utils.CommonUtil;
import app.storage.StringUtils;
import com.blankj.utilcode.util.PermissionUtils;
import app.analytics.EventTracker;

import java.util.List;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.Nullable;

/**
 * 基类
 */
public abstract class BaseActivity extends RxBaseActivity {
    /**
     * The page's single loading dialog. createLoadingDialog creates it lazily, and it is set back
     * to null on dismiss or destroy, so the next show builds a new instance.
     */
    public LoadingDialog loadingDialog;
    //后台弹出权限
    public boolean hasBackgroundPopupPermission;
    /**
     * Last dialog built by showPermissionDeniedDialog. Each call that builds a dialog replaces it,
     * and it is not cleared afterwards.
     */
    private CommonDialog permissionDialog;
    /**
     * Runtime class name of the concrete page, not BaseActivity. It serves as a log tag and as the
     * fragment tag of the loading dialog.
     */
    public final String className = getClass().getName();

    @Override
    public void initTitleBar() {
        // super sets up titleBarView when the page has one. Pages without one leave it null and
        // skip the title and back icon below.
        super.initTitleBar();
        if (this.titleBarView != null) {
            this.titleBarView.setSubPageTitle(getString(R.string.keep_safe_app_name));
            this.titleBarView.setPageLeftBackDrawable(getApplicationContext(), R.drawable.ic_return);
        }
    }

    /**
     * 隐藏loadingDialog
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            // dismissAllowingStateLoss lets the dialog close even after the activity state was
            // saved. Clearing the field makes the next show create a fresh dialog.
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }


    public final void createLoadingDialog() {
        // Reuses the existing dialog, so repeated calls keep one instance.
        if (null == loadingDialog) {
            loadingDialog = new LoadingDialog();
        }
    }

    /**
     * 显示loadingDialog
     */
    public void showLoadingDialog() {
        createLoadingDialog();
        // Skipped once the page is finishing; the dialog is then created but not shown.
        if (!isFinishing()) {
            showLoadingDialogWithTag(className);
        }
    }

    /**
     * Reports the event through EventTracker with this page as the context. logEvent and
     * reportEvent both route here.
     */
    public void trackEvent(String event) {
        EventTracker.onEvent(event, this);
    }

    public void logEvent(String event) {
        trackEvent(event);
    }

    /**
     * 兼容多语言
     */
    @Override
    public void attachBaseContext(Context newBase) {
        try {
            // Wraps the base context with the app's chosen locale before the activity uses it, so
            // resources resolve in that language. Any exception from this step is printed.
            super.attachBaseContext(LocalManageUtil.attachLocale(newBase));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示loadingDialog
     */
    public void showLoadingDialogWithTag(String fragmentTag) {
        createLoadingDialog();
        if (!isFinishing()) {
            // The tag lets the fragment manager find this dialog; showLoadingDialog passes
            // className.
            loadingDialog.show(getSupportFragmentManager(), fragmentTag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 设置Activity保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The keep-screen-on window flag is added before this call, so it is already set when
        // super builds the page.
        super.onCreate(savedInstanceState);
        // Checked once per creation. The field keeps that value for the page's lifetime and is not
        // refreshed on resume.
        hasBackgroundPopupPermission = PermissionCheckKt.isBackgroundPopAllowed(this);
        L.log(className, "后台弹出权限为:" + hasBackgroundPopupPermission);
        System.out.println("this activity " + getClass().getName());

    }

    @Override
    public void onDestroy() {
        // Drops the page from the shared activity stack and sends pending tracked events before
        // teardown.
        ActivityStack.getInstance().remove(this);
        EventTracker.flush();
        super.onDestroy();
        // Uses a plain dismiss here, after super.onDestroy. The field is nulled so nothing holds
        // the dialog past destroy.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Only pages registered with EventBus are unregistered, so pages that never subscribed
        // skip the call.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }


        System.out.println("======================onDestroy");
    }


    @Override
    public void onRestart() {
        super.onRestart();
        L.log(getClass().getName() + "  onrestart");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Global flag set on every resume of any page; nothing here sets it back to false.
        AppContextHolder.hasResumed = true;
        L.log("Upload Screen: ----- " + getClass().getSimpleName() + " -----");
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pending events are flushed only when the whole app has left the foreground, not when one
        // page stops behind another of the app.
        if (!ApkUtil.isAppInForeground(getApplicationContext())) {
            EventTracker.flush();
        }
    }


    /**
     * 返回按钮业务逻辑
     */
    @Override
    public void onBackClick() {
        try {
            // super runs its own back logic first, then the system back path runs. Any exception
            // from either is printed and swallowed.
            super.onBackClick();
            onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示权限不足时的应用设置对话框
     */
    @Override
    public void showPermissionDeniedDialog(int requestCode, List<String> deniedPermissions) {
        L.log("onFailed requestCode " + requestCode);

        // Returns early when CommonUtil.isFastTouch() is true, so a call that follows another too
        // quickly shows nothing.
        if (CommonUtil.isFastTouch()) return;
        //拒绝的权限为空，那么无需弹框
        if (StringUtils.isEmpty(deniedPermissions)) return;


        //权限被拒绝，并点了"不再提示"
        if (AndPermission.hasAlwaysDeniedPermission(this, deniedPermissions)) {

            // Reached only when at least one permission was denied with "don't ask again";
            // otherwise no dialog is built. The text depends on the first denied permission only:
            // for [WRITE_EXTERNAL_STORAGE, CAMERA] the storage dialog is shown.
            if (deniedPermissions.size() > 0) {
                L.log("deniedPermissions.get(0)  == " + deniedPermissions.get(0));
                if (Manifest.permission.CAMERA.equals(deniedPermissions.get(0))) {
                    // The camera text names the app via Utils.getAppName. Confirm opens the app
                    // details settings, and cancel only closes the dialog.
                    permissionDialog = new CommonDialog()
                            .setContent(getString(R.string.please_open_camera_permission, Utils.getAppName(BaseActivity.this)))
                            .setConfirmTextRes(R.string.permission_setting)
                            .setCancelTextRes(R.string.permission_cancel)
                            .setListener(new CommonDialog.ActionListener() {
                                @Override
                                public void onCancel(@Nullable Integer from) {

                                }

                                @Override
                                public void onConfirm(@Nullable Integer from) {
                                    PermissionUtils.launchAppDetailsSettings();
                                }
                            });
                } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(deniedPermissions.get(0))
                        || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(deniedPermissions.get(0))) {
                    // This branch covers both read and write storage. It is the only branch that
                    // tracks its show, cancel and settings clicks.
                    EventTracker.onEvent("StoragePermissionsDialogShow");
                    permissionDialog = new CommonDialog()
                            .setContent(getString(R.string.please_open_storage_permission, Utils.getAppName(BaseActivity.this)))
                            .setConfirmTextRes(R.string.permission_setting)
                            .setCancelTextRes(R.string.permission_cancel)
                            .setListener(new CommonDialog.ActionListener() {
                                @Override
                                public void onCancel(@Nullable Integer from) {
                                    EventTracker.onEvent("StoragePermissionsDialogCancelClick");
                                }

                                @Override
                                public void onConfirm(@Nullable Integer from) {
                                    EventTracker.onEvent("StoragePermissionsDialogSetupClick");
                                    PermissionUtils.launchAppDetailsSettings();
                                }
                            });
                } else {
                    // Any other permission gets the generic text with the same settings action.
                    permissionDialog = new CommonDialog()
                            .setContentRes(R.string.dialog_permisson_faile_desc)
                            .setConfirmTextRes(R.string.permission_setting)
                            .setCancelTextRes(R.string.permission_cancel)
                            .setListener(new CommonDialog.ActionListener() {
                                @Override
                                public void onCancel(@Nullable Integer from) {

                                }

                                @Override
                                public void onConfirm(@Nullable Integer from) {
                                    PermissionUtils.launchAppDetailsSettings();
                                }
                            });
                }
            }

            // Shown with an empty fragment tag, and only while the page is not finishing.
            if (permissionDialog != null && !isFinishing()) {
                permissionDialog.show(getSupportFragmentManager(), "");
            }
        }
    }

    /** Called with the permissions granted by a runtime request (never with an empty list). */
    public void onPermissionResult(int requestCode, List<String> perms) {
    }

    /** Same report as onPermissionResult, under the names other pages use. */
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    /**
     * Third granted hook, called after onPermissionsGranted with the same list.
     */
    public void onPermissionGranted(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Receives the permissions refused in the same answer. It can fire together with the granted
     * hooks for one request.
     */
    public void onPermissionDenied(int requestCode, @NonNull List<String> perms) {
    }

    /**
     * Splits a permission answer into the granted and the denied ones for the hooks above.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> granted = new java.util.ArrayList<>();
        List<String> denied = new java.util.ArrayList<>();
        // Pairs each permission with the result at the same index, stopping at the shorter array.
        // For example, permissions [CAMERA, RECORD_AUDIO] with results [GRANTED, DENIED] give
        // granted [CAMERA] and denied [RECORD_AUDIO].
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            (grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        // Empty lists are not passed on. The three granted hooks run in this order and receive the
        // same list object.
        if (!granted.isEmpty()) {
            onPermissionResult(requestCode, granted);
            onPermissionsGranted(requestCode, granted);
            onPermissionGranted(requestCode, granted);
        }
        if (!denied.isEmpty()) {
            onPermissionDenied(requestCode, denied);
        }
    }

    /** Fills the page; runs once the create hooks are done (after initView, initData, registerEvents). */
    public void refreshData() {}

    @Override
    protected void initAfter() {
        // refreshData runs after the base class finishes its own post-init work.
        super.initAfter();
        refreshData();
    }

    /** Colors the status bar and the title bar. */
    public void innerSetActionBarColor(int colorRes) {
        setThemeColor(colorRes);
    }

    /**
     * True as soon as finish() has been requested, or after onDestroy, so callers can avoid
     * touching the UI of a closing page.
     */
    public boolean isFinishingOrDestroyed() {
        return isFinishing() || isDestroyed();
    }

    public void reportEvent(String event) {
        trackEvent(event);
    }

    /** Whether the page keeps a fixed orientation; pages shown as translucent dialogs clear it. */
    public boolean needLockOrientation = true;

    /** Where a translucent page releases the orientation lock (AppInstallScanDialog). */
    public void resetOrientationLock() {
    }

    /**
     * Any requested orientation other than UNSPECIFIED counts as locked, for example PORTRAIT or
     * SENSOR_LANDSCAPE.
     */
    public boolean isOrientationLocked() {
        return getRequestedOrientation() != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public void unlockOrientation() {
        // After this call, isOrientationLocked returns false and the system chooses the
        // orientation.
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
