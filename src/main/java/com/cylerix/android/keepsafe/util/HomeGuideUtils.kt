/*
 * Picks which home-screen guide task to suggest next: 1 scan, 2 trash clean, 3 accelerate, 4 cool
 * down. computeNextGuide rebuilds a shared candidate list from stored last-run times, orders it by
 * the stored last_best_status_from, drops the last shown task and returns the first remaining one,
 * or 0 for none. saveLastTask reads the list that computeNextGuide left, so it must run after it.
 * Once no candidates remain, it resets last_task and records the guide as the next ordering
 * source.
 */
package com.cylerix.android.keepsafe.util

import com.cylerix.android.keepsafe.data.PhoneStatusManager
import com.pelrivik.android.base.utils.SPHelper

/**
 * 计算首页引导要展示的任务
 */
class HomeGuideUtils {
    companion object {

        // 引导任务: 1 安全扫描, 2 清理垃圾, 3 加速, 4 降温
        private val mGuideOne: ArrayList<Int> = ArrayList()

        private fun addScanSecurityGuide(){
            // 28800000 ms is 8 hours. The clean and accelerate checks use 1200000 ms, which is 20
            // minutes.
            if (isIntervalElapsed("last_scan_security_time", 28800000L)) mGuideOne.add(1)
        }

        private fun addCleanTrashGuide() {
            if (isIntervalElapsed("last_clean_trash_time", 1200000L)) mGuideOne.add(2)
        }

        private fun addAccelerateOrCoolDownGuide() {
            if (isIntervalElapsed("last_accelerate_or_cool_down_time", 1200000L)) {
                if (PhoneStatusManager.getCpuTemperature() > getCpuCoolDownTemperature()) mGuideOne.add(4) else mGuideOne.add(3)
            }
        }

        private fun resolveLastTaskGuide():Int {
            val lastTask = SPHelper.getInstance().getInt("last_task", 0)
            return if (lastTask != 0 || mGuideOne.size != 0) pickNextGuide(lastTask) else 0
        }

        private fun isIntervalElapsed(key: String, interval: Long):Boolean {
            // A key never written reads as 0, so that task counts as due.
            return System.currentTimeMillis() - getLastTimeMillis(key) > interval
        }

        fun computeNextGuide():Int {
            mGuideOne.clear()
            val bestStatusFrom = SPHelper.getInstance().getInt("last_best_status_from", 1)
            // The stored value picks which task leads the list. The default is 1, so scan comes
            // first.
            when (bestStatusFrom) {
                2 -> {
                    addCleanTrashGuide()
                    addScanSecurityGuide()
                    addAccelerateOrCoolDownGuide()
                }
                3, 4 -> {
                    addAccelerateOrCoolDownGuide()
                    addCleanTrashGuide()
                    addScanSecurityGuide()
                }
                else -> {
                    addScanSecurityGuide()
                    addCleanTrashGuide()
                    addAccelerateOrCoolDownGuide()
                }
            }

            return resolveLastTaskGuide()
        }

        fun saveLastTask(guide: Int) {
            SPHelper.getInstance().storeInt("last_task", guide)
            if (mGuideOne.isEmpty()) {
                SPHelper.getInstance().storeInt("last_task", 0)
                SPHelper.getInstance().storeInt("last_best_status_from", guide)
            }
        }

        private fun pickNextGuide(lastTask: Int):Int {
            var nextGuide:Int
            // 3 and 4 share one slot, so after a cool down neither is offered again. Example: list
            // [1,2,3] with lastTask 1 returns 2 and leaves [3].
            removeGuide(lastTask)
            if (mGuideOne.isNotEmpty()) {
                nextGuide = mGuideOne.first()
                removeGuide(nextGuide)
                if (nextGuide == 3 || nextGuide == 4) {
                    // The returned id is chosen again from the current temperature against a fixed
                    // 40, not against the threshold used when the list was built.
                    nextGuide = getAccelerateOrCoolDownGuide()
                }
            } else {
                nextGuide = 0
            }
            return nextGuide
        }

        private fun removeGuide(guide:Int) {
            if (guide == 4 || guide == 3) {
                mGuideOne.remove(3)
                mGuideOne.remove(4)
            } else {
                mGuideOne.remove(guide)
            }
        }

        private fun getLastTimeMillis(key: String): Long = SPHelper.getInstance().getLong(key, 0L)

        private fun getAccelerateOrCoolDownGuide():Int {
            return if (PhoneStatusManager.getCpuTemperature() <= 40) 3 else 4
        }
    }
}
