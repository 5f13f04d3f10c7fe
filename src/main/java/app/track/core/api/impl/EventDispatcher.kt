package app.track.core.api.impl

import android.os.Bundle
import app.track.core.api.EventCallback

/** Hands the ad SDK's collected events to the one callback the app sets. */
class EventDispatcher private constructor() {
    private var callback: EventCallback? = null

    fun setCallback(callback: EventCallback?) {
        this.callback = callback
    }

    fun dispatch(eventName: String?, params: Bundle?) {
        callback?.onEvent(eventName, params)
    }

    companion object {
        private val INSTANCE = EventDispatcher()

        @JvmStatic
        fun getInstance(): EventDispatcher = INSTANCE
    }
}
