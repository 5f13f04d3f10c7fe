/*
 * Runs a flashlight screen that turns the camera flash on and off and shows the state through its
 * images and a notification. On Android M and later it calls CameraManager.setTorchMode with the
 * camera id that initCameraManager picks. Older devices open the legacy Camera and set its flash
 * mode through setCameraTorch. The shared RemoteViewManager.wifiGuideShown flag decides which
 * button acts and which state onResume draws. initTorch turns the light on when it runs, and
 * finish and onDestroy release the legacy camera.
 */
package com.cylerix.android.keepsafe.ui.torch

import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.RemoteViewManager
import com.cylerix.android.keepsecure.R

class TorchActivity : BaseActivity() {
    private var cameraManager: CameraManager? = null
    private var cameraId: String? = null
    /**
     * Time the on button last got past the 2-second window. It is set even when the flag check
     * below blocks the action.
     */
    private var lastOnClickTime: Long = 0
    private var lastOffClickTime: Long = 0
    private var camera: android.hardware.Camera? = null
    private var cameraParameters: android.hardware.Camera.Parameters? = null
    private val backView: TextView by lazy { findViewById<TextView>(R.id.back) }
    private val onButton: TextView by lazy { findViewById<TextView>(R.id.onbtn) }
    private val offButton: TextView by lazy { findViewById<TextView>(R.id.offbtn) }
    private val ivTorch: ImageView by lazy { findViewById<ImageView>(R.id.iv_torch) }
    private val ivLight: ImageView by lazy { findViewById<ImageView>(R.id.iv_light) }
    override fun getLayoutId(): Int {
        return R.layout.activity_torch
    }

    override fun initPage(savedInstanceState: Bundle?) {
        logEvent("Torch_Use")
        setThemeColor(R.color.torch_bg)

        titleLayout?.setVisibility(View.GONE)
    }

    override fun bindClickListeners() {
        backView.setOnClickListener {
            onBackPressed()
        }
        onButton.setOnClickListener {
            try {
                // ignore repeated taps within 2 seconds
                if (System.currentTimeMillis() - lastOnClickTime > 2000) {
                    // The on button acts only while the shared flag is false, and the off button
                    // only while it is true.
                    if (!RemoteViewManager.wifiGuideShown) {
                        logEvent("Torch_On_Click")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            cameraManager!!.setTorchMode(cameraId!!, true)
                        } else {
                            setCameraTorch(true)
                        }
                        updateTorchState(true)
                    }
                    // Example: a tap at 1000 ms stores 1000, a tap at 2500 ms is ignored because
                    // 1500 is not over 2000, and a tap at 3001 ms passes.
                    lastOnClickTime = System.currentTimeMillis()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        offButton.setOnClickListener {
            try {
                // ignore repeated taps within 2 seconds
                if (System.currentTimeMillis() - lastOffClickTime > 2000) {
                    if (RemoteViewManager.wifiGuideShown) {
                        logEvent("Torch_Off_Click")
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // If initCameraManager found no camera id, cameraId!! throws here and
                            // the catch below only logs it.
                            cameraManager!!.setTorchMode(cameraId!!, false)
                        } else {
                            setCameraTorch(false)
                        }
                        updateTorchState(false)
                    }
                    lastOffClickTime = System.currentTimeMillis()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun initTorch() {
        ivTorch.setImageResource(R.drawable.flashlight_on)
        ivLight.setVisibility(View.VISIBLE)
        try {
            // The legacy branch opens the camera only while none is held, so a repeated call does
            // nothing.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // older devices switch the flash through the legacy Camera API
                if (camera == null && cameraParameters == null) {
                    camera = Camera.open()
                    RemoteViewManager.wifiGuideShown = true
                    setCameraTorch(true)
                    RemoteViewManager.buildEmptyNotification(true)
                }
            } else {
                RemoteViewManager.wifiGuideShown = true
                // Setting the torch is skipped when no manager has been set yet.
                if (cameraManager != null) {
                    cameraManager!!.setTorchMode(cameraId!!, true)
                }
                RemoteViewManager.buildEmptyNotification(true)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // On any failure it clears the flag and draws the off state.
            RemoteViewManager.wifiGuideShown = false
            updateTorchState(false)
        }
    }

    override fun initCameraManager() {
        cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // The first id in the list is used. An empty list or a service error is caught, which
            // leaves cameraId null.
            cameraId = cameraManager!!.getCameraIdList()[0]
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setCameraTorch(on: Boolean) {
        // The property is copied to a local so the null check holds for the calls below.
        val camera = camera
        if (camera != null) {
            val parameters = camera.getParameters()
            if (on) {
                // Torch mode is preferred and plain flash-on is the fallback. If neither is
                // listed, the parameters are written back with the flash mode unchanged.
                val modes: List<String> = parameters.getSupportedFlashModes()
                if (modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH)
                } else if (modes.contains(Camera.Parameters.FLASH_MODE_ON)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON)
                }
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF)
            }
            camera.setParameters(parameters)
        }
    }

    fun updateTorchState(lightOn: Boolean) {
        if (lightOn) {
            ivTorch.setImageResource(R.drawable.flashlight_on)
            ivLight.setVisibility(View.VISIBLE)
            // Only before M does this method record the state in the shared flag. From M on, the
            // flag is set in initTorch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                RemoteViewManager.wifiGuideShown = true
            }
            RemoteViewManager.buildEmptyNotification(true)
        } else {
            ivTorch.setImageResource(R.drawable.flashlight_off)
            ivLight.setVisibility(View.INVISIBLE)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                RemoteViewManager.wifiGuideShown = false
            }
            // The notification is rebuilt with the same argument in both states.
            RemoteViewManager.buildEmptyNotification(true)
        }
    }

    override fun finish() {
        super.finish()
        if (camera != null) {
            camera?.release()
            // Clearing the field makes onDestroy skip a second release.
            camera = null
        }
        cameraParameters = null
    }

    override fun onDestroy() {
        super.onDestroy()
        camera?.release()
        camera = null
        cameraParameters = null
    }

    override fun onResume() {
        super.onResume()
        // Redraws from the shared flag each time the activity comes back to the foreground.
        updateTorchState(RemoteViewManager.wifiGuideShown)
    }
}
