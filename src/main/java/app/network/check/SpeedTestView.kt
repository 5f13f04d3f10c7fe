package app.network.check

/** Receives a speed test's measurements, all in bytes per second. */
interface SpeedTestView {
    /** The speed of the last sample. */
    fun onProgressChanged(progress: Long)

    /** The average speed once the test ends. */
    fun onTimeChanged(time: Long)

    /** A new highest speed. */
    fun onSpeedChanged(speed: Long)

    /** The result to store once the test ends (the average speed). */
    fun onTimerTick(time: Long)

    /** The test ended without any data (pages that show no empty state keep this default). */
    fun onDataEmpty() {}
}
