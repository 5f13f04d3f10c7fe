package com.cylerix.android.keepsafe.util

/**
 * @description 广告加载状态
 *
 */
enum class ADAction {
    //请求广告
    Requested,
    //广告加载结束
    Returned,
    //广告展示
    Shown
}
