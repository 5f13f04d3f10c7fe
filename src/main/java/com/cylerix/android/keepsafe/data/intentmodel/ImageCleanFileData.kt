/*
 * Holds the results of an image scan: similar, blurry, screenshot and large files, two
 * string-keyed path maps and gallery partitions, all starting empty.
 */
package com.cylerix.android.keepsafe.data.intentmodel

import java.io.File
import java.util.ArrayList
import java.util.HashMap

class ImageCleanFileData {
    var similarFiles  :ArrayList<File> = ArrayList()
    var blurryFiles :ArrayList<File> = ArrayList()
    var bucketPaths:HashMap<String,ArrayList<String>> =  HashMap()
    var duplicatePaths:HashMap<String,ArrayList<String>> =  HashMap()
    var screenshots:ArrayList<File> = ArrayList()// 截图
    var largeFiles:ArrayList<File> = ArrayList()// 大文件
    var galleries:ArrayList<ImageCleanGallery> = ArrayList()// 图库 分区

    /**
     * True only when all seven collections are empty.
     */
    fun isEmpty(): Boolean {
        return similarFiles.size == 0 && blurryFiles.size == 0 && bucketPaths.size == 0 && screenshots.size == 0 && duplicatePaths.size == 0 && largeFiles.size == 0 && galleries.size == 0
    }
}
