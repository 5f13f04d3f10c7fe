package app.browser.util

import java.net.URL

/**
 * Names a bookmark after its site when the page has no title.
 */
object UrlUtils {
    /** Host of the address, or "" when it cannot be read. */
    fun getHost(pageUrl: String?): String {
        return try {
            URL(pageUrl).host ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    /** "www.example.com" gives "example"; a host without dots is returned as it is. */
    fun getSiteName(host: String?): String {
        val parts = (host ?: "").removePrefix("www.").split('.')
        return if (parts.size > 1) parts[parts.size - 2] else parts[0]
    }
}
