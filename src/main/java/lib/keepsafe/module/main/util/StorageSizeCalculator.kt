package lib.keepsafe.module.main.util

import android.content.Context
import android.os.Environment
import android.os.StatFs

/** Used bytes of the phone's storage: the data partition (total) or shared storage. */
object StorageSizeCalculator {

    @JvmStatic
    fun getCacheSize(context: Context?, type: Int, total: Boolean): Long {
        return try {
            val dir = if (total) Environment.getDataDirectory() else Environment.getExternalStorageDirectory()
            val stat = StatFs(dir.path)
            stat.totalBytes - stat.availableBytes
        } catch (e: Exception) {
            0L
        }
    }
}
