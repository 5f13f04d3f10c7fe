/*
 * Shows a full-screen overlay window in front of a locked app and asks for a pattern, a PIN or a
 * fingerprint before letting the user through. addWindow posts message 1000 to a main-looper
 * handler, which adds the view with the overlay parameters built in init. On attach, the view
 * resets its state, picks the portrait or landscape tree from LockService.screenOrientation, and
 * binds both trees' unlock widgets with this view as their callback. Results come back through
 * onStateChanged(int): success runs showUnlockSuccess and then finishUnlock, which records the
 * unlock in LocalAppDaoHelper and removes the window, while a wrong entry shows an error tip. Back
 * presses and cover taps go through scheduleClose, which sends the user home and closes the window
 * 200 ms later. On detach, fingerprint auth is cancelled, the intruder camera is released, and a
 * pending Wi-Fi or Bluetooth toggle is reversed if no unlock succeeded.
 */
package com.cylerix.android.keepsafe.lock.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.EventTracker;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.applock.event.AdClickCommand;
import com.cylerix.android.keepsafe.applock.event.BluetoothDisableEvent;
import com.cylerix.android.keepsafe.applock.event.BluetoothEnableEvent;
import com.cylerix.android.keepsafe.applock.event.LockStateEvent;
import com.cylerix.android.keepsafe.applock.event.LockStateEvent2;
import com.cylerix.android.keepsafe.applock.event.ToggleUnlockedEvent;
import com.cylerix.android.keepsafe.applock.event.UnlockViewCloseEvent;
import com.cylerix.android.keepsafe.applock.event.UnlockViewInitEvent;
import com.cylerix.android.keepsafe.applock.event.WifiDisableEvent;
import com.cylerix.android.keepsafe.applock.event.WifiEnableEvent;
import com.cylerix.android.keepsafe.applock.util.ErrorConsumer;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.SkipModel;
import com.cylerix.android.keepsafe.lock.data.model.TopAppInfo;
import com.cylerix.android.keepsafe.lock.dialog.MoreUnLockDialog;
import com.cylerix.android.keepsafe.lock.service.LockService;
import com.cylerix.android.keepsafe.lock.ui.ImageProcessor;
import com.cylerix.android.keepsafe.lock.ui.LockCallBack;
import com.cylerix.android.keepsafe.lock.widget.FingerprintImageView;
import com.cylerix.android.keepsafe.lock.widget.GestureUnLockView;
import com.cylerix.android.keepsafe.lock.widget.NumberUnLockView;
import com.cylerix.android.keepsafe.lock.widget.WindowToast;
import com.cylerix.android.keepsafe.ui.base.BaseView;
import com.cylerix.android.keepsafe.util.AdFreeHelper;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsecure.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrivik.android.skin.SkinManager;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.RxBus;
import com.pelrivik.android.base.utils.ActivityUtils;
import com.pelrivik.android.base.utils.AppUtils;
import com.pelrivik.android.base.utils.CommonUtil;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.FacebookUtil;
import app.storage.FileUtil;
import app.storage.ImageLoader;
import app.storage.ImageLoader;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.PermissionsHelper;
import app.storage.KeyValueStore;

import io.reactivex.SingleEmitter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.KeyStore;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import butterknife.BindView;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * 屏幕解锁 UI 界面
 */
