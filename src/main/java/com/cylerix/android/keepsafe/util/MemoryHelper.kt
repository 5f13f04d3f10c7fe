package com.cylerix.android.keepsafe.util

import android.app.ActivityManager
import android.content.Context
import app.base.AppContextHolder

/**
 * RAM use of the phone, from ActivityManager.MemoryInfo.
 */
class MemoryHelper private constructor() {

    /**
     * Used RAM in percent (0..100). With fresh = false a value read within the last 10 s is
     * reused.
     */
    fun usagePercent(fresh: Boolean): Int {
        val now = System.currentTimeMillis()
        if (!fresh && lastRead > 0 && now - lastRead < 10_000L) {
            return lastPercent
        }
        val am = AppContextHolder.getInstance().context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return lastPercent
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        lastPercent = if (info.totalMem > 0) ((info.totalMem - info.availMem) * 100 / info.totalMem).toInt() else 0
        lastRead = now
        return lastPercent
    }

    private var lastRead = 0L
    private var lastPercent = 0

    companion object {
        private val INSTANCE by lazy { MemoryHelper() }

        @JvmStatic
        fun instance(): MemoryHelper = INSTANCE
    }
}
