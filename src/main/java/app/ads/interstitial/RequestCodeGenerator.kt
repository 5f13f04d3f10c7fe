package app.ads.interstitial

import java.util.concurrent.atomic.AtomicInteger

/** A new request code for each PendingIntent, so that they do not replace each other. */
object RequestCodeGenerator {
    private val next = AtomicInteger(1000)

    @JvmStatic
    fun nextRequestCode(): Int = next.incrementAndGet()
}
