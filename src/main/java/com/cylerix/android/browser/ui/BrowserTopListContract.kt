/*
 * Contract for the hot-words screen: the presenter serves cached or refreshed hot words and sends
 * searches, and the view shows hot words or a failure flag.
 */
package com.cylerix.android.browser.ui

import com.cylerix.android.browser.net.model.BrowserGetHotwordsModel
import com.pelrivik.android.base.IBaseView

interface BrowserTopListContract {

    interface Presenter {
        fun getCachedHotwords(): BrowserGetHotwordsModel?
        fun refreshHotwords(show: Boolean?)
        fun browserSearch(searchType: String?, keyword: String?)
    }

    interface View : IBaseView<Presenter> {
        fun showHotwords(model: BrowserGetHotwordsModel?)
        fun showFailure(show: Boolean?)
    }

}
