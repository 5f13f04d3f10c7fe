package app.analytics.core

import android.app.Application

/**
 * Event collection of the ad SDK: init keeps the application and the optional configuration;
 * the collected events go out through EventDispatcher.
 */
object AnalyticsSdk {
    class Config

    @JvmStatic
    var application: Application? = null
        private set

    @JvmStatic
    var config: Config? = null
        private set

    @JvmStatic
    fun init(application: Application?, config: Config?) {
        this.application = application
        this.config = config
    }
}
