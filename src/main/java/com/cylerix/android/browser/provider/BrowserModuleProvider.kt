/*
 * Entry points of the browser module: one stores a header interceptor on DataManager and opens
 * BrowserMainActivity, the other only logs and clears the web cache.
 */
package com.cylerix.android.browser.provider

import android.content.Context
import android.content.Intent
import com.android.skyunion.component.service.IBrowserProvider
import com.cylerix.android.browser.net.DataManager
import com.cylerix.android.browser.ui.BrowserMainActivity
import com.cylerix.android.browser.util.clearWebCache
import com.pelrivik.android.base.net.interceptor.HeaderInterceptor
import com.pelrivik.android.base.utils.L

class BrowserModuleProvider : IBrowserProvider {
    /**
     * The interceptor is set on DataManager before the activity starts, and a null context skips
     * the start but leaves the interceptor set.
     */
    override fun openBrowserWithInterceptor(context: Context?, interceptor: HeaderInterceptor) {
        DataManager.setInterceptor(interceptor)

        val intent = Intent(context, BrowserMainActivity::class.java)
        context?.startActivity(intent)
    }

    /**
     * Starts no activity and passes the possibly null context straight to clearWebCache.
     */
    override fun openBrowser(context: Context?) {
        L.log("registerClearCache,cleanCache")
        clearWebCache(context)
    }
}
