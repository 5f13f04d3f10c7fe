/*
 * Singleton exposing clearCache, whose body performs no work when called.
 */
package com.cylerix.android.keepsafe.ui.clean

//图片缓存管理类
object ImageCleanCacheManage {

    fun clearCache() {
    }

}
