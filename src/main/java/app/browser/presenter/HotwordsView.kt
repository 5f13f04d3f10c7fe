/*
 * Receives hotword load results; a null model means the cache is still fresh, and the failure flag
 * is true for request errors.
 */
package app.browser.presenter

import com.cylerix.android.browser.net.model.BrowserGetHotwordsModel
import com.pelrivik.android.base.IBaseView

interface HotwordsView : IBaseView<HotwordsPresenter> {
    fun onHotwordsLoaded(model: BrowserGetHotwordsModel?)

    fun onHotwordsLoadFailed(isNetworkError: Boolean?)
}
