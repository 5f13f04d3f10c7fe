/*
 * Keeps a hot-word list cached in SPHelper and refetches it only when the cache is missing or
 * stale, and sends search requests to the server. refreshHotwords decides from the stored
 * timestamp and cached model whether to call loadHotwords. loadHotwords stores a successful
 * response plus a new timestamp before passing it to the view. browserSearch posts a keyword with
 * its search type and only logs the outcome. Network work runs on io and returns on the main
 * thread, bound to the view's lifecycle.
 */
package com.cylerix.android.browser.ui

import android.content.Context
import com.cylerix.android.browser.net.DataManager
import com.cylerix.android.browser.net.model.BrowserGetHotwordsModel
import com.cylerix.android.browser.net.model.BrowserSearchModel
import com.pelrivik.android.base.BasePresenter
import com.pelrivik.android.base.net.model.ResponseModel
import com.pelrivik.android.base.utils.L
import com.blankj.utilcode.util.ObjectUtils
import com.pelrivik.android.base.utils.SPHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class BrowserTopListPresenter(context: Context?, view: BrowserTopListContract.View?) : BasePresenter<BrowserTopListContract.View>(context, view), BrowserTopListContract.Presenter {
    override fun getCachedHotwords(): BrowserGetHotwordsModel? {
        return SPHelper.getInstance().getObject("browserGetHotwords", BrowserGetHotwordsModel::class.java)
    }

    override fun refreshHotwords(show: Boolean?) {
        // 0L is the default when no timestamp is stored, and the checks below treat it as never
        // fetched.
        val preRequest = SPHelper.getInstance().getLong("to_net_browser_get_Hotwords_last_time", 0L)
        // show == true accepts a cache up to 24 hours old, while false or null accepts only 1
        // hour; with a fetch 2 hours ago and a cache present, true sends null to showHotwords
        // without a request, and false refetches.
        if (show == true) {
            if (0L == preRequest || null == getCachedHotwords() || System.currentTimeMillis() - preRequest > TimeUnit.HOURS.toMillis(24)) {
                loadHotwords()
            } else {
                // Null here means no new data was fetched, not a failure; showFailure is used for
                // failures.
                mView?.get()?.showHotwords(null)
            }
        } else {
            if (0L == preRequest || null == getCachedHotwords() || System.currentTimeMillis() - preRequest > TimeUnit.HOURS.toMillis(1)) {
                loadHotwords()
            } else {
                mView?.get()?.showHotwords(null)
            }
        }
    }

    private fun loadHotwords() {
        DataManager.getService().fetchHotwords()
            .compose(mView?.get()?.bindUntilEvent())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(Consumer {
                // Same acceptance rule as navigations: showFailure(false) for an unusable response
                // and showFailure(true) for an error, and cache and timestamp change only on
                // success.
                if (!ObjectUtils.isEmpty(it) && it.success && !ObjectUtils.isEmpty(it.data)) {
                    SPHelper.getInstance().putObject("browserGetHotwords", it)
                    SPHelper.getInstance().putLongMmkv("to_net_browser_get_Hotwords_last_time", System.currentTimeMillis())

                    mView?.get()?.showHotwords(it)
                } else {
                    mView?.get()?.showFailure(false)
                }
            }, Consumer {
                mView?.get()?.showFailure(true)
                L.log("browserNavigations error: " + it.message)
            })
    }

    /**
     * The response never reaches the view; the handler objects below only log its code or print
     * the stack trace.
     */
    override fun browserSearch(searchType: String?, keyword: String?) {
        val model = BrowserSearchModel()
        model.search_type = searchType
        model.keyword = keyword
        DataManager.getService().search(model)
            .compose(mView?.get()?.bindUntilEvent())
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(BrowserSearchSuccess, BrowserSearchFailure)
    }

    /**
     * A stateless singleton, so one instance serves every search subscription.
     */
    private object BrowserSearchSuccess : Consumer<ResponseModel<Any>> {
        override fun accept(t: ResponseModel<Any>?) {
            L.log("browserSearch" + t?.code)
        }
    }

    private object BrowserSearchFailure : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

}
