package core.app.safe.main.manager

import app.scan.data.ScanCache
import java.io.File

/**
 * The image categories of the last image-clean scan, read from ScanCache.scanResult (the scan
 * stores screenshots in junkFiles, big pictures in apkFiles, similar groups in dirPaths, blurred
 * pictures in residualFiles and thumbnails in cacheDirs). Empty when no scan has run.
 */
object ImageScanCache {
    val screenShots: ArrayList<File> get() = ScanCache.scanResult?.junkFiles ?: ArrayList()
    val bigPictures: ArrayList<File> get() = ScanCache.scanResult?.apkFiles ?: ArrayList()
    val similarPictures: HashMap<String, ArrayList<String>> get() = ScanCache.scanResult?.dirPaths ?: HashMap()
    val blurPictures: ArrayList<File> get() = ScanCache.scanResult?.residualFiles ?: ArrayList()
    val thumbnails: ArrayList<File> get() = ScanCache.scanResult?.cacheDirs ?: ArrayList()
}
