package com.cylerix.android.keepsafe.data.model

/**
 * One QR scan in the history: the scanned text, when (yyyy-MM-dd HH:mm:ss) and the site-check
 * threat type (-1 when not checked). id is the stored row's id.
 */
data class ScanHistoryModel(val content: String?, val time: String?, val type: Int, var id: Long = 0L)
