package app.browser.presenter

import com.cylerix.android.browser.net.model.BrowserNavigationsModel
import app.base.MvpView

interface NavigationsView : MvpView<NavigationsPresenter> {

    fun onNavigationsLoaded(model: BrowserNavigationsModel?)

    /**
     * True when the request itself failed, false when the server answered with unusable data.
     */
    fun onNavigationsLoadFailed(isNetworkError: Boolean?)
}
