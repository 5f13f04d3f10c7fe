/*
 * Runs the unlock screen that asks for a PIN, a gesture or a fingerprint before a locked app, the
 * vault or the intruder-snapshot page opens, and passes each result to UnLockPresenter.
 * setupUnlockLayout inflates the portrait or landscape stub and its input panels on first use,
 * then bindUnlockViews points the shared view fields at that orientation's views and picks the
 * panel to show from the presenter's unlock type and fingerprint state. The input views report
 * back through onStateChanged(int), fingerprint events arrive through onFingerprintStart,
 * onFingerprintFailed and onFingerprintError, and the toolbar and more-menu callbacks feed the
 * same presenter. Every path reads presenter, so initPresenter must create it before initView, the
 * listeners and the lifecycle hooks run. onStop hands control back to the presenter and detaches
 * the view callbacks, and onRestart reattaches the gesture callback and re-reads the intent.
 */
package com.cylerix.android.keepsafe.lock.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylerix.android.keepsafe.applock.event.LockStateEvent;
import com.cylerix.android.keepsafe.lock.data.model.TopAppInfo;
import com.cylerix.android.keepsafe.lock.dialog.GotItDialog;
import com.cylerix.android.keepsafe.lock.dialog.MoreUnLockDialog;
import com.cylerix.android.keepsafe.lock.view.UnlockToolbar;
import com.cylerix.android.keepsafe.lock.view.UnlockView;
import com.cylerix.android.keepsafe.lock.widget.FingerprintImageView;
import com.cylerix.android.keepsafe.lock.widget.GestureUnLockView;
import com.cylerix.android.keepsafe.lock.widget.NumberUnLockView;
import com.cylerix.android.keepsafe.ui.base.BaseActivity;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsecure.R;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.EventBus;
import com.pelrivik.android.base.utils.DeviceUtils;
import app.storage.ImageLoader;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.AppUtils;
import app.storage.KeyValueStore;

import java.util.List;

import skin.support.loader.core.SkinInflaterFactory;
import com.pelrivik.android.skin.SkinManager;

