/*
 * Presenter behind the unlock screen: initFromIntent reads the launch intent to learn which app,
 * feature or wifi/bluetooth change is gated, and onUnlockSuccess then routes the user onward
 * through navigateAfterUnlock. It also runs fingerprint listening, gated on an AndroidKeyStore AES
 * key, and takes intruder photos with the front camera (the back camera if there is no front one)
 * when the snapshot switch is on. The static unlockSucceeded flag is shared state: onUnlockSuccess
 * sets it, onActivityBack reads it, and handleFailCommands reads it and then clears it. Call order
 * matters: initFromIntent creates localAppDao and topAppInfo before routing, initCameraPreview
 * supplies surfaceHolder before any capture, createFingerprintKey runs before
 * initFingerprintCipher, and release tears everything down.
 */
package com.cylerix.android.keepsafe.lock.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.android.skyunion.component.ComponentFactory;
import com.android.pelrivik.statistics.UpEventUtil;
import com.cylerix.android.keepsafe.command.ExitCommand;
import com.cylerix.android.keepsafe.command.RecentappsCommand;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.lock.command.BluetoothDisableFailCommand;
import com.cylerix.android.keepsafe.lock.command.BluetoothEnableFailCommand;
import com.cylerix.android.keepsafe.lock.command.ResetLockCommand;
import com.cylerix.android.keepsafe.lock.command.ShortcutToOpenCommand;
import com.cylerix.android.keepsafe.lock.command.SuccessCommand;
import com.cylerix.android.keepsafe.lock.command.WifiDisableFailCommand;
import com.cylerix.android.keepsafe.lock.command.WifiEnableFailCommand;
import com.cylerix.android.keepsafe.lock.data.local.helper.LocalAppDaoHelper;
import com.cylerix.android.keepsafe.lock.data.model.LocalApp;
import com.cylerix.android.keepsafe.lock.data.model.TopAppInfo;
import com.cylerix.android.keepsafe.lock.dialog.MoreUnLockDialog;
import com.cylerix.android.keepsafe.lock.service.LockService;
import com.cylerix.android.keepsafe.lock.ui.applock.AppLockActivity;
import com.cylerix.android.keepsafe.lock.view.UnlockToolbar;
import com.cylerix.android.keepsafe.ui.home.MainActivity;
import com.cylerix.android.keepsafe.ui.notificationmanage.NotificationListActivity;
import com.cylerix.android.keepsafe.ui.snapshot.SnapShotActivity;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.cylerix.android.keepsecure.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.BasePresenter;
import com.pelrivik.android.base.RxBus;
import app.storage.ImageLoader;
import com.pelrivik.android.base.utils.DeviceUtils;
import com.pelrivik.android.base.utils.FacebookUtil;
import com.pelrivik.android.base.utils.UriUtils;
import app.storage.FileUtil;
import com.pelrivik.android.base.utils.L;
import com.cylerix.android.keepsafe.lock.util.LockUtil;
import com.pelrivik.android.base.utils.PermissionsHelper;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import rx.Subscriber;

public class UnLockPresenter extends BasePresenter<UnlockViewCallback> implements UnLockContract.Presenter {
    /**
     * Request code for the system camera intent sent in launchImageCapture; the view's result
     * handling has to match this value.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 123;

    /**
     * Static, so every presenter instance shares one value; only onUnlockSuccess sets it true and
     * only handleFailCommands sets it back to false.
     */
    private static boolean unlockSucceeded = false;
    /**
     * Within this class it is set only by startCameraCapture and is read only for logging in
     * onActivityBack.
     */
    public boolean isToCamera = false; //是否跳出启动相机模式
    /**
     * When true, onActivityBack stores the top app's unlock state as true again, but only in
     * lock_property mode 1 and when skipRelock is false.
     */
    public boolean shouldRelock = false; //返回后是否重新上锁
    boolean moreMenuShown;
    /**
     * Opened lazily by openCamera and kept until release; takePhoto and release both synchronize
     * on this presenter, because takePhoto can run on a background thread.
     */
    Camera camera;           //用户摄像头
    /**
     * Comes from the view in initCameraPreview; while it is null, openCamera returns false and
     * startIntruderCapture returns at once, so no photo is taken.
     */
    SurfaceHolder surfaceHolder;
    MoreUnLockDialog moreUnLockDialog;
    /**
     * Set by onRecentApps; nothing in this class resets it.
     */
    boolean homeKeyPressed = false; //是否有任务列表按下
    /**
     * When true and unlock has not succeeded, onActivityBack sends the user to the home screen.
     */
    public boolean needRelockOnHome = false; //是否需要回到桌面
    private String lockEntry;
    private Intent unlockIntent;
    /**
     * Copied from the "intetn_from" extra. 10001 makes navigateAfterUnlock just close the screen,
     * while 10002 and 10003 show the unlock-type toast and count as having no top app.
     */
    private int fromCode;
    private boolean hasTopApp; //是否有前台应用
    /**
     * Holds one of four wifi/bluetooth strings or null; handleFailCommands uses it to pick the
     * command to post, and navigateAfterUnlock only opens MainActivity when it is null.
     */
    private String statusChanged; //wifi和蓝牙操作之后对应的状态
    /**
     * A non-null value makes navigateAfterUnlock set lock_status_stop and close instead of opening
     * the main screen.
     */
    private String stopLockAction;
    /**
     * Compared against action_open_notification, action_open_savebox and
     * action_open_app_usagestats when routing after unlock.
     */
    private String openAction;
    private String photoDir;
    private String photoFileName;
    private boolean fingerprintError;
    private boolean fingerprintCancelled;
    /**
     * Never null after initFromIntent, which substitutes an empty TopAppInfo, so an empty package
     * name is the "no top app" case.
     */
    private TopAppInfo topAppInfo;
    /**
     * Created in initFromIntent; navigateAfterUnlock, handleFailCommands and onActivityBack
     * dereference it without a null check, so initFromIntent must run first.
     */
    private LocalAppDaoHelper localAppDao;
    private String recentAppAction;
    private FingerprintManagerCompat fingerprintManager;
    private KeyStore keyStore;
    private FingerprintManagerCompat.AuthenticationCallback authCallback;

