/*
 * Records that a manual accelerate, virus scan or clean has finished by writing true under its own
 * key in KeyValueStore. Nothing here writes false or reads the keys back, and init does nothing.
 */
package app.push

import android.content.Context
import com.pelrivik.android.base.utils.L
import app.storage.KeyValueStore

object PushTipNotifier {
    fun notifyAccelerateDone() {
        L.debug("push_new", "添加加速完成")
        KeyValueStore.getInstance().putBooleanMmkv("SP_KEY_MANUAL_ACCELERATE", true)
    }

    fun notifyVirusScanDone() {
        L.debug("push_new", "添加病毒扫描完成")
        KeyValueStore.getInstance().putBooleanMmkv("SP_KEY_MANUAL_SCAN", true)
    }

    fun notifyCleanDone() {
        L.debug("push_new", "添加清理完成")
        KeyValueStore.getInstance().putBooleanMmkv("SP_KEY_MANUAL_TRASH", true)
    }

    fun init(context: Context) {
        // 暂无初始化操作
    }
}
