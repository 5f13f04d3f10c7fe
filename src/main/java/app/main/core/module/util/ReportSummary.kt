package app.main.core.module.util

import lib.feature.core.data.model.PictureCleanData

/**
 * The report's picture-cleanup row: the sum of the picture-cleanup records it is given (a null
 * record adds nothing).
 */
class ReportSummary : PictureCleanData() {
    fun add(data: PictureCleanData?) {
        if (data == null) return
        times += data.times
        pictureCount += data.pictureCount
        totalSize += data.totalSize
    }

    fun put(data: PictureCleanData?) = add(data)
}
