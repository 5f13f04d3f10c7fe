package lib.keepsafe.module.main.notify.stats

/** Whether a safety scan is running; set by the scan while it runs. */
object ScanStatus {
    @Volatile
    @JvmStatic
    var scanning = false

    @JvmStatic
    fun isScanning(): Boolean = scanning
}
