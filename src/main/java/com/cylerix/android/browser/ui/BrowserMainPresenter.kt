/*
 * Fetches the navigation list from DataManager's service on an io thread and delivers it on the
 * main thread. A usable response is stored under "browserNavigations" with a fetch timestamp in
 * SPHelper before it reaches the view. getCachedNavigations reads back that same key, so it
 * returns null until a first successful load. Every view call goes through mView?.get(), so it is
 * skipped when no view is available, and bindUntilEvent ties the request to the view's lifecycle.
 */
package com.cylerix.android.browser.ui

import android.content.Context
import com.cylerix.android.browser.net.DataManager
import com.cylerix.android.browser.net.model.BrowserNavigationsModel
import com.pelrivik.android.base.BasePresenter
import com.pelrivik.android.base.utils.L
import com.blankj.utilcode.util.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class BrowserMainPresenter(context: Context?, view: BrowserMainContract.View?) : BasePresenter<BrowserMainContract.View>(context, view), BrowserMainContract.Presenter {

    override fun loadNavigations() {
        DataManager.getService().fetchNavigations()
                .compose(mView?.get()?.bindUntilEvent())
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(Consumer {
                    // A response counts only if it is non-empty, flagged success and has non-empty
                    // data; otherwise showFailure gets false, while a thrown error below passes
                    // true, so the view can tell the two apart.
                    if (!ObjectUtils.isEmpty(it) && it.success && !ObjectUtils.isEmpty(it.data)) {
                        SPHelper.getInstance().putObject("browserNavigations", it)
                        // The timestamp is written only on success, so failed fetches keep the
                        // last good time.
                        SPHelper.getInstance().putLongMmkv("to_net_browser_navigations_last_time", System.currentTimeMillis())
                        mView?.get()?.showNavigations(it)
                    } else {
                        mView?.get()?.showFailure(false)
                    }
                }, Consumer {
                    mView?.get()?.showFailure(true)
                    L.log("browserNavigations error: " + it.message)
                })
    }

    /**
     * Returns whatever the last successful loadNavigations stored, or null if nothing was stored.
     */
    override fun getCachedNavigations(): BrowserNavigationsModel? {
        return SPHelper.getInstance().getObject("browserNavigations", BrowserNavigationsModel::class.java)
    }
}
