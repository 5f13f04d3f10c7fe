package lib.feature.core.data.model

/**
 * Picture-cleanup figures for the usage report: how many cleanups ran, how many pictures they
 * removed and their total size in bytes.
 */
open class PictureCleanData {
    var times: Int = 0
    var pictureCount: Int = 0
    var totalSize: Long = 0L
}
