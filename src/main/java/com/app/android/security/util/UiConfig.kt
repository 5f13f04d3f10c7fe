package com.app.android.security.util

/** Wording switches of the security screens; the remote UI config may turn them on. */
object UiConfig {
    /** Headed "Virus detected" instead of "Threat files" when on. */
    @JvmStatic
    var virusDetectText = false

    @JvmStatic
    fun useVirusDetectText(): Boolean = virusDetectText
}