public class UnlockView extends BaseView implements
        LockCallBack, UnlockToolbar.ToolbarCallback, MoreUnLockDialog.UnlockMoreMenuView.UnlockMoreMenuListener {
    /**
     * Static flag read on every attach; while it is true, attaching recomputes fingerprintEnabled
     * (which may also start fingerprint auth) and stores the camera surface holder.
     */
    public static boolean firstAttach = true;

    /**
     * Created lazily by reportAppOpen on each attach; dispatchKeyEvent null-checks it, but
     * finishUnlock and loadLocalApp use it directly, so they depend on an attach having run first.
     */
    private LocalAppDaoHelper appDataManager;
    /**
     * Static flags consumed once by handlePendingUnlock on attach: pendingResume gates the whole
     * step, and pendingReset picks showUnlockPage over showPendingPage.
     */
    public static boolean pendingResume;
    public static boolean pendingReset;

    /**
     * Obtained once in init and used for every add and remove of this view as a system window.
     */
    private WindowManager windowManager;
    @BindView(R.id.portrait_layout)
    View mPortraitLayout;
    /**
     * Inflated at most once, in refreshLayout, with the resulting view kept in fingerprintView; a
     * ViewStub cannot be inflated again once it has replaced itself.
     */
    @BindView(R.id.fingerprint_unlock_view)
    ViewStub mFingerprintViewStub;
    @BindView(R.id.gesture_unlock_view)
    GestureUnLockView mGestureUnLockView;
    @BindView(R.id.number_unlock_view)
    NumberUnLockView mNumberUnLockView;
    @BindView(R.id.unlock_tip)
    TextView textTip;
    @BindView(R.id.iv_unlock_ad_closed)
    ImageView mIvUnlockAdClosed;
    @BindView(R.id.tv_unlock_ad_closed)
    TextView mTvUnlockAdClosed;
    @BindView(R.id.landscape_layout)
    View mLandscapeLayout;
    @BindView(R.id.iv_adView_closed)
    ImageView mIvAdViewClosed;
    @BindView(R.id.tv_adView_closed)
    TextView mTvAdViewClosed;
    @BindView(R.id.dialog_request)
    RelativeLayout dialogRequest;
    @BindView(R.id.dialog_content_req)
    TextView dialogContent;

    @BindView(R.id.v_adView_closed)
    View mVAdViewClosed;
    @BindView(R.id.img_vip)
    ImageView imgVip;
    @BindView(R.id.layout_unlock_guide)
    View mLayoutGuide;

    @BindView(R.id.camera_surfaceview)
    SurfaceView mSurfaceView;
    @BindView(R.id.adView)
    FrameLayout adView;
    @BindView(R.id.ly_pretend_view)
    RelativeLayout lyPretend;
    @BindView(R.id.pretend_btn_view)
    TextView btnPretend;
    @BindView(R.id.app_icon)
    ImageView appIcon;
    @BindView(R.id.pretend_content_view)
    TextView pretendContent;
    @BindView(R.id.unlock_ad)
    RelativeLayout lyAd;
    @BindView(R.id.app_icon2)
    ImageView appIcon2;

    TextView textUpdateTip;
    RelativeLayout mUnLockLayout;

    /**
     * Set in initFingerprintCipher just before authenticateFingerprint reads it;
     * authenticateFingerprint returns early if it is still null.
     */
    private FingerprintManagerCompat fingerprintManager;
    /**
     * Non-null while an authenticate call is running; cancelFingerprintAuth cancels and clears it,
     * and updateUnlockState starts a new call only when it is null, so two scans never run at
     * once.
     */
    private CancellationSignal fingerprintCancelSignal;

    /**
     * Target of this lock screen, set through setLockAppInfo; the pseudo package names
     * "com.android.answering" and "pkgname_recent_app" switch on special handling for calls and
     * the recent-apps screen.
     */
    TopAppInfo topAppInfo;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Compared against four Wi-Fi and Bluetooth action strings: a match leads to
     * ToggleUnlockedEvent on success, or to the opposite enable or disable event when the view
     * detaches without an unlock.
     */
    private String pendingAction;
    /**
     * Preference key written true by the confirm button and false by the cancel button of the
     * request dialog in click.
     */
    private String requestKey;
    private SkipModel skipModel;
    /**
     * Set by addWindow before the add message is posted, and cleared by dismissWindow and on
     * detach, so repeated addWindow calls before the add completes post only one message.
     */
    private volatile boolean addingWindow = false;
    /**
     * 5 means pattern (isGestureMode) and 6 means PIN, as handled in onStateChanged; it is read
     * from "current_lock_model_key" with default 5 and written back only in finishUnlock.
     */
    private int lockModel;//锁类型
    /**
     * Reset to false by reportAppOpen on every attach and set by showUnlockSuccess; on detach it
     * decides whether a pending toggle is reversed.
     */
    private boolean unlockSucceeded = false;

    ImageProcessor imageProcessor;
    /**
     * Starts true and is recomputed by shouldUseFingerprint only while firstAttach is true;
     * isFingerprintOpen requires it along with the stored switch and the hardware check.
     */
    private boolean fingerprintEnabled = true; //指纹总开关

    /**
     * Snapshot taken at construction; isLandscape reads the live LockService value instead, so the
     * two can differ after a rotation.
     */
    private String screenOrientation;

    /**
     * Both toolbars call back into this view; refreshLayout marks the portrait one visible and the
     * landscape one hidden, and onSwitchUnlock and onHideTrailChanged update both together.
     */
    private UnlockToolbar portraitController = new UnlockToolbar(this);
    private UnlockToolbar landscapeController = new UnlockToolbar(this);

    /**
     * Non-null while the more-menu view is a child of this overlay; onDialogDismiss clears it so
     * onMoreMenuClicked can build a new one.
     */
    private MoreUnLockDialog.UnlockMoreMenuView unlockDialog;

    /**
     * init only prepares the window parameters and event subscriptions; widget state is set up
     * later, on each attach.
     */
    public UnlockView(Context context) {
        super(context);
        init();
    }

    /**
     * Any value other than "landscape" counts as portrait; equals is called on the static field,
     * so LockService.screenOrientation must not be null here.
     */
    private static boolean isLandscape() {
        return LockService.screenOrientation.equals("landscape");
    }

    @Override
    public boolean isMenuEnabled() {
        // The extra unlock menu is offered only in pattern mode (lockModel 5).
        return isGestureMode();
    }

    public boolean isGestureMode() {
        return lockModel == 5;
    }

    @Override
    public void onSkinApplied() {
        // Defers a PendingActionRunnable by 473 ms instead of running it at once;
        // postDelayedAction passes its int straight to View.postDelayed as the delay.
        postDelayedAction(473);
    }

    /**
     * Recovery path when addView fails: clearing addingWindow lets a later addWindow try again,
     * and UnlockViewCloseEvent is always posted, even if the removal throws or is skipped.
     */
    private void dismissWindow() {
        addingWindow = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // On KitKat and later removal is attempted unconditionally and any exception is
                // printed and swallowed; older releases remove only when the view has a parent.
                windowManager.removeViewImmediate(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (getParent() != null) {
                    windowManager.removeViewImmediate(this);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        RxBus.getInstance().post(new UnlockViewCloseEvent());
    }

    private void initSurface() {
        // The holder is kept for prepareCamera, which attaches it as the preview display before a
        // picture is taken.
        surfaceHolder = mSurfaceView.getHolder();
        // setType is deprecated and ignored from API 11 on, where the surface type is set
        // automatically; it matters only on older releases.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void onComplete() {
        // Intruder capture needs the "switch_snapshot_status" preference plus camera and storage
        // permissions; without the permissions the switch is turned off so later calls stop
        // checking.
        if (KeyValueStore.getInstance().getBoolean("switch_snapshot_status", false)) {
            boolean hasPermission = PermissionsHelper.hasPermissions(
                    BaseApp.getInstance().getContext(), "android.permission.CAMERA",
                    "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
            if (hasPermission) {
                L.log("启动入侵者拍照");
                // Capture runs on its own thread because opening the camera and the 100 ms sleep
                // in takePicture would block the UI thread.
                new Thread(this::takeIntruderPhoto).start();
            } else {
                KeyValueStore.getInstance().putBoolean("switch_snapshot_status", false);
            }
        } else {
            L.log("入侵者拍照未开启");
        }
    }

    @Override
    public void onThemeClicked() {
        reportEvent("ApplockUnlockThemeIconClick");
        startThemeAnimation();
    }

    Camera camera;
    SurfaceHolder surfaceHolder;
    private volatile boolean cameraReleased;

    /**
     * Synchronized with releaseCamera so a detach cannot release the camera while this thread is
     * opening it; cameraReleased makes a capture that starts after detach return at once.
     */
    private synchronized void startCameraCapture() {
        if (cameraReleased) {
            return;
        }
        if (prepareCamera()) {
            takePicture();
        } else {
            L.log("openCameraFailed");
        }
    }


    /**
     * Rebuilds both orientation trees from stored settings: lockModel is read first because every
     * later isGestureMode call depends on it, then the mode's password widget is shown, unless
     * fingerprint unlock is on, which hides both widgets and the tip.
     */
    private void refreshLayout() {
        loadPreferences();
        lockModel = KeyValueStore.getInstance().getInt("current_lock_model_key", 5);
        mNumberUnLockView.setCallBack(this);
        mNumberUnLockView.setSettingMode(false);
        mGestureUnLockView.setSetupMode(false);
        mGestureUnLockView.setCallBack(this);
        // When the cover page ("setup_pretend") is on, the cover layout sits over the unlock UI
        // and the banner ad is hidden.
        lyPretend.setVisibility(KeyValueStore.getInstance().getBoolean("setup_pretend", false) ? View.VISIBLE : View.GONE);
        if (KeyValueStore.getInstance().getBoolean("setup_pretend", false)) {
            UnlockView.reportEvent("CoverPageShow");
            setAdViewVisibility(false);
        }
        boolean gestureMode = isGestureMode();
        if (gestureMode) {
            textTip.setText(R.string.unlock_gesture_tip);
            mGestureUnLockView.setVisibility(VISIBLE);
            mNumberUnLockView.setVisibility(GONE);
            mGestureUnLockView.loadPassword();
            // Trail visibility follows the shared toolbar setting, so both orientations hide or
            // draw the pattern line alike.
            mGestureUnLockView.setHidePath(UnlockToolbar.isGestureHidden());
        } else {
            textTip.setText(R.string.unlock_enter_psw);
            mNumberUnLockView.setVisibility(VISIBLE);
            mNumberUnLockView.loadPassword();
            mGestureUnLockView.setVisibility(GONE);
        }
        boolean isOpenFingerprint = isFingerprintOpen();
        L.log("isOpenFingerprint : " + isOpenFingerprint);
        if (isOpenFingerprint) {
            textTip.setVisibility(GONE);
            if (fingerprintView == null) {
                fingerprintView = mFingerprintViewStub.inflate();
            }
            if (mNumberUnLockView != null) {
                mNumberUnLockView.setVisibility(GONE);
            }
            if (mGestureUnLockView != null) {
                mGestureUnLockView.setVisibility(GONE);
            }
            fingerprintView.setVisibility(VISIBLE);
            bindFingerprintViews(fingerprintView);
        } else if (fingerprintView != null) {
            L.log("isOpenFingerprint : mFingerprintView.setVisibility(GONE)");
            fingerprintView.setVisibility(GONE);
        }
        View view = mPortraitLayout;
        // The portrait toolbar gets fingerprintView, while the landscape toolbar gets
        // fingerprintLayout, which bindViews fills; that is why bindViews runs before the
        // landscape initToolbar.
        portraitController.initToolbar(view, fingerprintView, gestureMode, isOpenFingerprint);
        portraitController.onVisibilityChanged(true);
        bindViews(mLandscapeLayout);
        landscapeController.initToolbar(mLandscapeLayout, fingerprintLayout, gestureMode, isOpenFingerprint);
        landscapeController.onVisibilityChanged(false);
    }

    /**
     * Acts only while attached. In landscape it returns early if the landscape widgets are not
     * bound yet, which happens on the first attach because refreshLayout runs after this call, and
     * the guide and VIP icon then stay as they are.
     */
    public void updateOrientationLayout() {
        if (isAttachedToWindow()) {
            if (isLandscape()) {
                mPortraitLayout.setVisibility(View.GONE);
                mLandscapeLayout.setVisibility(View.VISIBLE);
                if (landscapeNumberView == null) {
                    return;
                }
                landscapeNumberView.setClickable(true);
                landscapeNumberView.resetInput();
                if (landscapeGestureView == null) {
                    return;
                }
                landscapeGestureView.setClickable(true);
                landscapeGestureView.resetSelection();
                mLayoutGuide.setVisibility(View.GONE);
                if (vipVisible) {
                    imgVip.setVisibility(View.GONE);
                }
            } else {
                mPortraitLayout.setVisibility(View.VISIBLE);
                mLandscapeLayout.setVisibility(View.GONE);
                mLayoutGuide.setVisibility(View.VISIBLE);
                // Ad-free users get the VIP icon and both ad areas hidden; otherwise they come
                // back only if vipVisible or adShown was set since the last attach reset.
                if (AdFreeHelper.isAdFree()) {
                    imgVip.setVisibility(View.GONE);
                    setLlAdVisibility(false);
                    setAdViewVisibility(false);
                } else {
                    if (vipVisible) {
                        imgVip.setVisibility(VISIBLE);
                    }
                    if (adShown) {
                        setAdViewVisibility(true);
                    }
                }
            }
        }
    }

    public boolean isAddingWindow() {
        return addingWindow;
    }

    /**
     * Posting to the main-looper handler lets this be called from any thread; the actual addView
     * happens in handler case 1000.
     */
    public void addWindow() {
        if (!addingWindow) {
            addingWindow = true;
            handler.obtainMessage(1000).sendToTarget();
        }
    }


    /**
     * Subscribes once per instance, because init calls this from the constructor; ad clicks go to
     * onAdClick and LockStateEvent2 to onLockStateEvent, and errors are only logged.
     */
    private void registerEventListeners() {
        RxBus.getInstance().toObservable(AdClickCommand.class).subscribe(
                this::onAdClick,
                e -> L.log("UnlockAdClickCommand error >>> " + e.toString())
        );
        RxBus.getInstance().toObservable(LockStateEvent2.class).subscribe(
                this::onLockStateEvent,
                e -> L.log("UnlockAdClickCommand error >>> " + e.toString())
        );
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        adShown = false;
        cameraReleased = false;
        resetVipState();
        resetLockState();
        L.log("topAppPkgName UnlockView onAttachedToWindow");
        updateOrientationLayout();
        prepareLayout();
        handlePendingUnlock();
        if (firstAttach) {
            // shouldUseFingerprint also starts a fingerprint scan as a side effect when every
            // check passes, since initFingerprintCipher calls authenticateFingerprint.
            fingerprintEnabled = shouldUseFingerprint(); //指纹总开关
            initSurface();
        }
        refreshLayout();
        L.log("isOpenFingerprint onAttachedToWindow");
        refreshFingerprintState();
        reportAppOpen();
        loadAppIcon();
        bindClickListeners();
        reportEvent("UnlockThemeUse-" + KeyValueStore.getInstance().getString("current_skin", "default"));
    }

    @Override
    protected void onDetachedFromWindow() {
        addingWindow = false;
        cancelFingerprintAuth();
        releaseCamera();
        // Reverses a toggle the user never unlocked: for example, pendingAction
        // "wifi_status_enable" with no successful unlock posts WifiDisableEvent, and
        // "bluetooth_status_off" posts BluetoothEnableEvent.
        if (!unlockSucceeded) {
            if (pendingAction != null) {
                if (pendingAction.equals("wifi_status_enable")) {
                    RxBus.getInstance().post(new WifiDisableEvent());
                }
                if (pendingAction.equals("wifi_status_disable")) {
                    RxBus.getInstance().post(new WifiEnableEvent());
                }
                if (pendingAction.equals("bluetooth_status_on")) {
                    RxBus.getInstance().post(new BluetoothDisableEvent());
                }
                if (pendingAction.equals("bluetooth_status_off")) {
                    RxBus.getInstance().post(new BluetoothEnableEvent());
                }
            }
        }
        if (mNumberUnLockView != null) {
            mNumberUnLockView.setClickable(true);
        }
        // Disposes the current subscription, if any, and drops the reference so a later attach
        // starts without one.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
        super.onDetachedFromWindow();
    }

    public void setDataNull() {
        if (topAppInfo != null) {
            topAppInfo = null;
        }
    }

    /**
     * Does nothing while the fingerprint switch is off, even if a signal exists; setting
     * fingerprintCancelled makes the error callback triggered by this cancel return without
     * changing the tip.
     */
    private void cancelFingerprintAuth() {
        if (!KeyValueStore.getInstance().getBoolean("switch_fingerprint_status", false)) {
            return;
        }
        if (fingerprintCancelSignal != null) {
            fingerprintCancelSignal.cancel();
            fingerprintCancelSignal = null;
            fingerprintCancelled = true;
        }
    }


    /**
     * cameraReleased is set before the null check, so a capture thread waiting on this lock sees
     * it and returns without opening the camera again.
     */
    private synchronized void releaseCamera() {
        cameraReleased = true;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Runs once per instance from the constructor: it caches the WindowManager and builds
     * full-screen, transparent overlay parameters with the type chosen by getWindowType.
     */
    private void init() {
        if (imageProcessor == null) {
            imageProcessor = new ImageProcessor(BaseApp.getInstance().getContext(), null);
        }
        screenOrientation = LockService.screenOrientation;
        unlockToast = new WindowToast(getContext());
        if (windowManager == null) {
            windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        int windowType = getWindowType();
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, windowType,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSPARENT);
        }
        WindowManager.LayoutParams a1 = layoutParams;
        a1.gravity = Gravity.CENTER;
        // Hides the navigation bar; with IMMERSIVE_STICKY a swipe shows it only briefly before it
        // hides again.
        a1.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        initLayoutParams();

        // Posted on every construction, so listeners see each new instance being created.
        RxBus.getInstance().post(new UnlockViewInitEvent());

        registerEventListeners();
    }


    private void prepareLayout() {
    }

    /**
     * 拍照。
     */
    Camera.ShutterCallback shutterCallback = () -> L.log("入侵者拍照开门回调");

    /**
     * 判断手机是否有拍照功能。
     */
    private void openCameraIfSupported() {
        // Gated on the FEATURE_CAMERA system feature; when it is absent, no capture is attempted.
        if (hasCameraHardware(getContext())) {
            startCameraCapture();
        }
    }

    /**
     * Returns at once if a camera is already open. Front-facing cameras are tried in turn, and
     * the first one that opens is kept. Back-facing cameras are scanned only when no front camera
     * was opened. An open failure returns false.
     */
    private boolean prepareCamera() {
        if (camera != null) {
            return true;
        }

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int noOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < noOfCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(i);
                    L.log("openFacingFrontCamera");
                    break;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        if (camera == null) {
            int cameraNum = Camera.getNumberOfCameras();
            for (int i = 0; i < cameraNum; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    try {
                        camera = Camera.open(i);
                        L.log("openFacingFrontCamera CAMERA_FACING_BACK");
                        break;
                    } catch (RuntimeException e) {
                        return false;
                    }
                }
            }
        }
        try {
            if (camera != null) {
                // takePicture starts the preview right after this, and the preview draws into the
                // holder saved by initSurface.
                camera.setPreviewDisplay(surfaceHolder);
            }
        } catch (IOException exception) {
            exception.printStackTrace();
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }

        return true;
    }

    /**
     * Runs on the capture thread after a 100 ms pause; the third argument of takePicture is the
     * JPEG callback, so pictureCallback receives compressed image bytes while the raw callback is
     * null.
     */
    private void takePicture() {
        try {
            Thread.sleep(100);
            camera.startPreview();

            // The shutter sound plays only when "switch_snapshot_volume_status" is on.
            camera.enableShutterSound(
                    KeyValueStore.getInstance().getBoolean("switch_snapshot_volume_status", false));
            // The shot is requested right after autoFocus without waiting for its callback.
            camera.autoFocus(autoFocusCallback);
            camera.takePicture(shutterCallback, null, pictureCallback);
        } catch (RuntimeException e) {
            // Exceptions are only printed; the camera stays open until releaseCamera runs on
            // detach.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private WindowToast unlockToast;

    /**
     * True only when all three hold: the per-instance flag from the first attach, fingerprint
     * hardware, and the stored "switch_fingerprint_status" switch.
     */
    public boolean isFingerprintOpen() {
        return fingerprintEnabled && DeviceUtils.isFingerprintAvailable()
                && KeyValueStore.getInstance().getBoolean("switch_fingerprint_status", false);
    }

    private void refreshFingerprintState() {
    }

    public boolean isRecentAppLock() {
        // "pkgname_recent_app" is the pseudo package for the recent-apps screen, not a real
        // installed app.
        return topAppInfo != null && "pkgname_recent_app".equals(topAppInfo.packageName);
    }

    public String getPkgName() {
        if (topAppInfo != null) {
            return topAppInfo.packageName;
        }
        return null;
    }

    public String getScreenOrientation() {
        return screenOrientation;
    }


    @Override
    public void onStateChanged(boolean visible) {
        // true shows the fingerprint UI and starts a scan; false shows the password widget and
        // stops the scan.
        updateUnlockState(visible);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Back is consumed on both down and up but handled only on up, so one press triggers one
        // close; any other key returns false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return true;
            }
            // With lock_property 1, backing out still marks the app unlocked in the DAO before the
            // window closes.
            if (topAppInfo != null
                    && !TextUtils.isEmpty(topAppInfo.getPackageName())
                    && appDataManager != null
                    && KeyValueStore.getInstance().getInt("lock_property", 1) == 1) {
                appDataManager.setUnlockState(topAppInfo.getPackageName(), true);
            }
            scheduleClose();
            return true;
        } else {
            return false;
        }
    }

    private void updateTipText() {
        // Restores the normal tip color and the prompt for the current mode after an error or
        // fingerprint message.
        textTip.setTextColor(getSkinColor(R.color.unlock_tip_text_color));
        if (isGestureMode()) {
            textTip.setText(getContext().getString(R.string.unlock_gesture_tip));
        } else {
            textTip.setText(getContext().getString(R.string.unlock_enter_psw));
        }
    }


    /**
     * Called just before removal so the next show starts with no selected pattern and no typed
     * digits.
     */
    private void resetViews() {
        if (textTip != null) {
            textTip.setTextColor(getSkinColor(R.color.unlock_tip_text_color));
        }
        if (unlockTip != null) {
            unlockTip.setTextColor(getSkinColor(R.color.unlock_tip_text_color));
        }
        mGestureUnLockView.resetSelection();
        mNumberUnLockView.resetInput();
    }

    /**
     * Runs once per pending request: pendingResume is cleared after either branch, pendingReset
     * only in its own branch.
     */
    private void handlePendingUnlock() {
        if (pendingResume) {
            if (pendingReset) {
                showUnlockPage();
                pendingReset = false;
            } else {
                showPendingPage();
            }
            pendingResume = false;
        }
    }

    /**
     * Shown once per install: "unlock_type_toast" is cleared whatever lock_property holds, so a
     * value of 2 shows the screen-off toast once, and an unknown value such as 5 shows nothing and
     * still clears the flag.
     */
    private void showUnlockTypeToast() {
        if (KeyValueStore.getInstance().getBoolean("unlock_type_toast", true)) {
            int fuc = KeyValueStore.getInstance().getInt("lock_property", 1);
            switch (fuc) {
                case 1:
                    ToastUtils.show(R.string.unlock_app_off_toast);
                    break;
                case 2:
                    ToastUtils.show(R.string.unlock_screen_off_toast);
                    break;
                case 3:
                    ToastUtils.show(R.string.unlock_app_off_half_minut_toast);
                    break;
                case 4:
                    ToastUtils.show(R.string.unlock_app_off_one_minut_toast);
                    break;
                default:
                    break;
            }
            KeyValueStore.getInstance().putBoolean("unlock_type_toast", false);
        }
    }

    public void showUnlockPage() {

    }

    /**
     * The animation is loaded once and cached; its end listener always clears mNumberUnLockView's
     * input, including when the landscape number view played the shake.
     */
    private void playShakeAnimation() {
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
            shakeAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mNumberUnLockView.clearInput(true);
                }
            });
        }
        // Shakes the number pad of the visible orientation, chosen from the live screen
        // orientation.
        if (!isLandscape()) {
            mNumberUnLockView.startAnimation(shakeAnimation);
        } else {
            landscapeNumberView.startAnimation(shakeAnimation);
        }
    }

    Animation shakeAnimation;
    View fingerprintView;
    io.reactivex.disposables.Disposable disposable;

    /**
     * -1 means a wrong entry and 0 a correct one; 5 and 6 switch between pattern and PIN, and 7
     * and 8 draw or hide the pattern trail. Cases 5 to 8 touch the landscape widgets directly, so
     * bindViews must have run first.
     */
    @Override
    public void onStateChanged(int event) {
        switch (event) {
            case -1:
                showWrongPassword();
                break;
            case 0:
                showUnlockSuccess();
                break;
            case 5:
                // The new mode is kept only in memory here; finishUnlock persists it, so a switch
                // without a later unlock is forgotten.
                lockModel = event;
                mGestureUnLockView.setVisibility(View.VISIBLE);
                mNumberUnLockView.setVisibility(View.GONE);
                landscapeGestureView.setVisibility(View.VISIBLE);
                landscapeNumberView.setVisibility(View.GONE);
                break;
            case 6:
                lockModel = event;
                mGestureUnLockView.setVisibility(View.GONE);
                mNumberUnLockView.setVisibility(View.VISIBLE);
                landscapeGestureView.setVisibility(View.GONE);
                landscapeNumberView.setVisibility(View.VISIBLE);
                break;
            case 7:
                // Trail changes apply only in pattern mode, since the PIN pad has no path to hide.
                if (isGestureMode()) {
                    mGestureUnLockView.setHidePath(false);
                    landscapeGestureView.setHidePath(false);
                }
                break;
            case 8:
                if (isGestureMode()) {
                    mGestureUnLockView.setHidePath(true);
                    landscapeGestureView.setHidePath(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSwitchUnlock(boolean enabled, boolean needOpenAppLock) {
        // Both toolbars are toggled together so rotating mid-session shows the same choice.
        portraitController.toggle(enabled);
        landscapeController.toggle(enabled);
        reportFingerprintClick("AppLock", enabled, needOpenAppLock);
    }

    /**
     * The fingerprint branch does nothing unless isFingerprintOpen holds, and it reuses a running
     * scan; the password branch cancels the scan and reports which password widget is now shown.
     */
    private void updateUnlockState(boolean showFingerprint) {
        if (showFingerprint) {
            if (!isFingerprintOpen()) {
                return;
            }
            resetFingerprintTip();
            if (fingerprintCancelSignal == null) {
                initFingerprintCipher();
            }
        } else {
            updateTipText();
            cancelFingerprintAuth();
        }
        if (!showFingerprint) {
            if (isGestureMode()) {
                reportEvent("ApplockUnlockGestureIconClick");
                reportEvent("ApplockUnlockGestureIconShow");
            } else {
                reportEvent("ApplockUnlockNumIconShow");
                reportEvent("ApplockUnlockNumIconClick");
            }
        }
        // The widget set is chosen from the live orientation, so only the visible tree is
        // switched.
        if (isLandscape()) {
            updateViewVisibility(showFingerprint, fingerprintLayout, landscapeGestureView, landscapeNumberView, unlockTip);
        } else {
            updateViewVisibility(showFingerprint, fingerprintView, mGestureUnLockView, mNumberUnLockView, textTip);
        }
    }

    /**
     * Swaps two visibility values: for example, visible=true shows the fingerprint view and hides
     * the active password widget and the tip, while false does the reverse. The widget of the
     * inactive mode is left untouched.
     */
    private void updateViewVisibility(boolean visible, View fingerprintView,
                                      View gestureUnLockView, View numberUnLockView,
                                      View unlockTipView) {
        int show = View.VISIBLE;
        int hide = View.GONE;

        final boolean gestureMode = isGestureMode();

        if (visible) {
            int temp = hide;
            hide = show;
            show = temp;
        }

        if (fingerprintView != null) {
            fingerprintView.setVisibility(hide);
        }
        if (gestureMode) {
            if (gestureUnLockView != null) {
                gestureUnLockView.setVisibility(show);
            }
        } else {
            if (numberUnLockView != null) {
                numberUnLockView.setVisibility(show);
            }
        }

        if (unlockTipView != null) {
            unlockTipView.setVisibility(show);
        }
    }

    @Override
    public void onHideTrailChanged(boolean visible) {
        portraitController.syncState(visible);
        landscapeController.syncState(visible);
        reportHideTrailClick("AppLock", visible);
    }

    /**
     * fingerprintImage is used without a check because bindFingerprintViews sets it together with
     * fingerprintTip from the same inflated layout.
     */
    private void resetFingerprintTip() {
        if (fingerprintTip != null) {
            fingerprintImage.setPressed(false);
            fingerprintTip.setTextColor(getSkinColor(R.color.gesture_unlock_line));
            fingerprintTip.setText(R.string.tip_fingerprint_unlock);
        }
    }


    /**
     * Does nothing during an incoming call. Otherwise it sends the user to the home screen first,
     * then closes 200 ms later through handler case 2000, so the locked app is no longer in front
     * when the overlay goes.
     */
    public void scheduleClose() {
        if (isAnsweringCall()) {
            return;
        }
        if (getParent() != null) {
            if (handler != null) {
                ActivityUtils.backToHome(getContext());
                handler.sendEmptyMessageDelayed(2000, 200);
            }
        }
    }

    /**
     * The tips are reset even when the method returns false for an incoming call. The return value
     * is true once removal was attempted: on KitKat and later only if attached, on older releases
     * unless removeViewImmediate throws.
     */
    public boolean closeWindow() {
        updateTipText();
        resetFingerprintTip();
        if (isAnsweringCall()) {
            return false;
        }
        if (windowManager != null) {
            L.log("closeUnLockView");
            resetViews();
            // LockStateEvent is posted before removal, whether or not the removal succeeds.
            RxBus.getInstance().post(new LockStateEvent());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (isAttachedToWindow()) {
                    try {
                        windowManager.removeViewImmediate(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                try {
                    if (getParent() != null) {
                        windowManager.removeViewImmediate(this);
                    }
                } catch (Exception e) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * "com.android.answering" is the pseudo package for an incoming call; closing is blocked while
     * it is the target.
     */
    public boolean isAnsweringCall() {
        return topAppInfo != null
                && "com.android.answering".equals(topAppInfo.packageName);
    }

    /**
     * Invoked on the worker thread started in onComplete, never on the UI thread there.
     */
    public void takeIntruderPhoto() {
        openCameraIfSupported();
    }

    /**
     * Binds the portrait fingerprint tip and image that the auth callbacks and resetFingerprintTip
     * update.
     */
    private void bindFingerprintViews(View base) {
        if (base == null) {
            return;
        }
        fingerprintTip = base.findViewById(R.id.fingerprint_unlock_tip);
        fingerprintImage = base.findViewById(R.id.fingerprint_iv);
    }

    /**
     * The recent-apps screen never uses fingerprint. Because && short-circuits,
     * initFingerprintCipher, and with it the scan, runs only after the switch and hardware checks
     * pass.
     */
    private boolean shouldUseFingerprint() {
        if (topAppInfo != null) {
            if ("pkgname_recent_app".equals(topAppInfo.packageName)) {
                return false;
            }
        }
        return KeyValueStore.getInstance().getBoolean("switch_fingerprint_status", false)
                && DeviceUtils.isFingerprintAvailable() && initFingerprintCipher();
    }

    /**
     * Builds an AES/CBC/PKCS7 encrypting cipher on the keystore key and hands it to
     * authenticateFingerprint; any failure in init or authentication setup returns false, and a
     * null key returns false before that.
     */
    private boolean initFingerprintCipher() {
        SecretKey keyspec = createSecretKey();
        if (keyspec == null) {
            return false;
        }

        try {
            fingerprintManager = FingerprintManagerCompat.from(getContext());
            Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, keyspec);
            authenticateFingerprint(cipher);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Each call generates an AES key under the alias "default_key", then reads the alias back and
     * returns that entry, falling back to the generated key if the read gives null. Throwable is
     * caught, so any failure, errors included, yields null.
     */
    private SecretKey createSecretKey() {
        SecretKey key;
        SecretKey storedKey;
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            String KEY_NAME = "default_key";

            KeyGenerator keyGenerator = KeyGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            key = keyGenerator.generateKey();
            storedKey = (SecretKey) keyStore.getKey(KEY_NAME, null);

        } catch (Throwable e) {
            L.log("指纹 initKye err :" + e.getMessage());
            return null;
        }
        if (storedKey != null) {
            return storedKey;
        }
        return key;
    }

    /**
     * Set when this view cancels the scan, so the error callback that follows is ignored; cleared
     * whenever a new scan starts.
     */
    private boolean fingerprintCancelled;

    /**
     * Every guard must pass or no scan starts and the signal stays as it was. Each call makes a
     * fresh CancellationSignal, which cancelFingerprintAuth later uses to stop this scan.
     */
    private void authenticateFingerprint(Cipher cipher) {
        if (!KeyValueStore.getInstance().getBoolean("switch_fingerprint_status", false)
                || !DeviceUtils.isFingerprintAvailable() || fingerprintManager == null || cipher == null) {
            return;
        }
        fingerprintCancelled = false;
        fingerprintCancelSignal = new CancellationSignal();
        final FingerprintManagerCompat.CryptoObject cryptoObject =
                new FingerprintManagerCompat.CryptoObject(cipher);
        fingerprintManager.authenticate(cryptoObject, 0 /* flags */, fingerprintCancelSignal,
                new FingerprintManagerCompat.AuthenticationCallback() {

                    @Override
                    public void onAuthenticationError(int errMsgId, CharSequence errString) {
                        if (fingerprintCancelled) {
                            return;
                        }
                        // 7: too many attempts, sensor locked out
                        if (errMsgId == 7) {
                            fingerprintImage.setPressed(true);
                            fingerprintTip.setTextColor(getSkinColor(R.color.fingerprint_err));
                            if (isGestureMode()) {
                                fingerprintTip.setText(R.string.tip_fingerprint_unlock_failed_pattern);
                            } else {
                                fingerprintTip.setText(R.string.tip_fingerprint_unlock_failed_pin);
                            }
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                        super.onAuthenticationHelp(helpMsgId, helpString);
                    }

                    @Override
                    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                        // On success the tip shows the success text and unlocking waits for the
                        // scan animation; if fingerprintImage is null, finishUnlock is not reached
                        // from here.
                        reportEvent("Unlockfingerprint");
                        fingerprintTip.setTextColor(getSkinColor(R.color.gesture_unlock_line));
                        fingerprintTip.setText(R.string.authentication_succeeded);
                        if (fingerprintImage != null) {
                            L.log("onAuthenticationSucceeded fingerprintImage != null");
                            fingerprintImage.setSelected(true);
                            // unlock once the scan animation has finished
                            fingerprintImage.startScan(() -> {
                                L.log("onAuthenticationSucceeded unLockSuccess");
                                finishUnlock(true);
                            });
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A rejected finger only shows a toast; the scan stays active for another
                        // try.
                        unlockToast.show(getContext().getResources().getString(R.string.authentication_failed));
                    }
                }, null
        );
    }

    /**
     * Besides analytics, this resets unlockSucceeded for the new session and creates
     * appDataManager if needed, which loadAppIcon relies on right after.
     */
    protected void reportAppOpen() {
        if (AppUtils.isReportEnabled()) {
            reportEvent("ApplockUnlock");
        }
        FirebaseAnalytics.getInstance(getContext()).logEvent("app_open", (Bundle) null);
        FacebookUtil.logEvent("fb_mobile_activate_app");
        unlockSucceeded = false;
        if (appDataManager == null) {
            appDataManager = new LocalAppDaoHelper(getContext());
        }
    }

    @Override
    public void onFlagChanged(boolean hidePath) {
        mGestureUnLockView.setHidePath(hidePath);
        if (landscapeGestureView != null) {
            landscapeGestureView.setHidePath(hidePath);
        }
        if (hidePath) {
            reportEvent("Hidetrack");
            unlockToast.show(getContext().getString(R.string.setup_hide_trail));
        } else {
            reportEvent("Showtrack");
            unlockToast.show(getContext().getString(R.string.dialog_unlock_show_trail));
        }
    }

    /**
     * Listeners are set again on each attach, replacing the previous ones. A tap on the cover
     * closes the lock, while a long press on the cover button hides the cover and reveals the
     * unlock UI.
     */
    private void bindClickListeners() {
        if (topAppInfo != null) {
            L.log("pretend unlockView app >>> " + topAppInfo.appName);
            // The cover text is filled only when a target app is set; otherwise it keeps its
            // previous text.
            pretendContent.setText(getResources().getString(R.string.pretend_content, topAppInfo.appName));
        }
        lyPretend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                L.log("topAppPkgName UnlockView click lyPretend");
                reportEvent("CoverPageClick");
                scheduleClose();
            }
        });
        btnPretend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                L.log("topAppPkgName UnlockView click btnPretend");
                reportEvent("CoverPageClick");
                scheduleClose();
            }
        });
        btnPretend.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                reportEvent("CoverPagePressClick");
                lyPretend.setVisibility(View.GONE);
                return true;
            }
        });
    }

    /**
     * The JPEG bytes are saved, compressed at quality 30, and the path is stored under
     * "find_intruder", replacing any earlier intruder photo. Everything, the subscriber included,
     * runs on the io scheduler.
     */
    public void processPreviewFrame(byte[] data, Camera camera) {
        io.reactivex.Observable.create((io.reactivex.ObservableEmitter<String> emitter) -> encodePicture(data, emitter))
                .map((String path) -> ImageLoader.compress(path, 30))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(
                        (String path) -> {
                            L.log("保存照片成功 size = " + FileUtil.getFileSize(path));
                            KeyValueStore.getInstance().putString("find_intruder", path);
                        },
                        (Throwable e) -> L.log(e.getMessage())
                );
    }

    public void encodePicture(byte[] data, io.reactivex.ObservableEmitter<String> emitter) throws Exception {
        // imageProcessor.savePicture's return value is emitted as the path handed to the
        // compression step.
        emitter.onNext(imageProcessor.savePicture(data));
    }

    /**
     * Bound to the main looper so window adds and removes happen on the UI thread whatever thread
     * sent the message: 1000 adds the view and 2000 closes it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            L.log("收到handle消息 ： " + msg.what);

            try {
                switch (msg.what) {
                    case 1000:
                        try {
                            L.log("LockService addView");
                            windowManager.addView(UnlockView.this, layoutParams);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed add clears addingWindow and announces the close, so the
                            // lock can be shown again later.
                            dismissWindow();
                        }
                        break;
                    case 2000:
                        closeWindow();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // the focus result is not needed before taking the picture
    private Camera.AutoFocusCallback autoFocusCallback = (success, focusedCamera) -> {
    };

    /**
     * Receives the JPEG bytes from takePicture and starts the save pipeline.
     */
    private Camera.PictureCallback pictureCallback = this::processPreviewFrame;

    private boolean hasCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            L.log("checkCameraHardware return true");
            return true;
        } else {
            L.log("checkCameraHardware return false");
            return false;
        }
    }

    /**
     * Runs AdClickRunnable 673 ms after the ad click command instead of at once.
     */
    public void onAdClick(AdClickCommand adClickCommand) throws Exception {
        L.log("UnlockAdClickCommand");
        handler.postDelayed(new AdClickRunnable(UnlockView.this), 673L);
    }

    /**
     * Routes each LockStateEvent2 from the bus to refreshFingerprintState.
     */
    public void onLockStateEvent(LockStateEvent2 event) throws Exception {
        refreshFingerprintState();
    }

    /**
     * Handles taps from the request dialog, the VIP icon and every ad close control; each ad close
     * reports its own event name and then calls hideAds.
     */
    public void click(View view) {
        switch (view.getId()) {

            case R.id.btn_cancel_req:
                KeyValueStore.getInstance().putBoolean(requestKey, false);
                dialogRequest.setVisibility(GONE);
                break;
            case R.id.btn_confirm_req:
                KeyValueStore.getInstance().putBoolean(requestKey, true);
                dialogRequest.setVisibility(GONE);
                resetLockState();
                break;
            case R.id.img_vip:
                reportEvent("ApplockUnlockVipGuideClick");
                hideAds();
                break;
            case R.id.iv_adView_closed:
                reportEvent("ApplockUnlockBannerAdsCloseClick");
                hideAds();
                break;
            case R.id.iv_unlock_ad_closed:
                reportEvent("ApplockUnlockNativeAdsCloseClick");
                hideAds();
                break;
            case R.id.tv_unlock_ad_closed:
                reportEvent("ApplockUnlockAdsCloseTextClick");
                hideAds();
                break;
            case R.id.update_tip:
                // skipModel is dereferenced without a check, so the update tip must only be
                // clickable once a SkipModel is set. The "reward_ad_guide_1" tip only reports the
                // click.
                if ("reward_ad_guide_1".equals(skipModel.getPermissionName())) {
                    reportEvent("ApplockUnlockRewardedTextClick");
                    break;
                }
                if ("auto_launch".equals(skipModel.getPermissionName())) {
                    // Opens auto-start settings only when auto-start is reported off, then defers
                    // PendingActionRunnable by 477 ms.
                    if (!DeviceUtils.isAutoStartEnabled()) {
                        DeviceUtils.openAutoStartSettings();
                    }
                } else if ("lock_screen_display".equals(skipModel.getPermissionName())) {

                }
                postDelayedAction(477);
                break;
            case R.id.v_adView_closed:
                reportEvent("ApplockUnlockNativeAdsCloseTextClick");
                hideAds();
                break;
            default:
                break;
        }
    }

    /**
     * Returns View.postDelayed's result, false when the runnable could not be queued; the int is
     * used as the delay in milliseconds.
     */
    private boolean postDelayedAction(int flavor) {
        return postDelayed(new PendingActionRunnable(this), flavor);
    }

    public static void hideGuide(View view) {

    }

    private void resetLockState() {
    }

    /**
     * From Android O on, an overlay uses TYPE_APPLICATION_OVERLAY when the helper reports the
     * overlay permission and the fixed type 2037 otherwise; older releases use TYPE_SYSTEM_ALERT.
     */
    private final int getWindowType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //8.0及以上使用TYPE_APPLICATION_OVERLAY
            if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), "android.permission.SYSTEM_ALERT_WINDOW")) {
                //可用
                return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                //不可用
                return 2037;
            }
        }
        return WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    }


    /**
     * Both flags are read by updateOrientationLayout when restoring portrait extras; attach resets
     * vipVisible in resetVipState and adShown directly.
     */
    boolean vipVisible;
    boolean adShown;

    @Override
    protected int getLayoutId() {
        return R.layout.view_float_unlock_layout;
    }

    /**
     * Fills the landscape widget fields from mLandscapeLayout and sets them up in the same way as
     * the portrait set. The stub lookup and inflate happen only the first time, because an
     * inflated stub leaves the tree; fingerprintLayout then stays valid even while fingerprint is
     * off.
     */
    private void bindViews(View base) {
        landscapeNumberView = base.findViewById(R.id.number_unlock_view);
        landscapeGestureView = base.findViewById(R.id.gesture_unlock_view);
        unlockTip = base.findViewById(R.id.unlock_tip);
        updateTip = base.findViewById(R.id.update_tip);
        landscapeAppIcon = base.findViewById(R.id.app_icon);
        landscapeNumberView.setCallBack(this);
        landscapeNumberView.setSettingMode(false);
        landscapeNumberView.setClickable(true);
        landscapeNumberView.resetInput();
        landscapeGestureView.setSetupMode(false);
        landscapeGestureView.setCallBack(this);
        landscapeGestureView.setClickable(true);
        landscapeGestureView.resetSelection();
        if (isGestureMode()) {
            unlockTip.setText(R.string.unlock_gesture_tip);
            landscapeGestureView.setVisibility(VISIBLE);
            landscapeNumberView.setVisibility(GONE);
            landscapeGestureView.loadPassword();
            landscapeGestureView.setHidePath(UnlockToolbar.isGestureHidden());
        } else {
            unlockTip.setText(R.string.unlock_enter_psw);
            landscapeNumberView.setVisibility(VISIBLE);
            landscapeGestureView.setVisibility(GONE);
            landscapeNumberView.loadPassword();
        }
        updateTip.setOnClickListener(this::onUpdateClick);
        if (fingerprintStub == null) {
            fingerprintStub = base.findViewById(R.id.fingerprint_unlock_view);
        }
        if (fingerprintLayout == null) {
            fingerprintLayout = fingerprintStub.inflate();
        }
        // When fingerprint is on, the landscape password widgets and tip are hidden in favour of
        // the fingerprint layout, as refreshLayout does for portrait.
        if (isFingerprintOpen()) {
            if (landscapeNumberView != null) {
                landscapeNumberView.setVisibility(GONE);
            }
            if (landscapeGestureView != null) {
                landscapeGestureView.setVisibility(GONE);
            }
            if (fingerprintLayout != null) {
                fingerprintLayout.setVisibility(VISIBLE);
            }
            if (unlockTip != null) {
                unlockTip.setVisibility(GONE);
            }
            findLandscapeFingerprintViews(fingerprintLayout);
        } else if (fingerprintLayout != null) {
            fingerprintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The found views go into locals only, so fingerprintTip and fingerprintImage keep pointing at
     * the portrait fingerprint views.
     */
    private void findLandscapeFingerprintViews(View base) {
        if (base != null) {
            TextView tipView = base.findViewById(R.id.fingerprint_unlock_tip);
            FingerprintImageView imageView = base.findViewById(R.id.fingerprint_iv);
        }
    }

    private void setAdViewVisibility(boolean visible) {
        // Passes the banner views and their event names to the static overload; showing the banner
        // also calls setLlAdVisibility(false) so the two ad areas are never both requested
        // visible.
        setAdViewVisibility(getContext(), visible, adView, mIvAdViewClosed, mTvAdViewClosed, mVAdViewClosed,
                "ApplockUnlockBannerAdsCloseShow", "ApplockUnlockBannerAdsCloseTextShow");
        if (visible) {
            setLlAdVisibility(false);
        }
    }

    private void setPrivateFactory(LayoutInflater.Factory2 factory) {
        try {
            final Class<?> layoutInflaterClass = Class.forName("android.view.LayoutInflater");
            final Method setPrivateFactoryMethod = layoutInflaterClass.getMethod(
                    "setPrivateFactory", LayoutInflater.Factory2.class);
            setPrivateFactoryMethod.invoke(layoutInflaterClass, factory);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void prepare() {
    }

    /**
     * Single wrapper through which all of this view's analytics event names pass.
     */
    private static void reportEvent(String event_name) {
        EventTracker.onEvent(event_name);
    }

    public static void reportFingerprintClick(String source, boolean enabled,
                                              boolean needOpenAppLock) {
        // For example, source "AppLock" with enabled=false and needOpenAppLock=true gives
        // "AppLock_Unlock_Pattern_Click"; enabled=true always gives the fingerprint name.
        String name = enabled ? "_Unlock_Fingerprint_Click" :
                needOpenAppLock ? "_Unlock_Pattern_Click" : "_Unlock_Pin_Click";
        reportEvent(source + name);
    }

    public static void reportHideTrailClick(String source, boolean visible) {
        // For example, "AppLock" with visible=true reports "AppLock_Unlock_Hide_Trail_Click".
        reportEvent(source + (visible ? "_Unlock_Hide_Trail_Click" : "_Unlock_Show_Trail_Click"));
    }

    private void showPendingPage() {
    }

    private void startThemeAnimation() {
    }

    /**
     * Colors come from SkinManager so tips follow the active skin.
     */
    private int getSkinColor(int resId) {
        return SkinManager.getInstance().getColor(resId);
    }

    /**
     * Clears all three icons first so the previous app's icon is not shown, then looks up the app
     * on the io scheduler and draws on the main thread. The local appInfo keeps the target even if
     * setDataNull clears the field meanwhile.
     */
    private void loadAppIcon() {
        TopAppInfo appInfo = topAppInfo;
        if (appInfo != null) {
            if (appIcon != null) {
                appIcon.setImageDrawable(null);
            }
            if (appIcon2 != null) {
                appIcon2.setImageDrawable(null);
            }
            if (landscapeAppIcon != null) {
                landscapeAppIcon.setImageDrawable(null);
            }
            io.reactivex.Single.create((SingleEmitter<LocalApp> emitter) -> loadLocalApp(appInfo, emitter))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(
                            (LocalApp app) -> showAppIcon(appInfo, app),
                            (Throwable e) -> {
                                // An app not found in the DAO is not an error: the icon is drawn
                                // from the TopAppInfo values alone.
                                if (e instanceof java.util.NoSuchElementException) {
                                    showAppIcon(appInfo, null);
                                } else {
                                    ErrorConsumer.INSTANCE.accept(e);
                                }
                            }
                    );
        }
    }

    /**
     * A null DAO result is turned into NoSuchElementException because a Single cannot emit null.
     */
    public void loadLocalApp(TopAppInfo info, SingleEmitter<LocalApp> emitter) throws Exception {
        LocalApp app = appDataManager.getAppByPackage(info.packageName);
        if (app == null) {
            emitter.onError(new java.util.NoSuchElementException(info.packageName));
            return;
        }
        emitter.onSuccess(app);
    }

    /**
     * Copies the DAO's name and icon into the TopAppInfo when found. Calls and the recent-apps
     * screen get built-in icons; landscapeAppIcon is used unchecked, which works because
     * refreshLayout binds it before loadAppIcon runs on attach.
     */
    public void showAppIcon(TopAppInfo info, LocalApp app) throws Exception {
        if (info == null) {
            return;
        }
        if (app != null) {
            info.appName = app.getAppName();
            info.appIcon = app.getAppIcon();
        }
        if ("com.android.answering".equals(info.packageName)) {
            appIcon.setImageResource(R.drawable.ic_incomingcall);
            appIcon2.setImageResource(R.drawable.ic_incomingcall);
        } else if ("pkgname_recent_app".equals(info.packageName)) {
            appIcon.setImageResource(R.drawable.ic_multitask);
            appIcon2.setImageResource(R.drawable.ic_multitask);
        } else {
            ImageLoader.loadIcon(getContext(), info.appIcon, appIcon);
            ImageLoader.loadIcon(getContext(), info.appIcon, appIcon2);
        }
        if ("com.android.answering".equals(info.packageName)) {
            landscapeAppIcon.setImageResource(R.drawable.ic_incomingcall);
        } else if ("pkgname_recent_app".equals(info.packageName)) {
            landscapeAppIcon.setImageResource(R.drawable.ic_multitask);
        } else {
            ImageLoader.loadIcon(getContext(), info.appIcon, landscapeAppIcon);
        }
    }

    /**
     * Opens this app's own store listing by package name, then defers PendingActionRunnable by 300
     * ms.
     */
    public void onUpdateClick(View view) {
        reportEvent("UnlockPageUpadteClick");
        CommonUtil.openGooglePlay(getContext(), getContext().getPackageName());
        postDelayedAction(300);
    }

    /**
     * Removes the menu view from this overlay and clears unlockDialog so the next menu click
     * builds a fresh one.
     */
    public void onDialogDismiss(View view, DialogInterface dialog) {
        removeView(view);
        unlockDialog = null;
    }

    private void setLlAdVisibility(boolean visible) {

    }

    public static void setAdViewVisibility(Context context,
                                           boolean show,
                                           View adView,
                                           View adClosedImageView,
                                           View adClosedTextView,
                                           View adClosedView,
                                           String adCloseEvent,
                                           String adCloseTextEvent) {
    }

    /**
     * Hides the VIP icon at the start of each attach; updateOrientationLayout brings it back only
     * once vipVisible is true.
     */
    private void resetVipState() {
        vipVisible = false;
        imgVip.setVisibility(View.GONE);
    }

    public void hideAds() {

    }

    @Override
    public void onMoreMenuClicked(int unLockType) {
        if (unlockDialog == null) {
            unlockDialog = new MoreUnLockDialog.UnlockMoreMenuView();
            View view = unlockDialog.createView(LayoutInflater.from(getContext()), this, false);
            unlockDialog.updateStatus(unLockType);
            addView(view);
            unlockDialog.setListener(this);
            unlockDialog.setOnDismissListener(dialog -> onDialogDismiss(view, dialog));
        }
    }

    private void showUnlockSuccess() {
        // Set first so the detach triggered by the close does not reverse a pending toggle.
        unlockSucceeded = true;
        if (textTip != null) {
            textTip.setTextColor(getSkinColor(R.color.unlock_tip_text_color));
            textTip.setText(R.string.lock_psw_ok);
        }
        if (unlockTip != null) {
            unlockTip.setTextColor(getSkinColor(R.color.unlock_tip_text_color));
            unlockTip.setText(R.string.lock_psw_ok);
        }
        // A pending Wi-Fi or Bluetooth action is confirmed with ToggleUnlockedEvent, and
        // scheduleClose sends the user home; finishUnlock below also closes the window directly.
        if (pendingAction != null) {
            if (pendingAction.equals("wifi_status_enable")
                    || pendingAction.equals("wifi_status_disable")
                    || pendingAction.equals("bluetooth_status_on")
                    || pendingAction.equals("bluetooth_status_off")) {
                RxBus.getInstance().post(new ToggleUnlockedEvent());
            }
            scheduleClose();
        }
        // Error counts are reset on all four widgets so the next lock starts from zero whichever
        // orientation was used.
        if (mNumberUnLockView != null) {
            mNumberUnLockView.resetErrorCount();
        }
        if (mGestureUnLockView != null) {
            mGestureUnLockView.resetErrorCount();
        }
        if (landscapeNumberView != null) {
            landscapeNumberView.resetErrorCount();
        }
        if (landscapeGestureView != null) {
            landscapeGestureView.resetErrorCount();
        }
        finishUnlock(false);
    }

    /**
     * Persists lockModel so the next show opens in the last-used mode: after event 6 switches to
     * PIN and the unlock succeeds, 6 is stored and refreshLayout shows the number pad next time.
     * The target is then marked unlocked, cleared, and the window closed.
     */
    private void finishUnlock(boolean fromFingerprint) {
        KeyValueStore.getInstance().putInt("current_lock_model_key", lockModel);
        showUnlockTypeToast();
        if (topAppInfo != null && !TextUtils.isEmpty(topAppInfo.getPackageName())) {
            L.log("topApp.getPackageName() : " + topAppInfo.getPackageName());
            appDataManager.setUnlockState(topAppInfo.getPackageName(), true);
            // For calls and the recent-apps screen, the DAO entry's left time is set to now; the
            // recent-apps case also sets LockService.recentAppLockSuspended.
            if ("com.android.answering".equals(topAppInfo.packageName)) {
                LocalApp app = appDataManager.getAppByPackage("com.android.answering");
                if (app != null) {
                    app.setLeftTime(System.currentTimeMillis());
                    appDataManager.updateApp(app);
                }
            }
            if ("pkgname_recent_app".equals(topAppInfo.packageName)) {
                LockService.recentAppLockSuspended = true;
                LocalApp app = appDataManager.getAppByPackage("pkgname_recent_app");
                if (app != null) {
                    app.setLeftTime(System.currentTimeMillis());
                    appDataManager.updateApp(app);
                }
            }
        }
        setDataNull();
        closeWindow();
    }

    /**
     * Both tips show the error for 3 seconds, then the runnable restores the prompt for the mode
     * current at that moment. Only PIN mode (lockModel 6) shakes the pad.
     */
    private void showWrongPassword() {
        if (textTip != null) {
            textTip.setTextColor(getSkinColor(R.color.gesture_unlock_err_line));
            textTip.setText(R.string.lock_psw_error);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    textTip.setTextColor(getSkinColor(R.color.unlock_tip_text_color));
                    if (isGestureMode()) {
                        textTip.setText(R.string.unlock_gesture_tip);
                    } else {
                        textTip.setText(R.string.unlock_enter_psw);
                    }
                }
            }, 3000L);
        }
        if (unlockTip != null) {
            unlockTip.setTextColor(getSkinColor(R.color.gesture_unlock_err_line));
            unlockTip.setText(R.string.lock_psw_error);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    unlockTip.setTextColor(getSkinColor(R.color.unlock_tip_text_color));
                    if (isGestureMode()) {
                        unlockTip.setText(R.string.unlock_gesture_tip);
                    } else {
                        unlockTip.setText(R.string.unlock_enter_psw);
                    }
                }
            }, 3000L);
        }
        if (lockModel == 6) {
            playShakeAnimation();
        }
    }

    /**
     * Must be called before the view attaches, because the cover text, the icon load and the
     * fingerprint check all read topAppInfo on attach.
     */
    public void setLockAppInfo(TopAppInfo topAppInfo) {
        this.topAppInfo = topAppInfo;
    }

    private void loadPreferences() {
    }

    private void initLayoutParams() {
    }

    TextView fingerprintTip;
    FingerprintImageView fingerprintImage;

    TextView unlockTip;
    TextView updateTip;
    ImageView landscapeAppIcon;
    NumberUnLockView landscapeNumberView;
    GestureUnLockView landscapeGestureView;
    ViewStub fingerprintStub;
    View fingerprintLayout;

    /** True once the right password (or fingerprint) has opened the app in this session. */
    public boolean isUnlocked() {
        return unlockSucceeded;
    }

    /** Only the built-in skin exists (see SkinManager), so there is no skin to reload. */
    public static void resetSkin() {
    }

    /** Redraws the view with the current skin's resources. */
    public static void applySkin(View view) {
        if (view != null) {
            view.invalidate();
        }
    }
}
