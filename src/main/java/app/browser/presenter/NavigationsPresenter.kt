/*
 * Contract for loading browser navigations and reading the last saved copy.
 */
package app.browser.presenter

import com.cylerix.android.browser.net.model.BrowserNavigationsModel

interface NavigationsPresenter {

    fun loadNavigations()

    fun getCachedNavigations(): BrowserNavigationsModel?
}
