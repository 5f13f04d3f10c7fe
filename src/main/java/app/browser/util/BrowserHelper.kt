/*
 * Keeps a newest-first keyword list under the "keyword" key in KeyValueStore, wipes WebView
 * caches, cookies, web databases and web storage, and asks the launcher to pin a home-screen
 * shortcut to the browser. Each keyword method reads the stored KeywordList, changes its list and
 * writes a new KeywordList back. clearCache calls clearKeywords near its end, so clearing the
 * cache also empties the keyword history. A null Context argument falls back to the app context
 * from AppContextHolder.
 */
package app.browser.util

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
import app.base.AppContextHolder
import app.storage.KeyValueStore
import app.storage.StringUtils
import com.pelrivik.android.base.utils.L

object BrowserHelper {

fun addKeyword(keyword: String?) {
	if (StringUtils.isEmpty(keyword)) return
	val bean = KeyValueStore.getInstance().getObject("keyword", KeywordList::class.java)
	val list = bean?.list
	if (list != null) {
		// Inserting at index 0 keeps the newest keyword first; there is no duplicate check, so
		// adding an existing keyword stores a second copy at the front.
		list.add(0, keyword as String)
		KeyValueStore.getInstance().putObject("keyword", KeywordList(list))
	} else {
		val keywords = ArrayList<String>()
		keywords.add(0, keyword as String)
		KeyValueStore.getInstance().putObject("keyword", KeywordList(keywords))
	}
}

fun getCleanCacheTime(): Int {
	// Falls back to 2 when no value is stored.
	return KeyValueStore.getInstance().getIntWithDefault("clean_cache_time", 2)
}

fun clearCache(context: Context?) {
	// With neither a given context nor an app context there is nothing to clear, so it returns
	// quietly.
	val ctx = context ?: AppContextHolder.getInstance().context ?: return
	try {
		// A throwaway WebView on the application context gives access to the shared cache, form
		// data and SSL preferences.
		WebView(ctx.applicationContext).apply {
			clearCache(true)
			clearFormData()
			clearHistory()
			clearSslPreferences()
		}
		// From LOLLIPOP_MR1 on, cookies are removed and flushed through CookieManager; older
		// releases create and sync CookieSyncManager around the removal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			CookieManager.getInstance().removeAllCookies(null)
			CookieManager.getInstance().flush()
		} else {
			CookieSyncManager.createInstance(ctx)
			CookieSyncManager.getInstance().startSync()
			val cookieManager = CookieManager.getInstance()
			cookieManager.removeSessionCookie()
			cookieManager.removeAllCookie()
			CookieSyncManager.getInstance().sync()
		}
		// deleteDatabase returns false when a file is absent, and that result is ignored.
		ctx.deleteDatabase("webview.db")
		ctx.deleteDatabase("webviewCache.db")
		clearKeywords()
		WebStorage.getInstance().deleteAllData()
		L.b("registerClearCache,WebStorage.getInstance().deleteAllData()")
	} catch (e: Exception) {
		e.printStackTrace()
	}
}

fun clearKeywords() {
	// Writes null rather than an empty KeywordList, so readers must cope with a missing list, as
	// addKeyword and removeKeyword do.
	KeyValueStore.getInstance().putObject("keyword", null)
}

fun removeKeyword(keyword: String?) {
	if (StringUtils.isEmpty(keyword)) return
	val bean = KeyValueStore.getInstance().getObject("keyword", KeywordList::class.java)
	val list = bean?.list
	if (list != null) {
		// remove drops only the first match, so a keyword added twice needs two calls; a keyword
		// not in the list still rewrites the unchanged list.
		list.remove(keyword)
		KeyValueStore.getInstance().putObject("keyword", KeywordList(list))
	}
}

fun createShortcut(context: Context?): Boolean {
	val ctx = context ?: AppContextHolder.getInstance().context
	// Returns false without asking when the launcher cannot pin shortcuts.
	if (ShortcutManagerCompat.isRequestPinShortcutSupported(ctx)) {
		try {
			val intent = Intent(ctx, BrowserMainActivity::class.java)
			intent.action = Intent.ACTION_VIEW
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
			// The fixed id makes every request target the same shortcut.
			val info = ShortcutInfoCompat.Builder(ctx, "browser_main_id")
					.setIcon(IconCompat.createWithResource(ctx, R.drawable.ic_privatebrowser))
					.setShortLabel(ctx.getString(R.string.PrivateBrowser_Home_Title))
					.setIntent(intent)
					.build()
			val shortcutCallbackIntent = Intent(ctx, ShortcutReceiver::class.java)
			// FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE
			val shortcutCallbackFlag: Int = 0x8000000 or 0x4000000
			// The ShortcutReceiver broadcast is the callback the system sends once the pin
			// succeeds.
			val successCallback = PendingIntent.getBroadcast(ctx, 0, shortcutCallbackIntent, shortcutCallbackFlag).intentSender
			// true means the request was sent, not that the user accepted it.
			return ShortcutManagerCompat.requestPinShortcut(ctx, info, successCallback)
		} catch (th: Throwable) {
			th.printStackTrace()
		}
		// Any error while building or requesting the shortcut yields false.
		return false
	}
	return false
}
}
