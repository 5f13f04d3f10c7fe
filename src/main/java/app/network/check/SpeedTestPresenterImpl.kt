/*
 * Runs one download on a background thread and turns the bytes it reads into speeds for the view.
 * startTimer stops any earlier run and starts a new thread. Each thread checks that it is still
 * the current one before it reads on or reports, so a run that was stopped or replaced goes quiet.
 * maxSpeed holds the highest sample, and getElapsedTime returns it.
 */
package app.network.check

import android.content.Context
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/**
 * Measures download speed by reading the test file for at most [maxMillis]: a sample every
 * [sampleMillis] goes to onProgressChanged, a new highest to onSpeedChanged, the average at the
 * end to onTimeChanged and onTimerTick (or onDataEmpty when nothing arrived). The file comes from
 * the server named by the keepsecure.server property, else the public test address.
 */
class SpeedTestPresenterImpl(private val context: Context, private val view: SpeedTestView) : SpeedTestPresenter {

    private var maxSpeed = 0L
    @Volatile
    private var stopped = false
    @Volatile
    private var thread: Thread? = null

    override fun startTimer() {
        stop()
        stopped = false
        val t = Thread({ run() }, "speed-test")
        // thread is set before start, so the new thread's first isCurrent check already finds
        // itself.
        thread = t
        t.start()
    }

    override fun getElapsedTime(): Long = maxSpeed

    override fun stop() {
        stopped = true
        thread?.interrupt()
        thread = null
    }

    private fun run() {
        val start = System.currentTimeMillis()
        var total = 0L
        try {
            val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build()
            client.newCall(Request.Builder().url(downloadUrl()).build()).execute().use { response ->
                val body = response.body()
                // A failed response or a missing body leaves total at 0, so the run ends in
                // onDataEmpty.
                if (!response.isSuccessful || body == null) return@use
                val input = body.byteStream()
                val buffer = ByteArray(16 * 1024)
                var lastTime = start
                var lastBytes = 0L
                while (isCurrent()) {
                    val n = input.read(buffer)
                    if (n < 0 || !isCurrent()) break
                    total += n
                    val now = System.currentTimeMillis()
                    if (now - lastTime >= sampleMillis) {
                        // Speed of the last window in bytes per second; for example, 800,000 bytes
                        // in 500 ms gives 800000 * 1000 / 500 = 1,600,000.
                        sample((total - lastBytes) * 1000 / (now - lastTime))
                        lastTime = now
                        lastBytes = total
                    }
                    if (now - start > maxMillis) break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (!isCurrent()) return
        if (total == 0L) {
            view.onDataEmpty()
            return
        }
        // maxOf guards against dividing by zero when the whole transfer fits in the same
        // millisecond. The average also goes through sample, so it can raise maxSpeed.
        val average = total * 1000 / maxOf(1L, System.currentTimeMillis() - start)
        sample(average)
        view.onTimeChanged(average)
        view.onTimerTick(average)
    }

    private fun isCurrent(): Boolean = !stopped && thread === Thread.currentThread()

    private fun sample(speed: Long) {
        view.onProgressChanged(speed)
        if (speed > maxSpeed) {
            maxSpeed = speed
            view.onSpeedChanged(speed)
        }
    }

    companion object {
        const val DEFAULT_URL = "https://downloads.example/common/speedTestDownload.data"
        var sampleMillis = 500L
        var maxMillis = 10_000L

        /**
         * When the keepsecure.server system property is set, it becomes the base address in place
         * of the default.
         */
        fun downloadUrl(): String =
            System.getProperty("keepsecure.server")?.let { "$it/common/speedTestDownload.data" } ?: DEFAULT_URL
    }
}
