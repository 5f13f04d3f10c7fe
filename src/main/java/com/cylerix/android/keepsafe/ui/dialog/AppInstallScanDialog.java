/*
 * Runs a popup-style activity over a 75% translucent background that shows one app's icon and
 * label, taken from intent extras, beside an endlessly spinning image. Its views and its three
 * button handlers are wired in by AppInstallScanDialog_ViewBinding. onClean opens SplashActivity,
 * posts a sticky AppInstallScanCommand and closes. onCancel simply closes. onNomore asks for
 * confirmation before storing an opt-out flag and closing. The spin animator is started in
 * initView and cancelled in onDestroy.
 */
package com.cylerix.android.keepsafe.ui.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylerix.android.keepsafe.ui.SplashActivity;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.utils.L;

import com.pelrivik.android.base.EventBus;
import app.storage.KeyValueStore;
import com.cylerix.android.keepsafe.command.AppInstallScanCommand;

import org.jetbrains.annotations.Nullable;

public class AppInstallScanDialog extends BaseActivity {

    public ImageView img_icon;

    public TextView tv_name;

    public ImageView img_rotation;

    /**
     * Recreated on every onNomore call, so only the most recent confirmation dialog is referenced
     * here.
     */
    public CommonDialog noMoreDialog;
    /**
     * Read from the "extra_pkg_name" extra and used to look up the icon. It stays null when the
     * extra is absent, and the icon lookup then fails inside the catch.
     */
    public String packageName;
    public String appName;
    /**
     * Held in a field so onDestroy can stop the infinite repeat.
     */
    private ObjectAnimator rotationAnim;

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_install_scan;
    }

    @Override
    public void resetOrientationLock() {
        needLockOrientation = false;
        // The orientation is unlocked only on API level 26 and only if it is currently locked.
        // needLockOrientation is cleared on every level.
        if (Build.VERSION.SDK_INT == 26 && isOrientationLocked()) {
            unlockOrientation();
        }
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar.setGone();

        getContentLayout().setBackgroundResource(R.color.translucent75);
        // The views tv_name, img_icon and img_rotation must already be bound when this runs,
        // because the animator and loadAppInfo use them straight away.
        packageName = getIntent().getStringExtra("extra_pkg_name");
        appName = getIntent().getStringExtra("extra_app_name");
        getIntent().getBooleanExtra("extra_is_install", true);
        float degree = 360f;

        rotationAnim = ObjectAnimator.ofFloat(
                img_rotation,
                "rotation",
                0,
                degree);
        rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
        rotationAnim.setInterpolator(new LinearInterpolator());
        // A linear 0 to 360 degree turn over 1300 ms spins at a constant rate of about 277 degrees
        // per second, restarting each cycle with no visible jump.
        rotationAnim.setDuration(1300);
        rotationAnim.start();

        loadAppInfo();
    }

    public final void loadAppInfo() {
        // The label is set before the lookup, so it still shows when the icon cannot be loaded.
        tv_name.setText(appName);
        try {
            PackageManager pm = getPackageManager();
            // For a package that is not installed this throws NameNotFoundException. The catch
            // keeps the layout's own image in img_icon.
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            Drawable appIcon = appInfo.loadIcon(pm);
            img_icon.setImageDrawable(appIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // The exit transition is set before super.finish(), with no enter animation (0) and
        // R.anim.anim_no for the exit.
        overridePendingTransition(0, R.anim.anim_no);
        super.finish();
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    /**
     * Records two analytics events, starts SplashActivity and then finishes this popup.
     */
    public void onClean() {
        trackEvent("scanvirus_popup_scanclick");
        trackEvent("intoapp_frompopup");
        startActivity(new Intent(this, SplashActivity.class));
        // Carries the package and label to subscribers of AppInstallScanCommand; kept sticky for a
        // MainActivity that the splash creates only after this post.
        EventBus.getDefault().postSticky(new AppInstallScanCommand(packageName, appName));
        finish();
    }

    public void onCancel() {
        trackEvent("scanvirus_popup_cancelclick");
        L.log("AppInstall cancel click");
        finish();
    }

    public void onNomore() {
        noMoreDialog = new CommonDialog();
        noMoreDialog.setTitle(R.string.setting_install_scan);
        noMoreDialog.setContent(R.string.safety_txt_donotremind_confirm);
        // The confirmation is shown only while this activity is not finishing. The listener below
        // is attached either way.
        if (!isFinishing()) {
            noMoreDialog.show(getSupportFragmentManager());
        }
        noMoreDialog.setOnDialogClickListener(new CommonDialog.OnDialogClickListener() {
            @Override
            public void onCancel(@Nullable Integer tag) {
                noMoreDialog.dismiss();
            }

            @Override
            public void onConfirm(@Nullable Integer tag) {
                trackEvent("scanvirus_popup_close");
                // Stores true under this key. No code in this class reads the flag back.
                KeyValueStore.getInstance().putBooleanMmkv("APP_INSTALL_SCAN_NO_LONGER_REMAIN", true);
                noMoreDialog.dismiss();
                finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The show event is counted once per creation, after the base setup has run.
        trackEvent("scanvirus_popup_show");
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void onDestroy() {
        // The null check covers destruction before initView has created the animator.
        if (rotationAnim != null) {
            rotationAnim.cancel();
        }
        super.onDestroy();
    }
}
