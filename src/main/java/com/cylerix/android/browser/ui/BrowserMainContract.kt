/*
 * Contract pairing a presenter that fetches or reads cached navigations with a view that shows
 * them, or shows a failure flag.
 */
package com.cylerix.android.browser.ui

import com.cylerix.android.browser.net.model.BrowserNavigationsModel
import com.pelrivik.android.base.IBaseView

interface BrowserMainContract {

    interface Presenter {
        fun loadNavigations()
        fun getCachedNavigations(): BrowserNavigationsModel?
    }

    interface View : IBaseView<Presenter> {
        fun showNavigations(model: BrowserNavigationsModel?)
        fun showFailure(show: Boolean?)
    }

}
