package app.browser.presenter

import com.cylerix.android.browser.net.model.BrowserGetHotwordsModel
import app.base.MvpView

interface HotwordsView : MvpView<HotwordsPresenter> {
    fun onHotwordsLoaded(model: BrowserGetHotwordsModel?)

    /**
     * True when the request itself failed, false when the server answered with unusable data.
     */
    fun onHotwordsLoadFailed(isNetworkError: Boolean?)
}
