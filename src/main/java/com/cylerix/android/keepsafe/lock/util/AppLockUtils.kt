package com.cylerix.android.keepsafe.lock.util

import android.os.Build

import com.pelrivik.android.base.utils.DeviceUtils

class AppLockUtils
{
    companion object {
        /**
         * 是否支持应用锁
         */
        fun isSupported(): Boolean {
            // Requires API 26 or later but excludes API 27, and DeviceUtils.getMiuiVersionCode() must exceed 4.
            return DeviceUtils.getMiuiVersionCode() > 4f && Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT != 27
        }
    }
}
