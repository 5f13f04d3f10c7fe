/*
 * Logs each OkHttp exchange as one text block, covering the request line, then headers and body,
 * then the response's status, elapsed time, headers and body, depending on the level. Lines
 * collect in a StringBuilder that is written with LogUtil only once the response arrives, so a
 * request that throws logs nothing. The request is passed on unchanged and the response object is
 * returned as received.
 */
package com.syvitia.android.gamecenter.net

import com.syvitia.android.gamecenter.utils.LogUtil

import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response

import okio.Buffer

class HttpLogInterceptor : Interceptor {

    @Volatile
    private var level = HttpLogInterceptor.Level.BODY

    private val TAG = HttpLogInterceptor::class.java.simpleName

    enum class Level {
        /** No logs.  */
        NONE,
        BASIC,
        HEADERS,
        BODY
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // The volatile field is copied into a local once, so a single call uses one level
        // throughout.
        val level = this.level

        val request = chain.request()
        if (level == HttpLogInterceptor.Level.NONE) {
            return chain.proceed(request)
        }

        // Levels nest: BODY implies headers, HEADERS logs headers without bodies, and BASIC logs
        // only the request and response lines.
        val logBody = level == HttpLogInterceptor.Level.BODY
        val logHeaders = logBody || level == HttpLogInterceptor.Level.HEADERS

        val requestBody = request.body()
        val hasRequestBody = requestBody != null

        val sb = StringBuilder()
        val requestStartMessage = ("请求: "
                + request.method()
                + ' '.toString() + request.url()

                + if (!logHeaders && hasRequestBody) " (" + requestBody!!.contentLength() + "-byte body)" else "")
        sb.append(requestStartMessage).append("\n")

        if (logHeaders) {
            sb.append(String.format("请求头部开始\n%s", request.headers())).append("请求头部结束\n请求body开始\n")
            var bodyMsg = "请求body结束: " + request.method()
            if (logBody && hasRequestBody) {
                val buffer = Buffer()
                // Writing the body into a separate Buffer copies it for logging. The charset comes
                // from the content type, falling back to UTF-8.
                requestBody!!.writeTo(buffer)
                var charset = UTF_8
                val contentType = requestBody.contentType()
                if (contentType != null) {
                    charset = contentType.charset(UTF_8)
                }
                sb.append(buffer.readString(charset)).append("\n")
                bodyMsg += " (" + requestBody.contentLength() + "-byte body)"

            }
            sb.append(bodyMsg).append("\n")
        }

        val startNs = System.nanoTime()
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            throw e
        }

        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        val responseBody = response.body()
        val responseMessage = ("响应: " + protocolToString(response.protocol()) + ' '.toString()
                + response.code() + ' '.toString()
                + response.message()
                + " ("
                + tookMs + "ms"
                + (if (logHeaders) ", " + responseBody!!.contentLength() + "-byte body" else "")
                + ')'.toString())

        sb.append(responseMessage).append("\n")

        if (logHeaders) {
            val responseStartMsg = String.format("响应头部开始\n%s响应头部结束\n响应body开始", response.headers())
            sb.append(responseStartMsg).append("\n")
            var bodyEndMsg = "响应body结束"
            if (logBody) {
                val source = responseBody!!.source()
                // Pulls the whole response body into the source's buffer. Logging from a clone
                // leaves that buffer unread, so the caller still receives the full body, and the
                // size printed is the buffered byte count.
                source!!.request(java.lang.Long.MAX_VALUE) // Buffer the entire body.
                val buffer = source.buffer()
                if (responseBody.contentLength() != 0L) {
                    sb.append(buffer.clone().readString(UTF_8)).append("\n")
                }

                bodyEndMsg += " (" + buffer.size() + "-byte body)"
            }
            sb.append(bodyEndMsg).append("\n")
        }
        LogUtil.log(TAG, sb.toString())
        return response

    }


    companion object {

        private val UTF_8 = Charset.forName("UTF-8")

        private fun protocolToString(protocol: Protocol): String {
            // Only HTTP/1.0 is named as such; every other protocol prints as HTTP/1.1.
            return if (protocol == Protocol.HTTP_1_0) "HTTP/1.0" else "HTTP/1.1"
        }
    }

}
