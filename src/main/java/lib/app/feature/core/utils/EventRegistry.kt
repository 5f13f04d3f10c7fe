package lib.app.feature.core.utils

import org.greenrobot.eventbus.EventBus

/**
 * Registers screens with the app-wide greenrobot EventBus, at most once each.
 */
object EventRegistry {
    @JvmStatic
    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    @JvmStatic
    fun unregister(subscriber: Any) {
        if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber)
    }
}
