/*
 * Helpers for the browser: wiping WebView cache, cookies and storage, pinning a home-screen
 * shortcut to the main browser screen, and keeping a list of search keywords in SPHelper under the
 * key "keyword". The keyword list is read, changed in memory and written back whole on each
 * change, and clearing the web cache also empties that list.
 */
package com.cylerix.android.browser.util

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.WebStorage
import android.webkit.WebView

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.cylerix.android.browser.R
import com.cylerix.android.browser.bean.KeywordList
import com.cylerix.android.browser.receiver.ShortcutReceiver
import com.cylerix.android.browser.ui.BrowserMainActivity
import com.pelrivik.android.base.BaseApp
import com.pelrivik.android.base.utils.L
import com.blankj.utilcode.util.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper

fun clearKeywords() {
    // Stores null under "keyword", so later reads in addKeyword and removeKeyword find no list and
    // addKeyword starts a fresh one.
    SPHelper.getInstance().putObject("keyword", null as Any?)
}

fun getCleanCacheTime(): Int {
    // Falls back to 2 when no value has been saved.
    return SPHelper.getInstance().getInt("clean_cache_time", 2)
}


fun clearWebCache(context: Context?) {
    // A null context falls back to the application context; if that is also null, nothing is
    // cleared.
    val ctx = context ?: BaseApp.getInstance().getContext()
    ctx?.let {
        try {
            // A throwaway WebView on the application context exposes the per-instance clear calls
            // and is destroyed right after.
            val webview = WebView(it.applicationContext)
            webview.clearCache(true)
            webview.clearFormData()
            webview.clearHistory()
            webview.clearSslPreferences()
            webview.destroy()
            // From API 22 cookies are removed and flushed through CookieManager; older versions go
            // through CookieSyncManager, whose createInstance must run before getInstance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().flush()
            } else {
                CookieSyncManager.createInstance(it)
                CookieSyncManager.getInstance().startSync()
                CookieManager.getInstance().removeSessionCookie()
                CookieManager.getInstance().removeAllCookie()
                CookieSyncManager.getInstance().sync()
            }
            it.deleteDatabase("webview.db")
            it.deleteDatabase("webviewCache.db")

            clearKeywords()
            WebStorage.getInstance().deleteAllData()
            L.debug("registerClearCache,WebStorage.getInstance().deleteAllData()")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}


fun addShortcut(context: Context?): Boolean {
    val ctx = context ?: BaseApp.getInstance().getContext()
    // Returns false without doing anything when the launcher cannot pin shortcuts; true from
    // requestPinShortcut only means the request was sent.
    if (ShortcutManagerCompat.isRequestPinShortcutSupported(ctx)) {
        val intent = Intent(ctx, BrowserMainActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val pinShortcutInfo = ShortcutInfoCompat.Builder(ctx, "browser_main_id")
            .setIcon(IconCompat.createWithResource(ctx, R.drawable.ic_privatebrowser))
            .setShortLabel(ctx.getString(R.string.PrivateBrowser_Home_Title))
            .setIntent(intent)
            .build()

        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent,
        // which ShortcutReceiver gets once the user pins the shortcut.
        val pinnedShortcutCallbackIntent = Intent(ctx, ShortcutReceiver::class.java)
        val shortcutCallbackIntent = PendingIntent.getBroadcast(ctx, 0,
            pinnedShortcutCallbackIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        return ShortcutManagerCompat.requestPinShortcut(ctx, pinShortcutInfo,
            shortcutCallbackIntent.intentSender)
    }
    return false
}

fun addKeyword(keyword: String?) {
    if (ObjectUtils.isEmpty(keyword)) return
    // The newest keyword goes first; a keyword already saved is inserted again, so the list can
    // hold duplicates.
    val lsh = SPHelper.getInstance().getObject("keyword", KeywordList::class.java)
    var listTemp = lsh?.list
    if (listTemp != null) {
        listTemp.add(0, keyword!!)
        SPHelper.getInstance().putObject("keyword", KeywordList(listTemp))
        return
    }
    listTemp = ArrayList<String>()
    listTemp.add(0, keyword!!)
    SPHelper.getInstance().putObject("keyword", KeywordList(listTemp))
}

fun removeKeyword(keyword: String?) {
    if (ObjectUtils.isEmpty(keyword)) return
    val lsh = SPHelper.getInstance().getObject("keyword", KeywordList::class.java)
    val listTemp = lsh?.list
    if (listTemp != null) {
        // Removes one matching entry; when no list is saved, nothing is written.
        listTemp.remove(keyword)
        SPHelper.getInstance().putObject("keyword", KeywordList(listTemp))
    }
}
