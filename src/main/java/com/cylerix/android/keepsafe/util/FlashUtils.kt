/*
 * Switches the device torch through one shared instance reached by getInstance, which the Holder
 * object creates on first use. From Android M it uses the first camera id from CameraManager.
 * Older versions open a legacy Camera after a permission check and keep it in a field between
 * calls. Any exception, such as one from a device with no cameras, is printed and swallowed.
 */
package com.cylerix.android.keepsafe.util

import android.Manifest
import android.content.Context
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.os.Build
import com.pelrivik.android.base.utils.PermissionsHelper

/**
 * 闪光灯开/关工具类
 */
class FlashUtils {

    private object Holder {
        val flashUtils = FlashUtils()
    }

    /**
     * Legacy camera handle, opened lazily and shared across calls on the singleton.
     */
    private var camera: Camera? = null

    fun setTorchEnabled(context: Context, enabled: Boolean) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val systemService = context.getSystemService(Context.CAMERA_SERVICE)
                val cameraManager = systemService as CameraManager
                // Index 0 throws when the device has no camera, and the catch below absorbs it.
                val cameraId = cameraManager.cameraIdList[0]
                cameraManager.setTorchMode(cameraId, !enabled)
            } else {
                // Only the legacy path checks the CAMERA permission here.
                if (!hasCameraPermission(context)) {
                    return
                }
                val cameraDevice = camera ?: Camera.open().also { camera = it }
                val parameters = cameraDevice.parameters
                if (enabled) {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                } else {
                    parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                }
                cameraDevice.parameters = parameters
                // The call that writes FLASH_MODE_OFF also releases the device and clears the
                // field, so the next call opens it again.
                if (enabled) {
                    cameraDevice.release()
                    camera = null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hasCameraPermission(context: Context): Boolean {
        return PermissionsHelper.hasPermissions(context, arrayOf(Manifest.permission.CAMERA))
    }

    companion object {
        fun getInstance(): FlashUtils {
            return Holder.flashUtils
        }
    }
}
