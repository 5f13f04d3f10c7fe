/*
 * Process-wide singleton holding five nullable result slots that any code can set and read
 * directly. Nothing here fills them; clearAll is the only shared reset.
 */
package app.cache.registry

import com.cylerix.android.keepsafe.data.model.AdTotalTrash
import com.cylerix.android.keepsafe.data.model.AppCache
import com.cylerix.android.keepsafe.data.model.DCIMThumbnails
import com.cylerix.android.keepsafe.data.model.UninstallResidual
import com.cylerix.android.keepsafe.data.model.UselessApk

object CacheRegistry {

    /**
     * App缓存(垃圾集合)
     */
    var appCache: AppCache? = null

    /**
     * 卸载残留
     */
    var uninstallResidual: UninstallResidual? = null

    /**
     * 广告
     */
    var adTotalTrash: AdTotalTrash? = null
    /**
     * 安装包
     */
    var uselessApk: UselessApk? = null

    /**
     *  缩略图数据
     */
    var dcimThumbnails: DCIMThumbnails? = null

    /**
     * Sets all five slots back to null, so readers must treat null as holding no result.
     */
    fun clearAll() {
        appCache = null
        uninstallResidual = null
        adTotalTrash = null
        uselessApk = null
        dcimThumbnails = null
    }
}
