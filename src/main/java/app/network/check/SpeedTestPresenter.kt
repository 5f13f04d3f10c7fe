package app.network.check

interface SpeedTestPresenter {
    /** Starts the download test; measurements go to the view. */
    fun startTimer()

    /** The highest speed measured so far, in bytes per second. */
    fun getElapsedTime(): Long

    fun stop()
}
