/*
 * Scans a barcode from the live camera or from a picked gallery image and routes the decoded text
 * to a result screen. Link-like text (http, https, gopher, mailto, news, telnet, ftp) first goes
 * through DataManager.siteCheck behind a checking dialog held for at least about three seconds.
 * Any other text opens ScanQRResultActivity with the shared resultType. The cameraPermitted flag
 * gates every camera call in onResume, onPause, onDestroy and on a scan box tap. When the
 * permission is missing, a dialog is shown, and the request itself only runs once a
 * PermissionConfirmCommand event arrives on RxBus.
 */
package com.cylerix.android.keepsafe.ui.scan

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.widget.LinearLayout
import androidx.annotation.MainThread
import com.cylerix.android.keepsafe.R.id
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.utils.PermissionsHelper
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import app.config.AppCache2
import com.cylerix.android.keepsafe.command.PermissionConfirmCommand as RequestCameraPermissionEvent
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.ui.scan.ScanQRPermissionDialog as CameraPermissionDialog
import com.cylerix.android.keepsafe.ui.scan.ScanQRAnimDialog as SiteCheckingDialog
import com.cylerix.android.keepsafe.util.RxUtils
import com.pelrivik.android.base.RxBus
import com.cylerix.android.keepsafe.util.ToastUtils
import com.yanzhenjie.permission.PermissionListener
import com.yanzhenjie.permission.RationaleListener
import lib.permission.runtime.core.PermissionManager
import lib.permission.runtime.core.callback.PermissionCallback
import lib.permission.runtime.core.model.PermissionResult
import java.util.HashMap
import java.util.concurrent.TimeUnit
import me.devilsen.czxing.code.BarcodeFormat
import me.devilsen.czxing.code.BarcodeReader
import me.devilsen.czxing.code.CodeResult
import me.devilsen.czxing.util.BarCodeUtil
import me.devilsen.czxing.util.BitmapUtil
import me.devilsen.czxing.util.SoundPoolUtil
import me.devilsen.czxing.view.ScanListener
import me.devilsen.czxing.view.ScanView

class ScanQRActivity: BaseActivity() {

