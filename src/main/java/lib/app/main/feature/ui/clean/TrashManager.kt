package lib.app.main.feature.ui.clean

import com.pelrivik.android.base.utils.SPHelper
import java.io.File

/**
 * Deletes junk paths for the clean screens.
 */
object TrashManager {

    /** Deletes the file or folder at this path with all it holds; returns the bytes freed. */
    @JvmStatic
    fun delete(path: String): Long {
        val file = File(path)
        if (!file.exists()) return 0
        var freed = 0L
        file.walkBottomUp().forEach {
            val size = if (it.isFile) it.length() else 0L
            if (it.delete()) freed += size
        }
        return freed
    }

    /** Forgets the last scan time, so the next clean request scans again instead of reusing held results. */
    @JvmStatic
    fun clearCache() {
        SPHelper.getInstance().putLong("last_scanning_time", 0L)
    }
}
