/*
 * Builds fixed storage paths from the external storage path: a KeepSafe root folder, its Trash
 * folder, and the DCIM and DCIM/Camera folders. Some are exposed only through read-only getters.
 */
package com.cylerix.android.keepsafe.constants

import android.os.Environment
import com.pelrivik.android.base.common.Constants

class FileConstants {

    companion object {
        // 应用根目录
        private val rootDir = "${Constants.EXTERNAL_STORAGE_PATH}/KeepSafe"

        // 回收站
        val trashDir = "$rootDir/Trash"

        // DCIM 目录
        val dcimDir = "${Constants.EXTERNAL_STORAGE_PATH}/DCIM"

        // DCIM/Camera 目录
        private val cameraDicm = "${Constants.EXTERNAL_STORAGE_PATH}/DCIM/Camera"
        /**
         * These getters return the private strings, which the companion object computes once.
         */
        val picturePath get() = cameraDicm
        val appFolderPath get() = rootDir

        val maxCount = 7

        private val chatSpeedDir = "${rootDir}/speed/"
        private val bluetoothDir = "${rootDir}/Bluetooth"

        /**
         * This is resolved when the companion object is first initialised, so the public Downloads
         * directory is looked up once per process.
         */
        private val downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            .path
    }
}
