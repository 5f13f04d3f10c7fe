package app.ads.interstitial

import android.content.Context
import com.cylerix.android.keepsafe.data.DataManager
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import java.util.Timer
import java.util.TimerTask

/**
 * Measures the network delay once a second: the time to open a connection to the app's server
 * (DataManager.baseUrl). Results arrive on the timer thread; a failed connection reports onError.
 */
class PingHelper(private val context: Context, private val listener: PingListener) {

    private var timer: Timer? = null

    fun start() {
        stop()
        timer = Timer("ping", true).apply {
            schedule(object : TimerTask() {
                override fun run() = ping()
            }, 0, 1000)
        }
    }

    fun stop() {
        timer?.cancel()
        timer = null
    }

    private fun ping() {
        try {
            val uri = URI(DataManager.baseUrl)
            val port = if (uri.port > 0) uri.port else if (uri.scheme == "https") 443 else 80
            val begin = System.currentTimeMillis()
            Socket().use { it.connect(InetSocketAddress(uri.host, port), 3000) }
            listener.onPing(System.currentTimeMillis() - begin)
        } catch (e: Exception) {
            listener.onError()
        }
    }

    interface PingListener {
        fun onPing(time: Long)
        fun onError()
    }
}
