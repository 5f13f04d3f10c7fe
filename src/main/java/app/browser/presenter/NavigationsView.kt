/*
 * Receives navigation results; the failure flag is true for request errors, false for unusable
 * responses.
 */
package app.browser.presenter

import com.cylerix.android.browser.net.model.BrowserNavigationsModel
import com.pelrivik.android.base.IBaseView

interface NavigationsView : IBaseView<NavigationsPresenter> {

    fun onNavigationsLoaded(model: BrowserNavigationsModel?)

    fun onNavigationsLoadFailed(isNetworkError: Boolean?)
}
