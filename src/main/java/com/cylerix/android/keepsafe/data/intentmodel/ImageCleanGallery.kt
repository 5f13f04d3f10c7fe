/*
 * Describes one gallery partition by bucket id, name and cover path, each nullable, plus the image
 * files it holds.
 */
package com.cylerix.android.keepsafe.data.intentmodel

import java.io.File
import java.util.ArrayList

/**
 * 图库分区
 */
class ImageCleanGallery {
    var bucketId: String? = null
    var bucketName: String? = null
    var coverPath: String? = null  // 封面图路径
    val imageFiles: ArrayList<File> = ArrayList()  // 该文件夹下的所有图片
}
