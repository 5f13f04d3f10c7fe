package com.cylerix.android.keepsafe.util

import android.content.Context
import android.hardware.camera2.CameraManager

/**
 * Switches the camera torch through CameraManager (the fake alarm flashes it). Devices without a
 * camera or a flash are left alone.
 */
class FlashlightHelper private constructor() {

    /** off true turns the torch off, false turns it on. */
    fun setFlash(context: Context, off: Boolean) {
        try {
            val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            val cameraId = cameraManager.cameraIdList.firstOrNull() ?: return
            cameraManager.setTorchMode(cameraId, !off)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private val INSTANCE = FlashlightHelper()

        @JvmStatic
        fun instance(): FlashlightHelper = INSTANCE
    }
}
