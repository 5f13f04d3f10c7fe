/*
 * Downloads a URL with an HTTP GET into a local file, replacing any existing file and creating
 * missing parent directories, and reports fractional progress to a listener as chunks arrive.
 * Everything runs in one blocking companion function. It reads the Content-Length header before
 * taking the body stream, then copies through a 4096-byte buffer. Nested finally blocks close the
 * file output, then the input stream, then the connection, even when writing fails.
 */
package com.syvitia.android.gamecenter.utils

import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class DownloadUtil {


    companion object {

        private val TAG = DownloadUtil::class.java.name

        fun getTag(): String? {
            return TAG
        }

        /**
         * Exceptions from opening the connection, reading or writing are not caught here and reach
         * the caller.
         */
        fun downloadFile(fileUrl: String, filePath: String, downLoadListener: DownLoadListener) {
            val url = URL(fileUrl)
            val httpConnection = url.openConnection() as HttpURLConnection
            // 设置请求方式。
            httpConnection.requestMethod = "GET"
            // 设置连接超时时间
            httpConnection.connectTimeout = 3000
            // 获取文件总长度
            val contentLength = httpConnection.getHeaderField("Content-Length")
            // 获取输入流
            val inputStream = httpConnection.inputStream

            val file = File(filePath)

            if (file.exists()) {
                file.delete()
            }
            if (!file.parentFile.exists()) {
                file.parentFile.mkdirs()
            }


            val bufferedInputStream = BufferedInputStream(inputStream, 4096)
            try {
                val fileOutputStream = FileOutputStream(file)
                try {
                    val byteArray = ByteArray(4096)
                    // Starting at 0 makes the first write empty. Each later pass writes the chunk
                    // read on the previous pass, and the loop stops once read returns -1, before
                    // any write.
                    var length = 0
                    var totalDownloadLength = 0L
                    while (length != -1) {
                        fileOutputStream.write(byteArray, 0, length)
                        length = bufferedInputStream.read(byteArray, 0, 4096)
                        if (length != -1) {
                            totalDownloadLength += length
                            LogUtil.log(
                                getTag(),
                                "totalDownloadLength为:" + totalDownloadLength + ",contentLength为" + contentLength
                            )
                            // Called once per chunk of up to 4096 bytes when the Content-Length is known.
                            // For example, 2048 of a 4096 Content-Length gives 0.5, and complete is true
                            // only when the total equals that length exactly.
                            if (contentLength != null) {
                                downLoadListener.onProgress(
                                    totalDownloadLength.toDouble() / contentLength.toDouble(),
                                    totalDownloadLength == contentLength.toLong()
                                )
                            }
                        }
                    }
                } finally {
                    fileOutputStream.close()
                }
            } finally {
                bufferedInputStream.close()
                httpConnection.disconnect()
            }
            LogUtil.log(getTag(), "下载完成:" + filePath)
        }


        /**
         * Callbacks run on whatever thread called downloadFile, and they never fire when the
         * response has no Content-Length header.
         */
        interface DownLoadListener {
            fun onProgress(progress: Double, isComplete: Boolean)
        }
    }
}
