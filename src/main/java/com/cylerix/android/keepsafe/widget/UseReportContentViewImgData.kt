/*
 * Plain holder for one report entry's time, thumbnail type and image count.
 */
package com.cylerix.android.keepsafe.widget

class UseReportContentViewImgData {
    var timeMillis: Long = 0//时间
    var imageType = 0//图片缩率图类型
    var imageCount = 0//图片数量
}
