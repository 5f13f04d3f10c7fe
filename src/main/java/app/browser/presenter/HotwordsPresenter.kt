/*
 * Contract for the hotwords presenter: load or reuse hotwords, send a search, and read the cached
 * list.
 */
package app.browser.presenter

import com.cylerix.android.browser.net.model.BrowserGetHotwordsModel

interface HotwordsPresenter {
    fun loadHotwords(tobbs: Boolean?)
    fun search(searchType: String?, query: String?)
    fun getHotwords(): BrowserGetHotwordsModel?
}
