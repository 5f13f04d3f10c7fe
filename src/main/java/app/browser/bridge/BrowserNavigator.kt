/*
 * Implements BrowserEntry, the outside entry point to the browser screen. openBrowser first stores
 * the given interceptor in BrowserRepository, where getHeaderInterceptor reads it, then starts
 * BrowserMainActivity; a null context starts nothing. clearCache logs and delegates to
 * BrowserHelper.
 */
package app.browser.bridge

import android.content.Context
import android.content.Intent
import app.browser.net.BrowserRepository
import app.browser.util.BrowserHelper
import com.cylerix.android.browser.ui.BrowserMainActivity
import com.pelrivik.android.base.utils.L
import app.base.net.interceptor.ApiInterceptor
import app.service.BrowserEntry

class BrowserNavigator : BrowserEntry {
    override fun openBrowser(context: Context?, interceptor: ApiInterceptor) {
        BrowserRepository.setInterceptor(interceptor)
        var intent = Intent(context, BrowserMainActivity::class.java)
        context?.startActivity(intent)
    }

    override fun clearCache(context: Context?) {
        L.b("registerClearCache,cleanCache")
        BrowserHelper.clearCache(context)
    }
}
