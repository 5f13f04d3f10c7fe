/*
 * Measures download speed by fetching a test file through OkHttpDownloadKit and reporting instant,
 * maximum and average rates to an OnSpeedCallBack. startDownload cancels any running request, tags
 * a new one with a timestamp id and writes to a file in the cache dir. onResponse restarts the
 * timing, and onProgress samples the rate about every 500 ms and ends the test after 10 s.
 * onFinish deletes the file, retries failed downloads on fallback URLs, then reports the final
 * average. Rates are per-second values computed from millisecond timings.
 */
package com.cylerix.android.keepsafe.util

import android.content.Context
import com.cylerix.android.keepsafe.util.OkHttpDownloadKit.DownloadRequest
import com.cylerix.android.keepsafe.util.OkHttpDownloadKit.IDownloadListener
import com.cylerix.android.keepsafe.util.OkHttpDownloadKit.SimpleDownloadListener
import app.storage.NetworkUtil
import com.cylerix.android.keepsafe.data.DataManager
import com.syvitia.common.IOUtil
import com.pelrivik.android.base.BaseApp
import com.blankj.utilcode.util.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper
import java.io.File
import java.util.concurrent.TimeUnit

class SpeedTestUtil(
    context: Context?,
    mOnSpeedCallBack: OnSpeedCallBack
) {
    var context: Context? = context ?: BaseApp.getInstance().context
        private set
    /**
     * Non-empty while a request is running; onFinish clears it, and onProgress ignores callbacks
     * once it is empty.
     */
    var requestId: String? = null // 下载请求的id
    var lastBytes: Long = 0 // 最后下载的数据大小
    var totalBytes: Long = 0 // 测试文件总大小
    var startTime: Long = 0
        private set
    var lastUpdateTime: Long = 0
    var maxSpeed: Long = 0 // 测试过程中的最大速率

    /**
     * Until this run has measured a nonzero maximum, falls back to the value stored under
     * "wifi_max_speed" plus the current SSID.
     */
    val wifiMaxSpeed: Long
        get() {
            return if (0L == maxSpeed) {
                SPHelper.getInstance().getLong(
                    "wifi_max_speed" + WifiAdmin(context).currentSsid,
                    0L
                )
            } else {
                maxSpeed
            }
        }


    private val downloadListener: IDownloadListener<Any> =
        object : SimpleDownloadListener<Any>() {
            override fun onResponse(
                downloadRequest: DownloadRequest<Any>?,
                responseLength: Long,
                totalLength: Long
            ): Boolean {
                // Timing starts when the response arrives, not in startDownload, so connection
                // setup is left out of the rates.
                reset()
                return super.onResponse(downloadRequest, responseLength, totalLength)
            }

            override fun onProgress(
                downloadRequest: DownloadRequest<Any>, localLength: Long, append: Long,
                responseLength: Long
            ) {
                if (ObjectUtils.isEmpty(requestId)) {
                    return
                }

                totalBytes = localLength
                if (System.currentTimeMillis() - lastUpdateTime >= 500) {
                    // Bytes since the last sample over the elapsed milliseconds, scaled to per
                    // second: 1,200,000 bytes in 600 ms gives 2000 × 1000 = 2,000,000.
                    val instantSpeed = (responseLength - lastBytes) /
                            (System.currentTimeMillis() - lastUpdateTime) * 1000 // 瞬时速率

                    lastBytes = responseLength
                    lastUpdateTime = System.currentTimeMillis()

                    // 更新最大速率
                    if (maxSpeed < instantSpeed) {
                        maxSpeed = instantSpeed

                        mOnSpeedCallBack?.onMaxSpeedUpdate(instantSpeed)
                    }

                    mOnSpeedCallBack?.onInstantSpeedUpdate(instantSpeed)

                    val currentTime = System.currentTimeMillis() - startTime
                    // 下载速率超过10s钟，则取平均速率
                    if (currentTime > TimeUnit.SECONDS.toMillis(10)) {
                        var averageSpeed: Long = 0
                        if (0L != currentTime && 0L != lastBytes) {
                            averageSpeed = lastBytes / currentTime * 1000
                        }
                        // 更新最大速率
                        if (maxSpeed < averageSpeed) {
                            maxSpeed = averageSpeed
                        }

                        mOnSpeedCallBack?.onAverageSpeedUpdate(averageSpeed)
                        mOnSpeedCallBack?.onSpeedFinished(averageSpeed)

                        cancelDownload()
                    }
                }
            }

            override fun onFinish(
                downloadRequest: DownloadRequest<Any>,
                success: Boolean, error: Throwable?, userAbort: Boolean
            ) {
                requestId = null

                val file = downloadRequest.file
                // Existence is read before the delete below, and the success branch later relies
                // on that value.
                val fileExisted = IOUtil.fileExists(file)
                if (null != file) {
                    try {
                        file.delete()
                    } catch (e: Exception) {
                    }
                }
                // A user abort reports nothing.
                if (userAbort) {
                    return
                }
                // While the network is up, a failure on the first URL retries with the second. A
                // failure on the second retries with the path on DataManager.baseUrl, and a
                // failure there falls through and reports what was measured.
                if (!success && NetworkUtil.isNetworkAvailable(this@SpeedTestUtil.context)) {
                    val url = getSpeedtest1stDownloadFileUrl()
                    if (ObjectUtils.isNotEmpty(url) && url == downloadRequest.url) {
                        startDownload(getSpeedtest2ndDownloadFileUrl())
                        return
                    }

                    val reserveUrl = getSpeedtest2ndDownloadFileUrl()
                    if (ObjectUtils.isNotEmpty(reserveUrl) && reserveUrl == downloadRequest.url) {
                        startDownload(DataManager.baseUrl + "/common/speedTestDownload.data")
                        return
                    }
                }

                var averageSpeed: Long = 0
                val usedTime = System.currentTimeMillis() - startTime
                // A completed download uses totalBytes, the file's full length. Otherwise the
                // average uses the bytes seen so far.
                if (success && fileExisted
                ) {
                    // maxOf guards against a zero elapsed time: 5,000,000 bytes in 4000 ms gives
                    // 1250 × 1000 = 1,250,000.
                    averageSpeed = totalBytes / maxOf(1L, usedTime) * 1000
                } else if (0L != usedTime && 0L != lastBytes) {
                    averageSpeed = lastBytes / usedTime * 1000
                }
                // 更新最大速率
                if (maxSpeed < averageSpeed) {
                    maxSpeed = averageSpeed

                    mOnSpeedCallBack?.onMaxSpeedUpdate(averageSpeed)
                }

                mOnSpeedCallBack?.onAverageSpeedUpdate(averageSpeed)
                mOnSpeedCallBack?.onSpeedFinished(averageSpeed)
            }
        }


    private fun reset() {
        lastBytes = 0
        totalBytes = 0
        startTime = System.currentTimeMillis()
        lastUpdateTime = startTime
    }

    fun cancelDownload() {
        if (ObjectUtils.isNotEmpty(requestId)) {
            OkHttpDownloadKit.cancelDownload(requestId)
        }
    }

    fun startDownload(url: String? = getSpeedtest1stDownloadFileUrl()) {
        // Stops the previous request first, so it does not keep feeding the shared counters.
        cancelDownload()
        // An empty url, including an empty result from getSpeedtest1stDownloadFileUrl, falls back
        // to the server's test file path.
        val downloadUrl = if (ObjectUtils.isEmpty(url))
            DataManager.baseUrl + "/common/speedTestDownload.data" else url
        val downloadRequest = DownloadRequest<Any>()
        // The timestamp id also serves as the request tag, and cancelDownload passes it to
        // OkHttpDownloadKit.cancelDownload.
        requestId = System.currentTimeMillis().toString()
        downloadRequest.tag = requestId
        downloadRequest.url = downloadUrl
        downloadRequest.file =
            File(context?.cacheDir?.absolutePath + File.separator + "speedTestDownload.data")
        downloadRequest.overwrite = false
        OkHttpDownloadKit.download(downloadRequest, downloadListener)
    }

    interface OnSpeedCallBack {
        fun onMaxSpeedUpdate(speed: Long)

        fun onAverageSpeedUpdate(speed: Long)

        fun onInstantSpeedUpdate(speed: Long)

        fun onSpeedFinished(speed: Long)
    }

}
