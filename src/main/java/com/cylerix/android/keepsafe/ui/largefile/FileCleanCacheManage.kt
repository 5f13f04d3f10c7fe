/*
 * Keeps one process-wide list of large-file groups and lets callers drop a file from it, keeping
 * each group's total size in line with the children it still holds. clear empties the list.
 */
package com.cylerix.android.keepsafe.ui.largefile

import com.cylerix.android.keepsafe.data.model.TrashChild
import com.cylerix.android.keepsafe.data.model.TrashGroup

import java.io.File
import java.util.ArrayList

/**
 * 文件清理的一些缓存数据
 */

object FileCleanCacheManage {
    private val largeFileTrashGroupList: ArrayList<TrashGroup> = ArrayList()

    fun clear() {
        largeFileTrashGroupList.clear()
    }

    /**
     * 移除大文件列表中的某一些文件
     */
    fun removeTrashPath(path: String) {
        if (largeFileTrashGroupList.isEmpty()) {
            return
        }
        val file = File(path)
        // Only a file that still exists and is larger than 10 MiB (10,485,760 bytes) is looked up;
        // a missing or smaller path leaves every group as it is.
        if (!file.exists()
                || file.length() <= 1024 * 1024 * 10) {
            return
        }
        val iterator = largeFileTrashGroupList.iterator()
        while (iterator.hasNext()) {
            val trashGroup = iterator.next()
            val list = trashGroup.childList
            if (list != null) {
                val listIterator = list.iterator()
                while (listIterator.hasNext()) {
                    val trashChild = listIterator.next()
                    // Every child with this path is removed, duplicates included, and each one
                    // subtracts its own size from the group total; a group left with no children
                    // stays in the list.
                    if (path == trashChild.path) {
                        trashGroup.totalSize = trashGroup.totalSize - trashChild.size
                        listIterator.remove()
                    }
                }
            }
        }
    }
}
