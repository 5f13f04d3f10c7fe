package app.track.core.api

import android.os.Bundle

/** Receives each event that the ad SDK's event collection dispatches. */
interface EventCallback {
    fun onEvent(eventName: String?, params: Bundle?)
}