    public int unlockType;
    private CancellationSignal cancellationSignal;

    // 是否是从设置过来的
    private boolean fromSetting = false;
    /**
     * The focus result is ignored: capturePicture calls takePicture right after autoFocus without
     * waiting for this callback.
     */
    private Camera.AutoFocusCallback autoFocusListener = (success, focusedCamera) -> {
    };
    /**
     * Receives the JPEG bytes, since it is passed as the third (JPEG) argument of takePicture.
     */
    private Camera.PictureCallback pictureListener = this::onPictureTaken;
    Camera.ShutterCallback shutterListener = () -> L.d("入侵者拍照开门回调");
    /**
     * One-shot flag: onActivityBack checks it and then always resets it to false.
     */
    boolean skipRelock = false;

    public UnLockPresenter(Context context, UnlockViewCallback baseView) {
        super(context, baseView);
    }

    /**
     * Creates the intruder photo directory if it is missing; the result of mkdirs is ignored, so a
     * failure only shows up later when the file is written.
     */
    private File getPhotoDir() {
        File f = new File(Constants.INTRUDER_PHOTO_DIR);
        if (f.exists()) {
            return f;
        } else {
            f.mkdirs();
            return f;
        }
    }

    /**
     * Checks PackageManager's FEATURE_CAMERA before opening any camera, so devices without a
     * camera skip the shot.
     */
    private void shootIfCameraPresent() {
        if (hasCameraHardware(BaseApp.getInstance().getContext())) {
            takePhoto();
        }
    }

    /**
     * fingerprintManager is assigned before the key is read, so it is non-null even if loading the
     * key fails. Loading "default_key" and initialising an AES/CBC/PKCS7 encrypt cipher acts as a
     * gate: if keyStore is null (createFingerprintKey failed) or init throws, the exception is
     * only printed and listening never starts. The cipher is not passed on; authenticate later
     * gets a null crypto object.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initFingerprintCipher() {
        try {
            fingerprintManager = FingerprintManagerCompat.from(BaseApp.getInstance().getContext());

            SecretKey key = (SecretKey) keyStore.getKey("default_key", null);
            // The transformation must match the block mode and padding the key was generated with
            // in createFingerprintKey, or init throws.
            Cipher c = Cipher.getInstance("AES/CBC/PKCS7Padding");
            c.init(Cipher.ENCRYPT_MODE, key);
            //listening fingerprint
            startFingerprintListening();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成指纹密钥
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void createFingerprintKey() {

        // Each call generates a new key under the same "default_key" alias, replacing the previous
        // one. It is an AES key for CBC with PKCS7 padding that requires user authentication. Any
        // failure is only logged and can leave keyStore assigned but without the key.
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // AndroidKeyStore must be loaded with a null parameter before getKey or generateKey
            // can be used on it.
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            keyGenerator.init(new KeyGenParameterSpec.Builder("default_key",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            L.d("指纹 initKye err :"+e.getMessage());
        }
    }

    /**
     * Synchronized with release's block on this, so the camera field cannot be released and nulled
     * while it is being opened and the capture started.
     */
    private synchronized void takePhoto() {
        if (openCamera()) {
            //拍照
            capturePicture();
        } else {
            L.d("openCameraFailed");
        }
    }

