package app.browser.util

import java.net.URL

/**
 * Icon address of a page for its bookmark: the site's /favicon.ico, or "" when the address cannot be
 * read.
 */
object FaviconUtils {
    fun getIconUrl(pageUrl: String?): String {
        return try {
            val url = URL(pageUrl)
            "${url.protocol}://${url.host}/favicon.ico"
        } catch (e: Exception) {
            ""
        }
    }
}
