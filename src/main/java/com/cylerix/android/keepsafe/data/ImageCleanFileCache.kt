/*
 * Keeps process-wide collections of image files by category and a map of string lists. isEmpty is
 * true only when all five collections are empty.
 */
package com.cylerix.android.keepsafe.data

import java.io.File

object ImageCleanFileCache {
    var similarImages = ArrayList<File>()
    var blurryImages = ArrayList<File>()
    val imageGroups = HashMap<String, ArrayList<String>>()
    var duplicateImages = ArrayList<File>()
    var screenshots = ArrayList<File>()

    fun isEmpty(): Boolean {
        return similarImages.isEmpty() && blurryImages.isEmpty() && imageGroups.isEmpty() && duplicateImages.isEmpty() && screenshots.isEmpty()
    }
}