    /**
     * Returns true at once if a camera is already open. Otherwise it opens the first front-facing
     * camera, falls back to the first back-facing one, and returns false if opening throws.
     */
    private boolean openCamera() {
        if (null == surfaceHolder) {
            return false;
        }
        if (camera != null) {
            return true;
        }
        // A single CameraInfo is reused and refilled by getCameraInfo for each index.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    camera = Camera.open(i);
                    L.d("openFacingFrontCamera");
                    break;
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        // This pass runs only when no front-facing camera was opened, for example on a device
        // whose cameras all face backwards.
        if (camera == null) {
            //如果没有前置摄像头就获取后置摄像头
            int numCamerasBack = Camera.getNumberOfCameras();
            for (int i = 0; i < numCamerasBack; i++) {
                Camera.getCameraInfo(i, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    try {
                        camera = Camera.open(i);
                        L.d("openFacingFrontCamera CAMERA_FACING_BACK");
                        break;
                    } catch (RuntimeException e) {
                        return false;
                    }
                }
            }
        }

        // The preview display must be attached before capturePicture calls startPreview.
        try {
            //设置预览
            if (null != surfaceHolder && camera != null) {
                camera.setPreviewDisplay(surfaceHolder);
            }
            L.d("mCamera.setPreviewDisplay(mHolder)");

        } catch (IOException e) {
            e.printStackTrace();
            // If attaching fails, the camera is released and the field cleared, so the next
            // openCamera call opens it again.
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        return true;
    }

    /**
     * 开启相机，进入拍照的界面
     */
    private void startCameraCapture() {
        // Flags that the screen is being left for the camera app; the file name is the current
        // time in milliseconds, so successive shots get different names in the same hidden gallery
        // directory.
        isToCamera = true;
        photoDir = com.pelrivik.android.base.common.Constants.EXTERNAL_STORAGE_PATH + File.separator + ".lock1hide/KeepSecurityGallery/";
        photoFileName = System.currentTimeMillis() + ".jpg";
        launchImageCapture(photoDir, photoFileName);

        L.d("打开私密相机  isToCamera : " + isToCamera);
    }

    /**
     * Waits a fixed 100 ms, then starts the preview and the capture. An interrupt, or any runtime
     * error from the camera, is printed and the shot is dropped.
     */
    private void capturePicture() {
        try {
            Thread.sleep(100);
            camera.startPreview();

            // The shutter sound follows switch_snapshot_volume_status, which defaults to false, so
            // the shot is silent unless the user enabled the sound.
            boolean isSound = SPHelper.getInstance().checkFlag("switch_snapshot_volume_status", false);
            camera.enableShutterSound(isSound);
            camera.autoFocus(autoFocusListener);//自动对焦
            // The raw callback is null; only the JPEG callback (pictureListener, which calls
            // onPictureTaken) gets the image.
            camera.takePicture(shutterListener, null, pictureListener);//拍照
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the fingerprint switch and device support are required. createFingerprintKey then
     * initFingerprintCipher run in that order, and the second one starts listening.
     */
    public void initFingerprint() {
        //判断是否使用指纹
        boolean isFingerPrint = SPHelper.getInstance().checkFlag("switch_fingerprint_status", false);
        if ((isFingerPrint) && (DeviceUtils.isFingerprintAvailable())) {
            createFingerprintKey();
            initFingerprintCipher();
            L.d("unlockActivity initCipher");

        }
    }

    /**
     * surfaceHolder is taken from the view only when the snapshot switch is on and camera plus
     * both storage permissions are granted; otherwise it stays null and all capture paths do
     * nothing.
     */
    public void initCameraPreview() {
        boolean isSnapShot = SPHelper.getInstance().checkFlag("switch_snapshot_status", false);
        if (isSnapShot) {
            if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                surfaceHolder = viewRef.get().getCameraSurfaceHolder();
                if (surfaceHolder != null) {
                    // setType is deprecated in the platform and ignored on newer versions; it only
                    // matters on old devices.
                    surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                }
            }
        }
    }

    public boolean isMoreMenuShown() {
        return this.moreMenuShown;
    }

    public boolean isHasTopApp() {
        return hasTopApp;
    }

    public boolean isToolbarShowing() {
        return UnlockToolbar.isFingerprintEnabled();
    }

    public boolean isFromSetting() {
        return this.fromSetting;
    }

    /**
     * Unlike startIntruderCapture, this shoots on the calling thread and checks neither the
     * snapshot switch nor permissions; it relies on openCamera's surfaceHolder check.
     */
    public void checkCameraOnResume() {
        shootIfCameraPresent();
    }

    /**
     * Each subscription uses the view's bindToLifecycle transformer, so it is tied to the view's
     * lifecycle. Reset commands are observed on the main thread; recent-apps and exit commands run
     * on the posting thread, and their errors are swallowed.
     */
    public void registerRxBus() {
        // reset lock type
        RxBus.getDefault().toObservable(ResetLockCommand.class)
                .compose(viewRef.get().bindToLifecycle()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onResetLock);

        //recentApps
        RxBus.getDefault().toObservable(RecentappsCommand.class)
                .compose(viewRef.get().bindToLifecycle())
                .subscribe(this::onRecentApps, throwable -> {
                });

        // home key
        RxBus.getDefault().toObservable(ExitCommand.class).compose(viewRef.get().bindToLifecycle())
                .subscribe(this::onHomeKey, throwable -> {
                });
    }

    /**
     * Dismisses the more-menu dialog only if it is added, then drops fingerprint references
     * without cancelling them (stopFingerprintListening does that). The camera is stopped and
     * released inside the same lock that takePhoto uses.
     */
    public void release() {
        if (moreUnLockDialog != null) {
            if (moreUnLockDialog.isAdded()) {
                moreUnLockDialog.dismiss();
            }
            moreUnLockDialog = null;
        }
        L.d("UNLOCK_ACTIVITY releaseSelf");
        topAppInfo = null;
        keyStore = null;
        authCallback = null;
        fingerprintManager = null;
        cancellationSignal = null;
        synchronized (this) {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
            surfaceHolder = null;
        }
        System.gc();
    }

    /**
     * On failure it posts the fail command that matches statusChanged. On success it posts
     * SuccessCommand, sets the matching LockService suspended flag and stamps the "wifi" or
     * "bluetooth" row's leftTime with the current time. For example, after a successful unlock
     * with "bluetooth_status_off", SuccessCommand is posted, bluetoothLockSuspended becomes true
     * and the bluetooth row is updated.
     */
    public void handleFailCommands() {
        if (!unlockSucceeded) {
            if (statusChanged != null) {
                if (statusChanged.equals("wifi_status_enable")) {
                    RxBus.getDefault().post(new WifiEnableFailCommand());
                }
                if (statusChanged.equals("wifi_status_disable")) {
                    RxBus.getDefault().post(new WifiDisableFailCommand());
                }
                if (statusChanged.equals("bluetooth_status_on")) {
                    RxBus.getDefault().post(new BluetoothEnableFailCommand());
                }
                if (statusChanged.equals("bluetooth_status_off")) {
                    RxBus.getDefault().post(new BluetoothDisableFailCommand());
                }
            }
        } else {
            if (statusChanged != null) {
                if (statusChanged.equals("wifi_status_enable") ||
                        statusChanged.equals("wifi_status_disable") ||
                        statusChanged.equals("bluetooth_status_on") ||
                        statusChanged.equals("bluetooth_status_off")) {
                    RxBus.getDefault().post(new SuccessCommand());
                }
                if (statusChanged.equals("wifi_status_enable") ||
                        statusChanged.equals("wifi_status_disable")) {
                    LockService.wifiLockSuspended = true;
                    LocalApp app = localAppDao.getAppByPackage("wifi");
                    if (app != null) {
                        app.setLeftTime(System.currentTimeMillis());
                        localAppDao.updateApp(app);
                    }
                }
                if (statusChanged.equals("bluetooth_status_on") ||
                        statusChanged.equals("bluetooth_status_off")) {
                    LockService.bluetoothLockSuspended = true;
                    LocalApp app = localAppDao.getAppByPackage("bluetooth");
                    if (app != null) {
                        app.setLeftTime(System.currentTimeMillis());
                        localAppDao.updateApp(app);
                    }
                }
            }
        }
        // Reset on both branches, so a later screen starts with no recorded success.
        unlockSucceeded = false;
    }

    /**
     * Acts only in lock_property mode 2 and only with a non-empty top-app package, which it stores
     * with unlock state false; the DAO is created on demand.
     */
    public void updateLockAppState() {
        if (topAppInfo != null && !TextUtils.isEmpty(topAppInfo.getPackageName())) {
            if (SPHelper.getInstance().getInt("lock_property", 1) == 2) {
                if (localAppDao == null) {
                    localAppDao = new LocalAppDaoHelper(context);
                }
                localAppDao.setUnlockState(topAppInfo.getPackageName(), false);
            }
        }
    }

    /**
     * With camera and both storage permissions granted it opens the system camera; otherwise it
     * asks for them, passing the activity both as context and as callback target. Any exception is
     * only logged.
     */
    public void requestCameraPermissionAndShoot() {
        try {
            if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                startCameraCapture();

            } else {
                L.d("没有相机权限，请求拍照权限。。。");
                PermissionsHelper.requestPermissions(viewRef.get().getActivity(), viewRef.get().getActivity(), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

            }
        } catch (Exception e) {
            L.d(e.getClass().getName() + ":" + e.getMessage());
        }
    }

    /**
     * Requires surfaceHolder from initCameraPreview. If the snapshot switch is on but permissions
     * were revoked, the switch is turned off persistently so later unlock screens stop trying.
     */
    public void startIntruderCapture() {

        if (surfaceHolder == null) {
            return;
        }
        //判断入侵者拍照是否开启
        if (SPHelper.getInstance().checkFlag("switch_snapshot_status", false)) {
            //判断照相的权限是否开启
            if (PermissionsHelper.hasPermissions(BaseApp.getInstance().getContext(), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                L.d("启动入侵者拍照");
                // Runs on a new thread so the 100 ms sleep and camera opening stay off the
                // caller's thread.
                new Thread(() -> shootIfCameraPresent()).start();
            } else {
                SPHelper.getInstance().putBooleanMmkv("switch_snapshot_status", false);
            }
        } else {
            L.d("入侵者拍照未开启");
        }
    }

    /**
     * Each call builds a new CancellationSignal, because a cancelled signal cannot be reused, and
     * clears fingerprintCancelled so errors from this session reach the view. Nothing is started
     * while fingerprintManager is null, that is, before initFingerprintCipher.
     */
    public void startFingerprintListening() {
        boolean isFingerPrint = SPHelper.getInstance().checkFlag("switch_fingerprint_status", false);
        if ((isFingerPrint) && (DeviceUtils.isFingerprintAvailable())) {
            fingerprintCancelled = false;
            cancellationSignal = new CancellationSignal();
            authCallback = new FingerprintManagerCompat.AuthenticationCallback() {

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    fingerprintError = true;
                    L.d("UNLOCK_ACTIVITY AuthenticationCallback onAuthenticationError errorCode :" + errMsgId);
                    // stopFingerprintListening sets fingerprintCancelled before the cancellation
                    // error arrives, so that error is not forwarded. Only lockout (code 7) reaches
                    // the view; other errors only set fingerprintError.
                    if (!fingerprintCancelled) {
                        if (errMsgId == 7) { //尝试次数过多
                            if (viewRef != null && viewRef.get() != null) {
                                viewRef.get().onFingerprintError();
                            }
                        }
                    }
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    super.onAuthenticationHelp(helpMsgId, helpString);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    L.d("AuthenticationCallback onAuthenticationSucceeded :");
                    if (viewRef != null && viewRef.get() != null) {
                        // A successful match is forwarded to the view's onFingerprintStart.
                        viewRef.get().onFingerprintStart();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    L.d("AuthenticationCallback onAuthenticationFailed :");
                    if (viewRef != null && viewRef.get() != null) {
                        viewRef.get().onFingerprintFailed();
                    }
                }

            };

            if (fingerprintManager != null) {
                // Null crypto object and flags 0; results go to authCallback, and
                // cancellationSignal is the handle that stopFingerprintListening cancels.
                fingerprintManager.authenticate(null, 0, cancellationSignal, authCallback, null);
            }
        }
    }

    /**
     * Does nothing when the fingerprint switch is off. A second call is a no-op because the signal
     * is nulled after cancel.
     */
    public void stopFingerprintListening() {

        try {
            boolean isFingerPrint = SPHelper.getInstance().checkFlag("switch_fingerprint_status", false);
            if (!isFingerPrint) {
                return;
            }
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                cancellationSignal = null;
                fingerprintCancelled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from initFromIntent every time the screen is set up: logs APP_OPEN to Firebase with
     * no parameters and the app-activate event to Facebook.
     */
    public void reportLaunchEvent() {
        L.d("launch  updateEvent");
        //上传Firebase 统计数据
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.APP_OPEN, (Bundle) null);
        //上传 Facebook
        FacebookUtil.logEvent("fb_mobile_activate_app");
        System.currentTimeMillis();
    }

    /**
     * Re-reads the persisted type (default 5) and overwrites the field, discarding any value set
     * by onResetLock or setUnlockType.
     */
    public int getUnlockType() {
        unlockType = SPHelper.getInstance().getInt("current_lock_model_key", 5);
        return unlockType;
    }

    public String getStatusChanged() {
        return statusChanged;
    }

    public TopAppInfo getTopAppInfo() {
        return topAppInfo;
    }

    /**
     * Returns "" instead of null, so callers can use TextUtils.isEmpty for both "no info" and "no
     * package".
     */
    public String getTopAppPackage() {
        if (topAppInfo != null) {
            return topAppInfo.getPackageName();
        }
        return "";
    }

    /**
     * In lock_property mode 2 it stores the top app with unlock state false, then sends the user
     * to the home screen.
     */
    public void finishUnlock() {
        if (!TextUtils.isEmpty(getTopAppPackage())) {
            if (SPHelper.getInstance().getInt("lock_property", 1) == 2) {
                if (localAppDao == null) {
                    localAppDao = new LocalAppDaoHelper(null);
                }
                localAppDao.setUnlockState(getTopAppPackage(), false);
            }
        }
        if (viewRef != null && viewRef.get() != null) {
            LockUtil.goHome(viewRef.get().getActivity());
        }
    }

    /**
     * The checks run in a fixed order and the first match wins. With no top app: the notification
     * action opens NotificationListActivity; the savebox and usagestats actions return without
     * closing the screen; the stop-lock action, a recent-app action or fromCode 10001 close it;
     * and statusChanged == null opens MainActivity. For example, with no top app, no actions,
     * fromCode 0 and statusChanged null, MainActivity starts, "time_in" is stored and onDismissed
     * closes the screen 100 ms later.
     */
    private void navigateAfterUnlock(Context context) {
        if (topAppInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(topAppInfo.getPackageName())) { //没有前台应用
            if (unlockIntent == null) {
                unlockIntent = new Intent();
            }
            // FLAG_ACTIVITY_NEW_TASK is needed because the given context may not be an Activity.
            unlockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if ("action_open_notification".equals(openAction)) {
                unlockIntent.setClass(context, NotificationListActivity.class);
                context.startActivity(unlockIntent);
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().closeActivity();
                }
                return;
            } else if ("action_open_savebox".equals(openAction)) {
                // Returns without closeActivity, leaving the lock screen open for these two
                // actions.
                return;
            } else if ("action_open_app_usagestats".equals(openAction)) {
                return;
            } else if (stopLockAction != null) {

                L.d("lockStatus stop lock service");
                // Persists lock_status_stop and notifies ShortcutToOpenCommand subscribers before
                // closing.
                SPHelper.getInstance().putBooleanMmkv("lock_status_stop", true);
                localAppDao.loadLockedAppsOrdered();
                ToastUtils.showShortToastRes(R.string.toast_service_has_close);

                RxBus.getDefault().post(new ShortcutToOpenCommand());
                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().closeActivity();
                }
                return;

            } else if (recentAppAction != null) {

                L.d("recentApp success");

                if (viewRef != null && viewRef.get() != null) {
                    viewRef.get().closeActivity();
                }
                return;
            } else if (fromCode == 10001) {
                viewRef.get().closeActivity();
                return;
            } else if (statusChanged == null) {
                L.d("Main2Activity unlock ");
                unlockIntent.setClass(context, MainActivity.class);
                SPHelper.getInstance().putLongMmkv("time_in", System.currentTimeMillis());
                unlockIntent.putExtra("time", System.currentTimeMillis());
                context.startActivity(unlockIntent);

                // Closing is delayed 100 ms on the main thread; onDismissed closes the screen once
                // the delay has passed.
                Observable.just(true).delay(100, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(this::onDismissed, throwable -> L.d(throwable.getMessage()));
                return;
            }
        } else { //topApp not empty
            if (!TextUtils.isEmpty(topAppInfo.getPackageName())) {
                // With a top app present, its unlock state is stored as true and the screen is
                // closed by the final block.
                localAppDao.setUnlockState(topAppInfo.getPackageName(), true);
            }
        }
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().closeActivity();
        }
    }

    public void setFromSetting(boolean fromSetting) {
        this.fromSetting = fromSetting;
    }

    public void setLockEntry(String lockEntry) {
        this.lockEntry = lockEntry;
    }

    /**
     * The lock type carried by the command is only logged; the field then ends up holding the
     * persisted current_lock_model_key value before the view shows the number or gesture input.
     */
    public void onResetLock(ResetLockCommand command) {
        unlockType = command.getLockType();
        L.d("RestLockCommand mCurrentUnLockType = " + unlockType);

        setUnlockType(SPHelper.getInstance().getInt("current_lock_model_key", 5));
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showNumberOrGestureView();
        }
    }

    /**
     * In lock_property mode 1 it relocks the top app when shouldRelock is set and skipRelock is
     * not. If unlock has not succeeded and the activity is not finishing, it goes home, but only
     * when needRelockOnHome is true.
     */
    public void onActivityBack(boolean finishing) {
        if (!TextUtils.isEmpty(getTopAppPackage())) {
            if (SPHelper.getInstance().getInt("lock_property", 1) == 1) {
                if (!skipRelock) {
                    if (shouldRelock) {
                        localAppDao.setUnlockState(getTopAppPackage(), true);
                    }
                }

            }
        }

        skipRelock = false;

        if (!unlockSucceeded && !finishing) {

            L.d("AdView 不是打开相机， 回到桌面   isToCamera : " + isToCamera);
            if (viewRef != null && viewRef.get() != null && needRelockOnHome) {
                LockUtil.goHome(viewRef.get().getActivity());
            }
        }

    }

    /**
     * Only records that the recent-apps key was pressed; it does not relock anything.
     */
    public void onRecentApps(RecentappsCommand command) {
        L.d(UnLockPresenter.class.getName() + "   RecentappsCommand");
        homeKeyPressed = true;
    }

    /**
     * Delegates to updateLockAppState, which clears the top app's unlock state in lock_property
     * mode 2.
     */
    public void onHomeKey(ExitCommand command) {
        L.d("home key down");
        updateLockAppState();
        if (viewRef != null) {
            viewRef.get();
        }
    }

    /**
     * Saving and compressing run on RxJava 1's io scheduler. The compressed path is stored under
     * "find_intruder" for later display, and a failed write surfaces in the error handler, which
     * only logs it.
     */
    public void onPictureTaken(byte[] data, Camera camera) {
        rx.Observable.<String>create(subscriber -> emitIntruderPhoto(data, subscriber))
                .map(path -> ImageLoader.compress(path, 30))
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(path -> {
                    L.d("保存照片成功 size = " + FileUtil.getFileSize(path));
                    SPHelper.getInstance().putStringMmkv("find_intruder", path);
                }, throwable -> L.d(throwable.getMessage()));
    }

    /**
     * Emits the saved path; a failed save throws out of saveIntruderPhoto before onNext is called.
     */
    public void emitIntruderPhoto(byte[] data, Subscriber subscriber) {
        Object result = saveIntruderPhoto(data);
        subscriber.onNext(result);
    }

    /**
     * Reports only whether the device declares a camera feature; it does not check whether a
     * camera can actually be opened.
     */
    private boolean hasCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            L.d("checkCameraHardware return true");
            return true;
        } else {
            L.d("checkCameraHardware return false");
            return false;
        }
    }

    /**
     * Sets the shared success flag first so handleFailCommands and onActivityBack see it, and
     * persists unlockType as the current lock model. A settings-originated unlock is one-shot: it
     * opens the entry feature and closes without routing.
     */
    public void onUnlockSuccess(Context context, boolean fromFinger) {
        unlockSucceeded = true;
        SPHelper.getInstance().storeInt("current_lock_model_key", unlockType);
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().onUnlockFinished();
        }
        if (fromSetting) {
            fromSetting = false;
            // lockEntry must have been set through setLockEntry, since equals is called on it
            // directly.
            if (lockEntry.equals("entry_safebox")) {
                ComponentFactory.getInstance().getSafeBoxProvider().startSafeBoxActivity(BaseApp.getInstance().getContext());

            } else if (lockEntry.equals("entry_applock")) {
                viewRef.get().getActivity().openActivity(AppLockActivity.class);
            } else if (lockEntry.equals("entry_snapshot")) {
                viewRef.get().getActivity().openActivity(SnapShotActivity.class);
            }

            viewRef.get().closeActivity();
            return;
        }
        UpEventUtil.reportEvent("Applock_App_LockPage_Pass");
        navigateAfterUnlock(context);
    }

    /**
     * setFromSetting must be called before this for the "Show" event to be skipped. If the intent
     * has no TopAppInfo, an empty one is used and hasTopApp is false for fromCode 10002 or 10003;
     * otherwise it is true only when statusChanged is present, and the view is told
     * onKeepLockUnlock.
     */
    public void initFromIntent(Intent iintent) {
        if (!fromSetting){
            UpEventUtil.reportEvent("Applock_App_LockPage_Show");
        }
        unlockIntent = iintent;
        if (iintent.getExtras() != null) {
            // getInt returns 0 when the key is missing, so such an intent falls into the last
            // branch with fromCode 0.
            if (iintent.getExtras().getInt("intetn_from") == 10001) {
                fromCode = 10001;
            } else if (iintent.getExtras().getInt("intetn_from") == 10002) {
                fromCode = 10002;
                viewRef.get().showUnlockTypeToast();
            } else if (iintent.getExtras().getInt("intetn_from") == 10003) {
                fromCode = 10003;
                viewRef.get().showUnlockTypeToast();
            } else {
                fromCode = iintent.getExtras().getInt("intetn_from");
            }
        }

        reportLaunchEvent();


        statusChanged = iintent.getStringExtra("intent_status_changed_listener");
        localAppDao = new LocalAppDaoHelper(context);
        unlockType = SPHelper.getInstance().getInt("current_lock_model_key", 5);
        try {
            topAppInfo = (TopAppInfo) iintent.getParcelableExtra("lock_current_app");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (topAppInfo == null) {
            topAppInfo = new TopAppInfo();
            if (fromCode == 10002 || fromCode == 10003) {
                hasTopApp = false;
            } else {
                if (statusChanged == null) {
                    hasTopApp = false;
                }else{
                    hasTopApp = true;
                }
                viewRef.get().onKeepLockUnlock();
            }

        } else {
            L.d("UnlockActivity presenter.init  topapp name = " + getTopAppPackage());

            hasTopApp = true;
            // The app details come from the package stored under "top_app" in preferences, not
            // from the parcelled TopAppInfo, and they replace its fields only when the DAO knows
            // that package.
            String pkgName = SPHelper.getInstance().getString("top_app", "");
            LocalApp app = localAppDao.getAppByPackage(pkgName);
            if (app != null) {
                topAppInfo.packageName = app.getPackageName();
                topAppInfo.appName = app.getAppName();
                topAppInfo.appIcon = app.getAppIcon();

                viewRef.get().onAppInfoLoaded(topAppInfo);


            }
        }

        openAction = iintent.getStringExtra("open_action");

        if ("action_open_notification".equals(openAction)) {

            viewRef.get().onTipAction("HideNotificationsUnlock");

        } else if ("action_open_savebox".equals(openAction)) {
        }
        stopLockAction = iintent.getStringExtra("action_stop_lock");
        if (stopLockAction != null) {
            UpEventUtil.reportEvent("NotificationBarLockDeactivatedCick",context);
        }
        L.d("lockStatus unlock presenter stopLockService >>> " + stopLockAction);


        // A non-null value makes navigateAfterUnlock just close the screen, provided no earlier
        // check matched.
        recentAppAction = iintent.getStringExtra("intent_recent_app");
    }

    /**
     * Target of the delayed close after MainActivity is started; the Boolean value is ignored.
     */
    public void onDismissed(Boolean aBoolean) {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().closeActivity();
        }
    }

    //ImageCapture 是由界面获取的
    public void launchImageCapture(String filePath, String filename) {
        // The output file is created first and passed as a content URI from UriUtils, so the
        // camera app writes the photo into photoDir; the result comes back with
        // REQUEST_IMAGE_CAPTURE.
        final Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        final File file = DeviceUtils.createFile(filePath, filename);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getUriForFile(context, file));
        viewRef.get().getActivity().startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
    }

    public void setMoreMenuShown(boolean show) {
        moreMenuShown = show;
    }

    /**
     * Goes through getPhotoDir, so the intruder directory is created on demand before a file is
     * written into it.
     */
    private String getPhotoPath(String filename) {
        return this.getPhotoDir().getAbsolutePath() + "/" + filename;
    }

    public void setUnlockType(int unlockType) {
        this.unlockType = unlockType;
    }

    /**
     * The file name is TimeUtil.nowDateTime plus "_intruder.jpg". The stream is closed in finally
     * even if the write fails, and an IOException is rethrown unchecked so it reaches
     * onPictureTaken's error handler.
     */
    public String saveIntruderPhoto(byte[] capturedImage) {
        try {
            String photoFile = TimeUtil.nowDateTime() + "_intruder.jpg";
            String intruderPhotoFilePath = getPhotoPath(photoFile);
            FileOutputStream fos = new FileOutputStream(intruderPhotoFilePath);
            try {
                fos.write(capturedImage);
            } finally {
                fos.close();
            }
            return intruderPhotoFilePath;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The dialog is created once and the listener attached only then; later calls reuse it with
     * the first listener and only replace its arguments (status and lock entry).
     */
    public void showMoreMenu(MoreUnLockDialog.UnlockMoreMenuView.UnlockMoreMenuListener unlockMoreMenuListener, int status) {
        if (moreUnLockDialog == null) {
            moreUnLockDialog = new MoreUnLockDialog();
            moreUnLockDialog.setMenuListener(unlockMoreMenuListener);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("unlock_status", status);
        bundle.putString("lock_from", lockEntry);
        moreUnLockDialog.setArguments(bundle);
        moreUnLockDialog.show(viewRef.get().getActivity().getSupportFragmentManager(), MoreUnLockDialog.class.getName());
    }

    public boolean keepState; //停止时是否留在当前页（不回桌面）
    public boolean visible;
    /**
     * Set only through setUnlockActive; not read anywhere in this class.
     */
    boolean unlockActive;

    public void setUnlockActive(boolean active) {
        unlockActive = active;
    }

    /**
     * True once initFingerprintCipher has assigned the manager, even if loading the key then
     * failed.
     */
    public boolean isFingerprintReady() {
        return fingerprintManager != null;
    }
}