public class UnLockActivity extends BaseActivity implements UnlockViewCallback, UnlockActionCallback, LockCallBack, View.OnClickListener,
        UnlockToolbar.ToolbarCallback, MoreUnLockDialog.UnlockMoreMenuView.UnlockMoreMenuListener {
    /**
     * Counts only fingerprint failures; a wrong PIN or gesture reported through onStateChanged(-1)
     * leaves it unchanged.
     */
    private int errorCount = 0;
    /**
     * Built on first use and then reused, so its arguments, including the gesture-or-PIN flag, are
     * those set when it was first created.
     */
    private GotItDialog gotItDialog;
    UnLockPresenter presenter;
    private ImageView vipImageView;
    /**
     * Created with this activity as its callback, so toolbar actions (fingerprint toggle, hide
     * trail, more menu) come back through the ToolbarCallback methods below; releaseInternal
     * releases it.
     */
    private UnlockToolbar layoutHelper = new UnlockToolbar(this);
    /**
     * Holds the key of the permission tip that showPermissionTip last chose; it is not cleared
     * once set.
     */
    String pendingTipKey = null;
    /**
     * Set to true elsewhere to ask for a tip; showPermissionTip clears it once it has picked that
     * tip, so each request is used once.
     */
    private boolean needsLockScreenTip;
    private boolean needsBackgroundSelfStartTip;
    /**
     * Created and installed on this activity's LayoutInflater by initCameraFactory; it stays null
     * until that runs.
     */
    protected SkinInflaterFactory fingerprintFactory;

    @Override
    protected int getLayoutId() {
        // One layout holds both orientation stubs; setupUnlockLayout inflates only the one that
        // matches the current orientation.
        return R.layout.activity_unlock_portrait_landscape_layout;
    }

    /** 竖屏布局 View */
    View portraitLayout;
    /** 横屏布局 View */
    View landscapeLayout;

    /** 数字解锁布局 ViewStub */
    ViewStub numberLayoutStub;
    /** 手势解锁布局 ViewStub */
    ViewStub gestureLayoutStub;
    /** 指纹解锁布局 ViewStub */
    ViewStub fingerprintLayoutStub;

    /** 竖屏 数字解锁布局 View */
    View numberLayout;
    /** 竖屏 手势解锁布局 View */
    View gestureLayout;
    /** 竖屏 指纹解锁布局 View */
    View fingerprintLayout;

    /** 横屏 指纹解锁布局 ViewStub */
    ViewStub fingerprintUnlockStub;

    /** 横屏 数字解锁布局 View */
    View numberUnlockLayout;
    /** 横屏 手势解锁布局 View */
    View gestureUnlockLayout;
    /** 横屏 指纹解锁布局 View */
    View fingerprintUnlockLayout;

    /** 相机按钮 */
    ImageView cameraButton;
    /** 密码解锁 */
    NumberUnLockView numberUnLockView;
    /** 手势解锁 */
    GestureUnLockView gestureUnLockView;
    /** 底部提示 */
    TextView tipText;
    /** 首部标题 */
    TextView titleText;
    /** 更新提示 */
    TextView updateTipText;

    /** 指纹相关 --- start --- */
    private CountDownTimer fingerprintTimer;

    /** 底部提示 */
    TextView fingerprintTipText;
    /** 指纹按钮 */
    FingerprintImageView fingerprintImageView;
    /** 锁定应用图标 */
    ImageView appIconView;
    /** 指纹 view 的锁定应用图标 */
    ImageView fingerprintAppIconView;
    /** --- end --- */

    private void release() {
        // The presenter is released before the activity detaches its own listeners; a null
        // presenter just skips that step.
        if (presenter != null) {
            presenter.release();
        }
        releaseInternal();
    }

    /** 指纹解锁状态初始化 */
    private void resetFingerprintState() {
        // Both fingerprint fields are bound only once a fingerprint layout exists, so each may
        // still be null here.
        if (fingerprintImageView != null) {
            fingerprintImageView.setPressed(false);
        }
        if (fingerprintTipText != null) {
            // Restores the normal color and prompt after onFingerprintFailed or onFingerprintError
            // switched them to the error color and message.
            fingerprintTipText.setTextColor(getSkinColor(R.color.unlock_tip_text_color));
            fingerprintTipText.setText(R.string.tip_fingerprint_unlock);
        }
    }

    /**
     * Chooses the prompt from the unlock type: gesture text for type 5, PIN text for any other.
     * tipText must already be bound by bindUnlockViews, as there is no null check here.
     */
    private void showUnlockTip() {
        tipText.setTextColor(getSkinColor(R.color.unlock_tip_text_color));
        if (!isGestureUnlockMode()) {
            tipText.setText(getString(R.string.unlock_enter_psw));
        } else {
            tipText.setText(getString(R.string.unlock_gesture_tip));
        }
    }

    /** 设置解锁方式布局 */
    private void setupUnlockLayout() {
        // 是否横屏
        if (DeviceUtils.isLandscape(this)) {
            // Landscape branch. A ViewStub can be inflated only once, so each stub is looked up
            // once and each inflated layout is kept in a field; later calls, such as after
            // rotation or from showNumberOrGestureView, just switch visibility.
            L.log("isLandspaceScreen");
            if (mLandscapeLayoutViewStub == null) {
                mLandscapeLayoutViewStub = (ViewStub) findViewById(R.id.landscape_layout);
            }
            if (landscapeLayout == null) {
                landscapeLayout = mLandscapeLayoutViewStub.inflate();
            }
            landscapeLayout.setVisibility(View.VISIBLE);
            if (portraitLayout != null) {
                portraitLayout.setVisibility(View.GONE);
            }

            // The number and gesture panels are both inflated up front even though only one is
            // shown; bindUnlockViews later hides the one the unlock type does not use.
            if (landscapeLayout != null) {
                numberLayoutStub = (ViewStub) landscapeLayout.findViewById(R.id.numberUnLockView);
            }
            if (numberUnlockLayout == null) {
                numberUnlockLayout = numberLayoutStub.inflate();
            }

            if (landscapeLayout != null) {
                gestureLayoutStub = (ViewStub) landscapeLayout.findViewById(R.id.gestureUnLockView);
            }
            if (gestureUnlockLayout == null) {
                gestureUnlockLayout = gestureLayoutStub.inflate();
            }

            // The presenter's toolbar flag doubles as the fingerprint-enabled flag (see
            // isFingerprintEnabled). When it is set, the fingerprint panel is inflated and both
            // input panels are hidden for now; bindUnlockViews makes the final choice using
            // isFingerprintReady.
            if (presenter.isToolbarShowing()) {
                // 指纹解锁开启时加载指纹布局，隐藏数字、手势布局
                if (landscapeLayout != null) {
                    fingerprintUnlockStub = (ViewStub) landscapeLayout.findViewById(R.id.fingerprint_unlock_view);
                }
                if (fingerprintUnlockLayout == null) {
                    fingerprintUnlockLayout = fingerprintUnlockStub.inflate();
                }
                if (numberUnlockLayout != null) {
                    numberUnlockLayout.setVisibility(View.GONE);
                }
                if (gestureUnlockLayout != null) {
                    gestureUnlockLayout.setVisibility(View.GONE);
                }
            }

            // The cover stub is only located here; showPretendCover inflates it later, and only
            // while the same setting is still on.
            if (KeyValueStore.getInstance().getBoolean("setup_pretend", false)) {
                if (landscapeLayout != null) {
                    pretendViewStub = (ViewStub) landscapeLayout.findViewById(R.id.pretend_view);
                }
            }
            // The camera surface is bound only when the snapshot switch is on and all three
            // permissions are granted; otherwise the field keeps whatever it held before, and
            // getCameraSurfaceHolder returns null while it has never been bound.
            if (KeyValueStore.getInstance().getBoolean("switch_snapshot_status", false)
                    && PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(),
                    "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")) {
                if (landscapeLayout != null) {
                    cameraSurfaceView = (SurfaceView) landscapeLayout.findViewById(R.id.camera_surfaceview);
                }
            }
            // The landscape fingerprint layout passed here is null when fingerprint unlock was
            // never enabled; bindUnlockViews checks for that before reading fingerprint children.
            bindUnlockViews(landscapeLayout, fingerprintUnlockLayout);
        } else {
            // Portrait branch, mirroring landscape but with separate cached fields, so after a
            // rotation both orientation trees can exist and only their visibility changes.
            L.log("isPortraitScreen");
            if (mPortraitLayoutViewStub == null) {
                mPortraitLayoutViewStub = (ViewStub) findViewById(R.id.portrait_layout);
            }
            if (portraitLayout == null) {
                portraitLayout = mPortraitLayoutViewStub.inflate();
            }
            portraitLayout.setVisibility(View.VISIBLE);
            if (landscapeLayout != null) {
                landscapeLayout.setVisibility(View.GONE);
            }

            gestureLayoutStub = (ViewStub) portraitLayout.findViewById(R.id.gestureUnLockView);
            if (gestureLayout == null) {
                gestureLayout = gestureLayoutStub.inflate();
            }

            numberLayoutStub = (ViewStub) portraitLayout.findViewById(R.id.numberUnLockView);
            if (numberLayout == null) {
                numberLayout = numberLayoutStub.inflate();
            }

            // Same fingerprint rule as in landscape: inflate the portrait fingerprint panel and
            // hide both input panels until bindUnlockViews decides.
            if (presenter.isToolbarShowing()) {
                // 指纹解锁开启时加载指纹布局，隐藏数字、手势布局
                fingerprintLayoutStub = (ViewStub) portraitLayout.findViewById(R.id.fingerprint_unlock_view);
                if (fingerprintLayout == null) {
                    fingerprintLayout = fingerprintLayoutStub.inflate();
                }
                if (numberLayout != null) {
                    numberLayout.setVisibility(View.GONE);
                }
                if (gestureLayout != null) {
                    gestureLayout.setVisibility(View.GONE);
                }
            }

            if (KeyValueStore.getInstance().getBoolean("setup_pretend", false)) {
                pretendViewStub = (ViewStub) portraitLayout.findViewById(R.id.pretend_view);
            }
            if (KeyValueStore.getInstance().getBoolean("switch_snapshot_status", false) &&
                    PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), "android.permission.CAMERA" ,"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")) {
                cameraSurfaceView = (SurfaceView) portraitLayout.findViewById(R.id.camera_surfaceview);
            }
            // Rebinds every shared view field to the portrait tree, replacing any landscape views
            // bound earlier.
            bindUnlockViews(portraitLayout, fingerprintLayout);
        }
        // 指纹解锁未开启
        if (!presenter.isToolbarShowing()) {
            // With fingerprint off the prompt is always shown; with it on, bindUnlockViews may
            // already have hidden it in portrait.
            if (tipText != null) {
                tipText.setVisibility(View.VISIBLE);
            }
        }
    }

    /** 指纹解锁失败 Dialog */
    private void showFingerprintFailedDialog() {
        // Showing a dialog fragment on a finishing activity is skipped; getActivity returns this,
        // so only the finishing check matters.
        if (getActivity() != null && getActivity().isFinishing()) {
            return;
        }
        if (gotItDialog == null) {
            gotItDialog = new GotItDialog();
            Bundle bundle = new Bundle();
            // The flag is true in gesture mode, which tells the dialog that the fallback is a
            // pattern instead of a PIN.
            if (isGestureUnlockMode()) {
                bundle.putBoolean("type_unlock_way", true);
            } else {
                bundle.putBoolean("type_unlock_way", false);
            }
            gotItDialog.setArguments(bundle);
            // The dismiss listener holds this activity and is attached only once, together with
            // the arguments.
            gotItDialog.setListener(new GotItDismissListener(this));
        }
        gotItDialog.show(getSupportFragmentManager(), GotItDialog.class.getSimpleName());
    }

    private void showPermissionTip() {
        String content = null;

        // When both flags are set, the lock-screen check runs second and overwrites both the key
        // and the content, so the lock-screen tip wins; both flags end up cleared.
        if (needsBackgroundSelfStartTip) {
            content = getString(R.string.required_permission_3);
            pendingTipKey = "background_self_start_is_allowed";
            needsBackgroundSelfStartTip = false;
        }

        if (needsLockScreenTip) {
            pendingTipKey = "the_lock_screen";
            content = getString(R.string.other_permission_3);
            needsLockScreenTip = false;
        }

        if (pendingTipKey != null && content == null) {
        }
    }

    /**
     * Loaded on first shake and cancelled and dropped in onStop, so a later shake loads it again.
     */
    Animation shakeAnimation;

    /**
     * Plays the shake on the PIN pad; the wrong digits stay visible while it plays.
     */
    private void shakeUnlockView() {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The input is cleared only when the shake ends, so the user sees the wrong
                    // entry move before it disappears.
                    numberUnLockView.clearInput(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // The number view is bound only in number mode, so this can be null; the listener is still
        // set up on the animation.
        if (numberUnLockView != null) {
            numberUnLockView.startAnimation(shakeAnimation);
        }
    }

    /**
     * Switches from the fingerprint panel back to the PIN or gesture panel: fingerprint listening
     * stops and the presenter is told unlock is no longer active before the panels swap.
     */
    private void showUnlockView() {
        showUnlockTip();
        tipText.setVisibility(View.VISIBLE);
        presenter.setUnlockActive(false);
        presenter.stopFingerprintListening();

        if (isGestureUnlockMode()) {
            // Events differ between an app lock (a top app is known) and the keep-lock screen, and
            // each switch reports both a click and a show event.
            if (presenter.isHasTopApp()) {
                reportEvent("ApplockUnlockGestureIconClick");
                reportEvent("ApplockUnlockGestureIconShow");
            } else {
                reportEvent("KeepLockUnlockGestureIconClick");
                reportEvent("KeepLockUnlockGestureIconShow");
            }
            if (DeviceUtils.isLandscape(this)) {
                fingerprintUnlockLayout.setVisibility(View.GONE);
                gestureUnlockLayout.setVisibility(View.VISIBLE);
            } else {
                // In portrait the fingerprint panel may never have been inflated, so it is checked
                // before being hidden.
                if (fingerprintLayout != null) {
                    fingerprintLayout.setVisibility(View.GONE);
                }
                gestureLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (presenter.isHasTopApp()) {
                reportEvent("ApplockUnlockNumIconShow");
                reportEvent("ApplockUnlockNumIconClick");
            } else {
                reportEvent("KeepLockUnlockNumIconShow");
                reportEvent("KeepLockUnlockNumIconClick");
            }
            if (DeviceUtils.isLandscape(this)) {
                fingerprintUnlockLayout.setVisibility(View.GONE);
                numberUnlockLayout.setVisibility(View.VISIBLE);
            } else {
                if (fingerprintLayout != null) {
                    fingerprintLayout.setVisibility(View.GONE);
                }
                numberLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the error in the error color, posts PasswordErrorTask to run 3000 ms later, and shakes
     * the PIN pad only for unlock type 6.
     */
    private void showPasswordError() {
        // Wrong entries are not reported when the screen was opened from the app's own settings.
        if (!presenter.isFromSetting()) {
            reportEvent("Applock_App_LockPage_Incorrect");
        }
        tipText.setTextColor(getSkinColor(R.color.gesture_unlock_err_line));
        tipText.setText(getString(R.string.lock_psw_error));
        BaseApp.postDelayed(new PasswordErrorTask(this), 3000);
        if (presenter.getUnlockType() == 6) {
            shakeUnlockView();
        }
    }

    /**
     * Reports success with false; startCameraPreview calls the same presenter method with true.
     */
    private void showPasswordOk() {
        tipText.setTextColor(getSkinColor(R.color.unlock_tip_text_color));
        tipText.setText(getString(R.string.lock_psw_ok));
        presenter.onUnlockSuccess(UnLockActivity.this, false);
    }



    /**
     * Detaches the toolbar and all view callbacks so the views stop calling into this activity
     * after onStop; onRestart reattaches the gesture callback.
     */
    private void releaseInternal() {
        layoutHelper.release();
        if (updateTipText != null) {
            updateTipText.setOnClickListener(null);
        }
        if (numberUnLockView != null) {
            numberUnLockView.setCallBack(null);
            numberUnLockView.setOnCarmeraListener(null);
        }
        if (gestureUnLockView != null) {
            gestureUnLockView.setCallBack(null);
        }
        if (cameraButton != null) {
            cameraButton.setOnClickListener(null);
        }
    }

    /** 伪装页：仅在开启伪装时展示 */
    private void showPretendCover(TopAppInfo topAppInfo) {
        // Shows the cover only while the cover setting is on. pretendViewStub must have been found
        // by setupUnlockLayout under the same setting, and the cover and its children are inflated
        // and looked up once.
        if (KeyValueStore.getInstance().getBoolean("setup_pretend", false)) {
            if (pretendView == null) {
                pretendView = pretendViewStub.inflate();
            }
            if (pretendContentText == null) {
                pretendContentText = (TextView) pretendView.findViewById(R.id.pretend_content);
            }
            if (pretendButtonText == null) {
                pretendButtonText = (TextView) pretendView.findViewById(R.id.pretend_btn);
            }
            if (KeyValueStore.getInstance().getBoolean("setup_pretend", false)) {
                reportEvent("CoverPageShow");
            }
            // The cover text is built from the locked app's package name, which onAppInfoLoaded
            // has checked is not empty.
            pretendContentText.setText(getResources().getString(R.string.pretend_content, topAppInfo.packageName));
            // Tapping the cover or its button does not unlock; it calls finishUnlock on the
            // presenter, the same call the back key makes outside settings.
            pretendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reportEvent("CoverPageClick");
                    presenter.finishUnlock();
                }
            });
            pretendButtonText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reportEvent("CoverPageClick");
                    presenter.finishUnlock();
                }
            });
            // 长按按钮关闭伪装页
            pretendButtonText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    reportEvent("CoverPagePressClick");
                    pretendView.setVisibility(View.GONE);
                    reportEvent("ApplockunlockBannerBottomShow");
                    return true;
                }
            });
        }
    }

    /**
     * Colors come from SkinManager, so they follow the current skin instead of the static resource
     * values.
     */
    private int getSkinColor(int colorRes) {
        return SkinManager.getInstance().getColor(colorRes);
    }


    /** 伪装 View */
    View pretendView;
    /** 伪装 View */
    TextView pretendContentText, pretendButtonText;

    /** Camera SurfaceView */
    SurfaceView cameraSurfaceView;

    /** 伪装、横竖屏布局 ViewStub */
    ViewStub pretendViewStub, mLandscapeLayoutViewStub, mPortraitLayoutViewStub;

    /** 背景 view */
    RelativeLayout mRootBackground;

    /**
     * Installs the skin inflater factory; LayoutInflater accepts a factory only once, so this must
     * run before anything else sets one on this activity's inflater. It also clears needLock.
     */
    protected void initCameraFactory() {
        fingerprintFactory = new SkinInflaterFactory();
        LayoutInflater.from(this).setFactory(fingerprintFactory);
        needLock = false;
    }

    @Override
    protected void initView(Bundle bundle) {
        // The system UI visibility flags are set after initViews and before the unlock layout is
        // built.
        initViews();
        getWindow().getDecorView().setSystemUiVisibility(5122);
        //如果指纹开关为开，则判断是否支持指纹
        if(KeyValueStore.getInstance().getBoolean("switch_fingerprint_status",false)){
            if(DeviceUtils.isFingerprintUnsupported()){
                KeyValueStore.getInstance().putBoolean("switch_fingerprint_status",false);
            }
        }

        // The intent extras go to the presenter before setupUnlockLayout, because bindUnlockViews
        // reads isFromSetting to decide whether to show the back title.
        presenter.setFromSetting(getIntent().getBooleanExtra("is_self_open", false));
        lockFrom = getIntent().getStringExtra("lock_from");
        presenter.setLockEntry(lockFrom);
        // Unlock starts active exactly when the fingerprint panel is enabled.
        presenter.setUnlockActive(presenter.isToolbarShowing());
        // For example, lock_from "entry_safebox" with fingerprint enabled reports the
        // fingerprint-show event; every other case, whatever the real unlock type, reports the
        // gesture-show event.
        if ("entry_safebox".equals(lockFrom) && isFingerprintEnabled()) {
            reportEvent("LockVault_Unlock_FingerPrint_Show");
        } else {
            reportEvent("LockVault_Unlock_Gesture_Show");
        }
        /** 设置解锁方式布局 */
        setupUnlockLayout();
        // The stored skin name is part of the event, or "default" when none is stored.
        reportEvent("UnlockThemeUse-" + KeyValueStore.getInstance().getString("current_skin", "default"));
        // The title is set only after setupUnlockLayout, because bindUnlockViews binds titleText;
        // other or missing lock_from values leave the layout's own text.
        if ("entry_safebox".equals(lockFrom)) {
            titleText.setText(R.string.home_txt_album);
        } else if ("entry_applock".equals(lockFrom)) {
            titleText.setText(R.string.applock_txt_title);
        } else if ("entry_snapshot".equals(lockFrom)) {
            titleText.setText(R.string.intruder_snaps_1);
        }
    }

    @Override
    protected void initPresenter() {
        // The presenter gets the base context and this activity as its view callback; every other
        // method depends on this field.
        presenter = new UnLockPresenter(getBaseContext(), this);
    }

    @Override
    protected void initData() {
        // Both launch sources are reported separately, so an intent with both extras set reports
        // two events.
        if (getIntent().getBooleanExtra("is_note_notification", false)) {
            reportEvent("NotificationBarNotificationLockEnableClick");
        }
        if (getIntent().getBooleanExtra("is_shortcut_notification", false)) {
            reportEvent("NotificationBarLockEnableClick");
        }
        // The presenter reads the remaining launch data from the intent; onRestart repeats this
        // with the current intent.
        presenter.initFromIntent(getIntent());
    }

    @Override
    protected void initListener() {
        // Bus registration and fingerprint setup are done once here.
        presenter.registerRxBus();
        presenter.initFingerprint();
    }

    protected void initStatusBar() {
    }

    @Override
    public boolean isGestureUnlockMode() {
        // Type 5 is the only value treated as gesture; every other type, including 6 and 0, is
        // treated as the PIN pad.
        return presenter.getUnlockType() == 5;
    }

    @Override
    public boolean isMenuEnabled() {
        // The more menu is enabled only in gesture mode.
        return isGestureUnlockMode();
    }

    /** The skin's link opened in the browser, so the unlock screen closes. */
    @Override
    public void onSkinApplied() {
        finish();
    }

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void resetPassword() {
        openActivity(com.cylerix.android.keepsafe.lock.ui.security.ResetLockPswActivity.class);
    }

    @Override
    public void clearUnlockState() {
        // Only the toolbar's click listeners are cleared; the input views keep their callbacks.
        layoutHelper.clearClickListener();
    }

    public void resetNumberUnlock() {
        // Passes false to the same toolbar toggle that onSwitchUnlock drives with the hide-trail
        // flag.
        layoutHelper.toggle(false);
    }

    public void refreshTip() {
        showUnlockTip();
    }

    /**
     * Despite the name, this asks the presenter to set up the camera preview when a surface was
     * bound, then starts fingerprint listening again.
     */
    public void pauseCameraPreview() {
        if (presenter != null) {
            if (cameraSurfaceView != null) {
                presenter.initCameraPreview();
            }
            presenter.startFingerprintListening();
        }
    }

    public void startCameraPreview() {
        // Reports unlock success to the presenter with the application context and true, the flag
        // showPasswordOk passes as false.
        if (presenter != null) {
            presenter.onUnlockSuccess(getApplicationContext(), true);
        }
    }

    public void onCameraUnlockRequested() {
        // Posted with runOnUiThread so it may be called from any thread; the task holds this
        // activity.
        runOnUiThread(new CameraUnlockTask(this));
    }

    @Override
    public void onThemeClicked() {
        reportEvent("ApplockUnlockThemeIconClick");
        finish();
    }

    @Override
    public void onMoreMenuClicked(int menuState) {
        // The fingerprint visuals are reset and the event reported before the finishing check, so
        // both happen even when the menu is then skipped.
        resetFingerprintState();
        reportEvent("UnlockMenu");
        if (isFinishing()) {
            return;
        }
        presenter.showMoreMenu(this, menuState);
    }

    @Override
    public void onFingerprintStart() {
        // Marks the fingerprint button selected and starts its scan with a callback that holds
        // this activity; both fingerprint views may be null before a fingerprint layout is bound.
        reportEvent("Unlockfingerprint");
        if (fingerprintImageView != null) {
            fingerprintImageView.setSelected(true);
            fingerprintImageView.startScan(new FingerprintCallback(this));
        }
        if (fingerprintTipText != null) {
            fingerprintTipText.setTextColor(getSkinColor(R.color.unlock_tip_text_color));
            fingerprintTipText.setText(R.string.authentication_succeeded);
        }
    }

    @Override
    public void onFingerprintFailed() {
        // Counts fingerprint failures across attempts. The check uses equality with the stored
        // maximum, so with the default of 3 the third failure takes an intruder photo and the count
        // restarts at 0. The next reset comes three failures later.
        errorCount++;
        if (errorCount == KeyValueStore.getInstance().getInt("max_unlock_err_count", 3)) {
            presenter.startIntruderCapture();
            errorCount = 0;
        }
        // A failure leaves the button pressed and the tip red until the timer below resets them.
        if (fingerprintImageView != null) {
            fingerprintImageView.setPressed(true);
        }
        if (fingerprintTipText != null) {
            reportEvent("Applock_App_LockPage_Incorrect");
            fingerprintTipText.setTextColor(getSkinColor(R.color.fingerprint_err));
            fingerprintTipText.setText(R.string.authentication_error);
        }
        // Any earlier timer is cancelled first, so repeated failures restart the window: failures
        // at 0 s and 2 s reset the visuals at 5 s, not at 3 s.
        if (fingerprintTimer != null) {
            fingerprintTimer.cancel();
            fingerprintTimer = null;
        }
        // A single 3000 ms countdown; the 1000 ms ticks do nothing, and only onFinish matters.
        fingerprintTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                resetFingerprintState();
            }
        };
        fingerprintTimer.start();
    }

    /**
     * Unlike onFingerprintFailed, this neither counts toward intruder capture nor schedules a
     * reset; the error text names the fallback, pattern in gesture mode or PIN otherwise, and the
     * dialog is shown.
     */
    @Override
    public void onFingerprintError() {
        if (fingerprintImageView != null) {
            fingerprintImageView.setPressed(true);
        }
        if (fingerprintTipText != null) {
            fingerprintTipText.setTextColor(getSkinColor(R.color.fingerprint_err));
            if (isGestureUnlockMode()) {
                fingerprintTipText.setText(R.string.tip_fingerprint_unlock_failed_pattern);
            } else {
                fingerprintTipText.setText(R.string.tip_fingerprint_unlock_failed_pin);
            }
        }
        showFingerprintFailedDialog();
    }

    @Override
    public void onStateChanged(boolean showFingerprint) {
        if (showFingerprint) {
            resetFingerprintState();
            // The PIN or gesture prompt is hidden while the fingerprint panel is up, since that
            // panel has its own tip text.
            tipText.setVisibility(View.GONE);
            presenter.startFingerprintListening();
            presenter.setUnlockActive(true);
            if (isGestureUnlockMode()) {
                if (DeviceUtils.isLandscape(this)) {
                    fingerprintUnlockLayout.setVisibility(View.VISIBLE);
                    gestureUnlockLayout.setVisibility(View.GONE);
                } else {
                    if (fingerprintLayout != null) {
                        fingerprintLayout.setVisibility(View.VISIBLE);
                    }
                    gestureLayout.setVisibility(View.GONE);
                }
            } else if (DeviceUtils.isLandscape(this)) {
                fingerprintUnlockLayout.setVisibility(View.VISIBLE);
                numberUnlockLayout.setVisibility(View.GONE);
            } else {
                if (fingerprintLayout != null) {
                    fingerprintLayout.setVisibility(View.VISIBLE);
                }
                numberLayout.setVisibility(View.GONE);
            }
        } else {
            showUnlockView();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both camera flags are cleared first; onStop reads skipRelock, so after returning from
        // the camera a later stop hands control back to the presenter again.
        presenter.isToCamera = presenter.skipRelock = false;
        // The flag is true when no top app is locked, as onResume also sets it.
        BaseApp.isInnerUnlock = !presenter.isHasTopApp();
        L.log("startCamera resultCode : " + resultCode + " requestCode: " + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            L.log("startCamera success");
            ToastUtils.show(R.string.toast_camera_photo_lock);
        } else {
            // Any result other than RESULT_OK, including a cancel, sets isToCamera back to true.
            presenter.isToCamera = true;
            L.log("startCamera fail");
        }
    }

    @Override
    public void onUnlockFinished() {
        finish();
        L.log("UNLOCK_ACTIVITY finish");
    }

    @Override
    public void onBackPressed() {
        // Opened from settings, back just closes the screen; otherwise the presenter finishes the
        // unlock. With a null presenter back does nothing.
        if (presenter != null) {
            if (presenter.isFromSetting()) {
                finish();
            } else {
                presenter.finishUnlock();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the camera button and the back title act here; the camera click goes through the
        // presenter's permission request before shooting.
        switch (v.getId()) {
            case R.id.unlock_camera:
                reportEvent("UnlockCamera");
                presenter.requestCameraPermissionAndShoot();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onStateChanged(int result) {
        // Result codes from the input views: 0 means correct, -1 wrong, 5 or 6 switch the stored
        // unlock type, and 7 or 8 show or hide the gesture trail, but only in gesture mode. Other
        // codes are ignored.
        switch (result) {
            case 0:
                showPasswordOk();
                break;
            case 6:
            case 5:
                presenter.setUnlockType(result);
                break;
            case 7:
                if (isGestureUnlockMode()) {
                    gestureUnLockView.setHidePath(false);
                }
                break;
            case 8:
                if (isGestureUnlockMode()) {
                    gestureUnLockView.setHidePath(true);
                }
                break;
            case -1:
                // 密码错误
                showPasswordError();
                break;
        }
    }

    @Override
    public void onHideTrailChanged(boolean hide) {
        // Keeps the toolbar's hide-trail state in step with the change and reports it.
        layoutHelper.syncState(hide);
        UnlockView.reportHideTrailClick("AppLock", hide);
    }

    @Override
    public void onFlagChanged(boolean ishide) {
        // Applied to the gesture view without a mode check, so gestureUnLockView must already be
        // bound.
        gestureUnLockView.setHidePath(ishide);
        if (ishide) {
            reportEvent("Hidetrack");
            ToastUtils.show(R.string.setup_hide_trail);
        } else {
            reportEvent("Showtrack");
            ToastUtils.show(R.string.dialog_unlock_show_trail);
        }
    }

    @Override
    public void showUnlockTypeToast() {
        // Shown only once: the flag is stored false after the first display, and only when a top
        // app is locked. lock_property 1 to 4 picks the message; any other value shows none but
        // still clears the flag.
        if (KeyValueStore.getInstance().getBoolean("unlock_type_toast", true) && presenter.isHasTopApp()) {
            switch (KeyValueStore.getInstance().getInt("lock_property", 1)) {
                case 1:
                    ToastUtils.showLong(R.string.unlock_app_off_toast);
                    break;

                case 2:
                    ToastUtils.showLong(R.string.unlock_screen_off_toast);
                    break;

                case 3:
                    ToastUtils.showLong(R.string.unlock_app_off_half_minut_toast);
                    break;

                case 4:
                    ToastUtils.showLong(R.string.unlock_app_off_one_minut_toast);
                    break;
            }
            KeyValueStore.getInstance().putBoolean("unlock_type_toast", false);
        }
    }

    @Override
    public void onKeepLockUnlock() {
        reportEvent("KeepLockUnlock");
        // The camera shortcut on the PIN pad and the camera button appear only when camera and
        // storage permissions are both granted.
        if(PermissionsHelper.hasPermissions(this, new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
            if (numberUnLockView != null) {
                numberUnLockView.setOnCarmeraListener(new CameraListener(UnLockActivity.this));
            }
            if (cameraButton != null) {
                cameraButton.setVisibility(View.VISIBLE);
            }
        }
        // No status change means the plain keep-lock toolbar. A Wi-Fi or Bluetooth status change
        // shows the matching icon on both icon views; any other status string leaves the icons as
        // they are.
        if (presenter.getStatusChanged() == null) {
            layoutHelper.setKeepLockMode(true);
        } else {
            layoutHelper.setKeepLockMode(false);
            if (presenter.getStatusChanged().equals("wifi_status_enable") || presenter.getStatusChanged().equals("wifi_status_disable")) {
                ImageLoader.loadImage(getApplicationContext(), R.drawable.ic_wifi, appIconView);
                if (fingerprintAppIconView != null) {
                    ImageLoader.loadImage(getApplicationContext(), R.drawable.ic_wifi, fingerprintAppIconView);
                }
            } else if (presenter.getStatusChanged().equals("bluetooth_status_on") || presenter.getStatusChanged().equals("bluetooth_status_off")) {
                ImageLoader.loadImage(getApplicationContext(), R.drawable.ic_bluetooth, appIconView);
                if (fingerprintAppIconView != null) {
                    ImageLoader.loadImage(getApplicationContext(), R.drawable.ic_bluetooth, fingerprintAppIconView);
                }
            }
        }
    }

    @Override
    public void onAppInfoLoaded(TopAppInfo topAppInfo) {
        if (AppUtils.isReportEnabled()) {
            reportEvent("ApplockUnlock");
        }

        // An app is on top, so the toolbar leaves keep-lock mode.
        layoutHelper.setKeepLockMode(false);

        // Falls back to the launcher icon when the presenter has no app info or the given info
        // lacks an icon or package name. onConfigurationChanged passes the presenter's info, so
        // when that is null the first test stops the check before topAppInfo is dereferenced.
        if (presenter.getTopAppInfo() == null
                || topAppInfo.appIcon == null
                || TextUtils.isEmpty(topAppInfo.packageName)) {
            ImageLoader.loadImage(getApplicationContext(), R.mipmap.ic_clean_launcher, appIconView);
            if (fingerprintAppIconView != null) {
                ImageLoader.loadImage(getApplicationContext(), R.mipmap.ic_clean_launcher, fingerprintAppIconView);
            }
        } else {
            ImageLoader.loadIcon(getApplicationContext(), topAppInfo.appIcon, appIconView);
            if (fingerprintAppIconView != null) {
                ImageLoader.loadIcon(getApplicationContext(), topAppInfo.appIcon, fingerprintAppIconView);
            }
        }

        // The cover page is shown only while the cover setting is on and an app with a package
        // name is on top, as the cover names it; keep-lock mode and a released presenter have
        // none. showPretendCover checks the setting again and inflates the stub on first use.
        boolean hasPretendEnabled = KeyValueStore.getInstance().getBoolean("setup_pretend", false);
        if (hasPretendEnabled && topAppInfo != null && !TextUtils.isEmpty(topAppInfo.packageName)) {
            showPretendCover(topAppInfo);
        }
    }

    @Override
    public void onSwitchUnlock(boolean hideTrail, boolean initVisibility) {
        // The toolbar is toggled with the hide-trail flag and the click reported with both values.
        layoutHelper.toggle(hideTrail);
        UnlockView.reportFingerprintClick("AppLock", hideTrail, initVisibility);
    }

    public boolean isFingerprintEnabled() {
        // The toolbar-showing flag is what this screen uses as fingerprint enabled.
        return presenter.isToolbarShowing();
    }

    @Override
    public SurfaceHolder getCameraSurfaceHolder() {
        // Null whenever no camera surface has been bound, for example when the snapshot switch is
        // off.
        return cameraSurfaceView != null ? cameraSurfaceView.getHolder() : null;
    }

    @Override
    public void showNumberOrGestureView() {
        // Reruns the layout setup, which reuses the inflated panels and rebinds the views, then
        // clears the current gesture or PIN entry.
        setupUnlockLayout();
        if(presenter != null){
            if(isGestureUnlockMode()){
                gestureUnLockView.resetSelection();
            }else{
                numberUnLockView.resetInput();
            }
        }
    }

    public void onCameraClicked(View v) {
        presenter.requestCameraPermissionAndShoot();
    }

    @Override
    public void onTipAction(String action) {
        reportEvent(action);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Once the permissions are granted, the same request is made again so it can go on to take
        // the photo.
        super.onPermissionsGranted(requestCode, perms);
        if (presenter != null) {
            presenter.requestCameraPermissionAndShoot();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        L.log("UNLOCK_ACTIVITY onResume ");
        // visible is set here and cleared in onPause; keepState is reset to false, and onStop
        // passes it to the presenter.
        presenter.visible = true;

        BaseApp.isInnerUnlock = !presenter.isHasTopApp();

        // ResumeDelayTask runs 50 ms after resume and holds this activity.
        BaseApp.postDelayed(new ResumeDelayTask(this), 50);

        presenter.keepState = false;

        // A pending permission tip is chosen only if one of the two flags was set.
        if (needsBackgroundSelfStartTip || needsLockScreenTip) {
            showPermissionTip();
        }
        layoutHelper.onVisibilityChanged(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        L.log("UNLOCK_ACTIVITY onStart");

    }

    @Override
    public void onPause() {
        super.onPause();
        // Fingerprint listening stops whenever the screen leaves the foreground; nothing in
        // onResume restarts it directly.
        presenter.visible = false;
        presenter.stopFingerprintListening();
        L.log("UNLOCK_ACTIVITY onPause");
    }

    @Override
    public void onStop() {
        // The shake is cancelled before the superclass call and dropped, so a stopped activity
        // holds no running animation.
        if (shakeAnimation != null) {
            shakeAnimation.cancel();
            shakeAnimation = null;
        }
        super.onStop();
        // When skipOnStop is set, the presenter hand-off, the lock-state event and the release are
        // all skipped.
        if (skipOnStop){
            return;
        }
        if (presenter != null) {
            // Unless a relock skip was requested, the presenter is told the screen went to the
            // background, with the keepState value onResume reset.
            if (!presenter.skipRelock) {
                presenter.onActivityBack(presenter.keepState);
            } else {
                L.log("\u6253\u5f00\u76f8\u673a, \u4e0d\u56de\u5230\u684c\u9762 isToCamera : " + presenter.isToCamera);
            }
        }
        // The lock-state event is posted and listeners released on every stop that is not skipped,
        // which is why onRestart must reattach callbacks.
        EventBus.getDefault().post(new LockStateEvent());
        release();
        L.log("UNLOCK_ACTIVITY onStop");
    }

    @Override
    public void onDestroy() {
        L.log("UNLOCK_ACTIVITY onDestroy");
        super.onDestroy();
        // System.gc only asks the runtime for a collection.
        System.gc();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        presenter.setUnlockActive(true);
        setupUnlockLayout();
        initAdPosition();
        L.log("initAdPos onConfigurationChanged");
        onAppInfoLoaded(presenter.getTopAppInfo());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        L.log("UNLOCK_ACTIVITY onNewIntent");
        // Kept as the activity's intent, so onRestart reads the new one; entry and self-open
        // state follow it as in initView.
        setIntent(intent);
        presenter.setFromSetting(intent.getBooleanExtra("is_self_open", false));
        lockFrom = intent.getStringExtra("lock_from");
        presenter.setLockEntry(lockFrom);
        // Picks the same titles as initView for the same lock_from values.
        if ("entry_safebox".equals(lockFrom)) {
            titleText.setText(R.string.home_txt_album);
        } else if ("entry_applock".equals(lockFrom)) {
            titleText.setText(R.string.applock_txt_title);
        } else if ("entry_snapshot".equals(lockFrom)) {
            titleText.setText(R.string.intruder_snaps_1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.log("UNLOCK_ACTIVITY onCreate");
    }

    @Override
    public void onRestart() {
        // releaseInternal in onStop removed the gesture callback, so it is restored here when
        // missing; the launch data is then read again from the current intent, which onNewIntent
        // may have replaced.
        super.onRestart();
        L.log("UNLOCK_ACTIVITY onRestart ");
        if (gestureUnLockView != null && gestureUnLockView.getCallBack() == null) {
            L.log("UNLOCK_ACTIVITY onRestart  GestureUnLockWidget.getCallBack() == null ");
            gestureUnLockView.setCallBack(this);
        }
        presenter.initFromIntent(getIntent());
    }

    /** 绑定解锁相关 View，并按解锁方式显示对应布局 */
    private void bindUnlockViews(View view, View fingerprintView) {
        appIconView = (ImageView) view.findViewById(R.id.app_icon);
        appIconView.setVisibility(View.VISIBLE);
        titleText = (TextView) view.findViewById(R.id.back);
        // When opened from settings, the back title is shown and made clickable, and the app icon
        // is hidden but keeps its space.
        if (titleText != null && presenter.isFromSetting()) {
            titleText.setVisibility(View.VISIBLE);
            appIconView.setVisibility(View.INVISIBLE);
            titleText.setOnClickListener(this);
        }
        tipText = (TextView) view.findViewById(R.id.unlock_tip);
        vipImageView = (ImageView) view.findViewById(R.id.img_vip);
        // The VIP image and the update tip also send their clicks to onClick.
        vipImageView.setOnClickListener(this);
        updateTipText = (TextView) view.findViewById(R.id.update_tip);
        initTipViews(view);
        updateTipText.setOnClickListener(this);
        if (cameraButton != null) {
            cameraButton.setOnClickListener(this);
        }
        boolean gestureMode = isGestureUnlockMode();
        // The toolbar is set up with both roots and the current mode, fingerprint and settings
        // flags before the panels are chosen.
        layoutHelper.initToolbarFull(view, fingerprintView, gestureMode, presenter.isToolbarShowing(), presenter.isFromSetting());
        if (gestureMode) {
            if (DeviceUtils.isLandscape(this)) {
                if (numberUnlockLayout != null) {
                    numberUnlockLayout.setVisibility(View.GONE);
                }
                if (gestureUnlockLayout != null) {
                    gestureUnlockLayout.setVisibility(View.VISIBLE);
                    gestureUnLockView = (GestureUnLockView) gestureUnlockLayout.findViewById(R.id.gesture_unlock_view);
                    cameraButton = (ImageView) gestureUnlockLayout.findViewById(R.id.unlock_camera);
                }
                if (presenter.isToolbarShowing() && presenter.isFingerprintReady()) {
                    fingerprintView.setVisibility(View.VISIBLE);
                    if (gestureUnlockLayout != null) {
                        gestureUnlockLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (gestureUnlockLayout != null) {
                        gestureUnlockLayout.setVisibility(View.VISIBLE);
                    }
                    if (presenter.isHasTopApp()) {
                        reportEvent("ApplockUnlockGestureIconShow");
                    } else {
                        reportEvent("KeepLockUnlockGestureIconShow");
                    }
                }
            } else {
                gestureUnLockView = (GestureUnLockView) gestureLayout.findViewById(R.id.gesture_unlock_view);
                cameraButton = (ImageView) gestureLayout.findViewById(R.id.unlock_camera);
                if (numberLayout != null) {
                    numberLayout.setVisibility(View.GONE);
                }
                if (presenter.isToolbarShowing() && presenter.isFingerprintReady()) {
                    fingerprintView.setVisibility(View.VISIBLE);
                    tipText.setVisibility(View.GONE);
                    if (gestureLayout != null) {
                        gestureLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (gestureLayout != null) {
                        gestureLayout.setVisibility(View.VISIBLE);
                    }
                    if (presenter.isHasTopApp()) {
                        reportEvent("ApplockUnlockGestureIconShow");
                    } else {
                        reportEvent("KeepLockUnlockGestureIconShow");
                    }
                }
            }
            // Puts the gesture view in unlock mode, not setup mode, and reattaches this activity
            // as its callback before clearing any earlier selection.
            gestureUnLockView.setSetupMode(false);
            gestureUnLockView.setCallBack(this);
            gestureUnLockView.setVisibility(View.VISIBLE);
            tipText.setText(R.string.unlock_gesture_tip);
            gestureUnLockView.resetSelection();
            // Hide-path is applied after resetSelection(), so the restored gesture view follows the shared
            // hide-trail setting.
            gestureUnLockView.setHidePath(UnlockToolbar.isGestureHidden());
        } else {
            if (DeviceUtils.isLandscape(this)) {
                if (numberUnlockLayout != null) {
                    numberUnlockLayout.setVisibility(View.VISIBLE);
                    numberUnLockView = (NumberUnLockView) numberUnlockLayout.findViewById(R.id.number_unlock_view);
                }
                if (gestureUnlockLayout != null) {
                    gestureUnlockLayout.setVisibility(View.GONE);
                }
                if (presenter.isToolbarShowing() && presenter.isFingerprintReady()) {
                    fingerprintView.setVisibility(View.VISIBLE);
                    if (numberUnlockLayout != null) {
                        numberUnlockLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (numberUnlockLayout != null) {
                        numberUnlockLayout.setVisibility(View.VISIBLE);
                    }
                    if (presenter.isHasTopApp()) {
                        reportEvent("ApplockUnlockNumIconShow");
                    } else {
                        reportEvent("KeepLockUnlockNumIconShow");
                    }
                }
            } else {
                numberUnLockView = (NumberUnLockView) numberLayout.findViewById(R.id.number_unlock_view);
                if (gestureLayout != null) {
                    gestureLayout.setVisibility(View.GONE);
                }
                if (presenter.isToolbarShowing() && presenter.isFingerprintReady()) {
                    fingerprintView.setVisibility(View.VISIBLE);
                    tipText.setVisibility(View.GONE);
                    if (numberLayout != null) {
                        numberLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (numberLayout != null) {
                        numberLayout.setVisibility(View.VISIBLE);
                    }
                    if (presenter.isHasTopApp()) {
                        reportEvent("ApplockUnlockNumIconShow");
                    } else {
                        reportEvent("KeepLockUnlockNumIconShow");
                    }
                }
            }
            // Puts the PIN pad in unlock mode, not setting mode, reattaches the callback and
            // clears any typed digits.
            numberUnLockView.setSettingMode(false);
            numberUnLockView.setCallBack(this);
            numberUnLockView.setVisibility(View.VISIBLE);
            tipText.setText(R.string.unlock_enter_psw);
            numberUnLockView.resetInput();
        }
        // Fingerprint children are bound only when a fingerprint layout exists; otherwise those
        // fields keep their earlier values, possibly null.
        if (fingerprintView != null) {
            fingerprintTipText = (TextView) fingerprintView.findViewById(R.id.fingerprint_unlock_tip);
            fingerprintImageView = (FingerprintImageView) fingerprintView.findViewById(R.id.fingerprint_iv);
            fingerprintAppIconView = (ImageView) fingerprintView.findViewById(R.id.app_icon);
        }
    }

    private void initTipViews(View view) {
    }

    private void initAdPosition() {
    }


    /**
     * Entry point from the "lock_from" extra, set in initView and onNewIntent; for example
     * "entry_safebox" selects the album title and, together with fingerprint, the vault
     * fingerprint event.
     */
    private String lockFrom;

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    /**
     * Cleared by initCameraFactory.
     */
    private boolean needLock = true;
    /**
     * When true, onStop returns right after the superclass call.
     */
    private boolean skipOnStop;

    @Override
    public void onComplete() {
        // Completion of the callback starts an intruder capture, the same call the fingerprint
        // failure limit makes.
        presenter.startIntruderCapture();
    }
}
