/*
 * Loads the browser navigation list for a NavigationsView and saves each usable response under
 * browserNavigations, so getCachedNavigations can return it later. Unlike the hotwords presenter
 * it has no freshness check: every loadNavigations call makes a request, which runs on the IO
 * scheduler and delivers its result on the main thread.
 */
package app.browser.presenter

import android.content.Context
import app.browser.net.BrowserRepository
import app.storage.KeyValueStore
import app.storage.StringUtils
import com.cylerix.android.browser.net.model.BrowserNavigationsModel
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.BasePresenter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class NavigationsPresenterImpl(context: Context?, view: NavigationsView?): BasePresenter<NavigationsView>(context, view), NavigationsPresenter {


    override fun loadNavigations() {
        BrowserRepository
            .getInstance()
            .fetchNavigations()
            .compose(mView?.get()?.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onNavigationsLoaded(it)
            }, {
                onNavigationsError(it)
            })
    }

    override fun getCachedNavigations(): BrowserNavigationsModel? {
        return KeyValueStore.getInstance().getObject("browserNavigations",
            BrowserNavigationsModel::class.java)
    }

    private fun onNavigationsLoaded(model: BrowserNavigationsModel?) {
        // Only a non-empty, successful model with data replaces the stored copy and timestamp.
        // Anything else reports a failure with false and leaves the earlier copy available.
        if (!StringUtils.isEmpty(model) && model!!.success && !StringUtils.isEmpty(model.data)) {
            KeyValueStore.getInstance().putObject("browserNavigations", model)
            KeyValueStore.getInstance().putLong("to_net_browser_navigations_last_time", System.currentTimeMillis())
            mView?.get()?.onNavigationsLoaded(model)
        } else {
            mView?.get()?.onNavigationsLoadFailed(false)
        }
    }

    private fun onNavigationsError(e: Throwable)  {
        // true tells the view the request itself failed, as opposed to an unusable response.
        mView?.get()?.onNavigationsLoadFailed(true)
        L.b("browserNavigations error: " +  e.message)
    }




}