    companion object {
        /**
         * Companion field, so every instance shares it and outside code can set it; it is passed
         * to the result screen for non-link text, and -1 is the default.
         */
        var resultType = -1
        /**
         * Tags the gallery pick so onActivityResult can tell its result apart from others.
         */
        private const val REQUEST_CODE = 100
    }
    /**
     * Set true in initPage when already granted, or in onGranted; it is never reset to false after
     * that.
     */
    var cameraPermitted = false
    /**
     * Created only when the camera permission is missing at page start.
     */
    private var permissionDialog4: CameraPermissionDialog? = null
    /**
     * Created in setupScanBox whatever the permission state, played on each camera hit, released
     * in onDestroy.
     */
    private var soundPoolUtil: SoundPoolUtil? = null
    /**
     * A new dialog is created for each link result.
     */
    var checkingDialog: SiteCheckingDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_scan
    }
    override fun initData() {
    }

    override fun initPage(savedInstanceState: Bundle?) {
        AppCache2.scanPageOpened = true
        initToolbar()
        titleBar.setSubPageTitle(R.string.scanqrcode_txt_1)
        titleBar.setPageRightBtn(this, R.drawable.icon_history, -1)
        // Runs before the permission check, so the scan listener and sound exist either way; the
        // camera itself is opened later by onResume.
        setupScanBox()
        if (PermissionManager.getInstance().check(android.Manifest.permission.CAMERA).isGranted()) {
            cameraPermitted = true
        } else {
            cameraPermitted = false
            permissionDialog4 = CameraPermissionDialog()
            permissionDialog4?.show(supportFragmentManager, CameraPermissionDialog::class.java.simpleName)
        }
    }

    override fun initEvent() {
    }

    override fun initListeners() {
        findViewById<LinearLayout>(id.vg_album).setOnClickListener {
            // Both storage permissions must already be held; otherwise they are requested, the
            // rationale is resumed automatically, success opens the same picker, and failure does
            // nothing.
            if (PermissionsHelper.hasPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, REQUEST_CODE)
            } else {
                PermissionsHelper.requestPermissions(this, object: PermissionListener {
                    override fun onSucceed(requestCode: Int, perms: List<String>) {
                        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                        startActivityForResult(intent, REQUEST_CODE)
                    }
                    override fun onFailed(requestCode: Int, perms: List<String>) {
                    }
                }, 1, RationaleListener { _, rationale ->
                    rationale.resume()
                }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
        // The camera permission request is triggered by this event rather than called directly
        // from the page.
        RxBus.getInstance().toObservable(RequestCameraPermissionEvent::class.java)
            .compose(RxUtils.observableTransformer())
            .compose(bindToLifecycle())
            .subscribe(Consumer<RequestCameraPermissionEvent> {
                requestCameraPermission()
            })
    }

    override fun onRightClick() {
        super.onRightClick()
        // The right title button opens the scan history.
        openActivity(ScanQRHistoryActivity::class.java)
    }

    override fun onResume() {
        super.onResume()
        if (cameraPermitted) {
            startCameraScan()
        }
    }

    override fun onPause() {
        super.onPause()
        if (cameraPermitted) {
            // Scanning is stopped before the camera is closed; without the permission the camera
            // was never opened.
            findViewById<ScanView>(id.mScanView).stopScan()
            findViewById<ScanView>(id.mScanView).closeCamera()
        }
    }

    override fun onDestroy() {
        // The camera is only opened when permission was granted, so camera teardown is skipped otherwise.
        if (cameraPermitted) {
            findViewById<ScanView>(id.mScanView).onDestroy()
        }
        // Released unconditionally because setupScanBox always creates it.
        soundPoolUtil?.release()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed gallery pick is handled; a cancelled pick leaves the camera as onResume
        // started it.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            handleAlbumResult(data)
        }
    }

    @MainThread
    fun requestCameraPermission() {
        PermissionManager.getInstance().request(android.Manifest.permission.CAMERA, object: PermissionCallback() {
            override fun onDenied(obj: PermissionResult?) {
                // Settings are opened only when no rationale should be shown; otherwise the denial
                // is silent and the camera stays off.
                val showRationale = obj?.shouldShowRationale()!!
                if (!showRationale) {
                    // 用户不再询问该权限，需要提示用户手动打开权限
                    PermissionManager.getInstance().openSettings()
                }
            }
            override fun onGranted(obj: PermissionResult?) {
                // The flag is set before scanning starts, so the later onPause, onResume and
                // onDestroy calls manage the camera.
                cameraPermitted = true
                startCameraScan()
            }
        })
    }

    fun startCameraScan() {
        findViewById<ScanView>(id.mScanView).openCamera()
        findViewById<ScanView>(id.mScanView).startScan()
    }

    /**
     * Called after empty text, an undecodable image, or a failed or rejected site check.
     */
    fun restartScan() {
        startCameraScan()
    }

    fun setupScanBox() {
        val scanBox = findViewById<ScanView>(id.mScanView).scanBox
        // A negative offset of 150 dp lifts the box; the box is 250 by 250 dp.
        scanBox.setBoxTopOffset(-BarCodeUtil.dp2px(this, 150f))
        scanBox.setBorderSize(BarCodeUtil.dp2px(this, 250f), BarCodeUtil.dp2px(this, 250f))
        scanBox.setMaskColor(Color.parseColor("#9C272626"))
        scanBox.setCornerColor(Color.parseColor("#4a72de"))
        // Three identical stops give a solid scan line.
        val gradientColorList = listOf(Color.parseColor("#4671f4"), Color.parseColor("#4671f4"), Color.parseColor("#4671f4"))
        scanBox.setScanLineColor(gradientColorList)
        scanBox.setHorizontalScanLine()
        scanBox.setScanNoticeText("   ")
        // 加载扫码音频
        soundPoolUtil = SoundPoolUtil()
        soundPoolUtil?.loadDefault(this)

        // 关闭闪光灯按钮
        scanBox.invisibleFlashLightIcon()
        // Tapping the box reopens the camera and scanning, but only when permission is held.
        scanBox.setOnClickListener {
            if (cameraPermitted) {
                startCameraScan()
            }
        }
        // 设置扫码回调
        findViewById<ScanView>(id.mScanView).setScanListener(object: ScanListener {
            override fun onScanSuccess(result: String?, format: BarcodeFormat?) {
                // Hopped to the UI thread because handleScanResult shows dialogs, starts
                // activities and finishes this one.
                runOnUiThread {
                    soundPoolUtil?.play()
                    handleScanResult(result)
                }
            }
            override fun onOpenCameraError() {
            }
        })
    }

    fun handleAlbumResult(data: Intent?) {
        // Every early return below dismisses this loading dialog again.
        showLoadingDialog()
        // 获取选中图片的路径
        val uri = data?.data ?: run { dismissLoadingDialog(); return }
        // The file path is read from the MediaStore DATA column of the picked image's row.
        val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = contentResolver.query(uri, filePathColumn, null, null, null) ?: run { dismissLoadingDialog(); return }
        cursor.moveToFirst()
        val columnIndex = cursor.getColumnIndex(filePathColumn[0])
        val picturePath = cursor.getString(columnIndex)
        cursor.close()
        // 压缩图片(如果图片过大有可能OOM)
        val bitmap = BitmapUtil.getDecodeAbleBitmap(picturePath)
        // An undecodable image shows the same toast as a failed read and restarts camera scanning.
        if (bitmap == null) {
            dismissLoadingDialog()
            ToastUtils.show(R.string.scanqrcode_txt_5)
            restartScan()
            return
        }
        // 使用 czxing 解析二维码
        Observable.create(ObservableOnSubscribe<CodeResult> {
            val result = BarcodeReader.getInstance().read(bitmap)
            if (result == null) {
                runOnUiThread { ToastUtils.show(R.string.scanqrcode_txt_5) }
                it.onComplete()
            } else {
                it.onNext(result)
                it.onComplete()
            }
        })
            .compose(RxUtils.observableTransformer())
            .compose(bindToLifecycle())
            .subscribe(Consumer<CodeResult?> {
                dismissLoadingDialog()
                handleScanResult(it?.text)
            }, Consumer {
                it.printStackTrace()
                dismissLoadingDialog()
            }, {
                dismissLoadingDialog()
            })
    }

    fun handleScanResult(result: String?) {
        // Null or empty text is ignored and scanning resumes.
        if (result.isNullOrEmpty()) {
            restartScan()
            return
        }
        if (result.toLowerCase().startsWith("http://")
            || result.toLowerCase().startsWith("https://")
            || result.toLowerCase().startsWith("gopher://")
            || result.toLowerCase().startsWith("mailto:")
            || result.toLowerCase().startsWith("news:")
            || result.toLowerCase().startsWith("telnet://")
            || result.toLowerCase().startsWith("ftp://")) {
            checkingDialog = SiteCheckingDialog()
            checkingDialog?.show(supportFragmentManager, SiteCheckingDialog::class.java.name)
            // Start time for holding the checking dialog open at least 3000 ms.
            val requestTime = System.currentTimeMillis()
            val params = HashMap<String, String>()
            params["site"] = result
            try {
                DataManager.getInstance().siteCheck(params)
                    .compose(RxUtils.observableTransformer())
                    .compose(bindToLifecycle())
                    .subscribe(Consumer { model ->
                        val curTime = System.currentTimeMillis()
                        // A reply after 1200 ms waits 1800 ms more; a reply after 3500 ms gives
                        // -500, which is raised to 10 ms.
                        val gapTime = 3000 - (curTime - requestTime)
                        Observable.timer(gapTime.coerceAtLeast(10L), TimeUnit.MILLISECONDS)
                            .compose(RxUtils.observableTransformer())
                            .compose(bindToLifecycle())
                            .subscribe {
                                // Code 0 opens the result screen with the threat type, or -1 when
                                // data or the type is absent, then finishes; any other code shows
                                // the server message and resumes scanning.
                                if (model.getCode() == 0) {
                                    ScanQRResultActivity.start(
                                        this,
                                        result,
                                        model.getData()?.getThreat_type() ?: -1
                                    )
                                    checkingDialog?.dismiss()
                                    finish()
                                } else {
                                    ToastUtils.show(model.getMsg())
                                    checkingDialog?.dismiss()
                                    restartScan()
                                }
                            }
                    }, Consumer {
                        // A failed request resumes scanning without a toast.
                        it.printStackTrace()
                        checkingDialog?.dismiss()
                        restartScan()
                    })
            } catch (th: Throwable) {
            }
            return
        }
        // Non-link text skips the site check and goes straight to the result screen.
        ScanQRResultActivity.start(this, result, resultType)
        finish()
    }
}
