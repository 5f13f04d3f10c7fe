/*
 * Fetches the hotword list for a HotwordsView and records searches. loadHotwords uses a stored
 * timestamp and the stored model to decide whether to hit the network. A successful response is
 * saved under browserGetHotwords with a fresh timestamp, and getHotwords reads that same entry
 * back. Network work runs on the IO scheduler, and results reach the view, held by mView, on the
 * main thread.
 */
package app.browser.presenter

import android.content.Context
import app.browser.net.BrowserRepository
import app.storage.KeyValueStore
import app.storage.StringUtils
import com.cylerix.android.browser.net.model.BrowserGetHotwordsModel
import com.cylerix.android.browser.net.model.BrowserSearchModel
import com.pelrivik.android.base.net.model.ResponseModel
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.BasePresenter
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class HotwordsPresenterImpl(context: Context?, view: HotwordsView?): BasePresenter<HotwordsView>(context, view),
    HotwordsPresenter {

    // Cached hotwords are reused for 24 hours when the flag is set, otherwise for 1 hour
    override fun loadHotwords(tobbs: Boolean?) {
        // A missing timestamp reads as 0, meaning no fetch has ever succeeded, and that forces a
        // request.
        val lastTime = KeyValueStore.getInstance().getLong("to_net_browser_get_Hotwords_last_time", 0L)
        // Only an explicit true picks the long window; null counts as false.
        if (tobbs == true) {
            if (lastTime == 0L || getHotwords() == null || System.currentTimeMillis() - lastTime > TimeUnit.HOURS.toMillis(24)) {
                requestHotwords()
            } else {
                // Inside the window the view gets null, not the cached model. For example, with
                // the flag false, a fetch 40 minutes ago and a stored model, no request is made
                // and the caller must read getHotwords itself.
                mView?.get()?.onHotwordsLoaded(null)
            }
        } else {
            if (lastTime == 0L || getHotwords() == null || System.currentTimeMillis() - lastTime > TimeUnit.HOURS.toMillis(1)) {
                requestHotwords()
            } else {
                mView?.get()?.onHotwordsLoaded(null)
            }
        }
    }

    /**
     * Always goes to the network and ignores the cache window; the subscription is tied to the
     * view's lifecycle through bindToLifecycle.
     */
    fun requestHotwords() {
        BrowserRepository
            .getInstance()
            .fetchHotwords()
            .compose(mView?.get()?.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onHotwordsResponse(it)
            }, {
                onHotwordsFailure(it)
            })
    }

    override fun getHotwords(): BrowserGetHotwordsModel? {
        return KeyValueStore.getInstance().getObject("browserGetHotwords",
            BrowserGetHotwordsModel::class.java)
    }

    private fun onHotwordsResponse(model: BrowserGetHotwordsModel?) {
        // The cache and timestamp are written only for a non-empty, successful model with data, so
        // a rejected response leaves the previous cache and its age untouched.
        if (!StringUtils.isEmpty(model) && model!!.success && !StringUtils.isEmpty(model.data)) {
            KeyValueStore.getInstance().putObject("browserGetHotwords", model)
            KeyValueStore.getInstance().putLong("to_net_browser_get_Hotwords_last_time", System.currentTimeMillis())
            mView?.get()?.onHotwordsLoaded(model)
        } else {
            // false marks a response that arrived but was unusable, as opposed to the true sent
            // when the request itself failed.
            mView?.get()?.onHotwordsLoadFailed(false)
        }
    }

    private fun onHotwordsFailure(e: Throwable)  {
        mView?.get()?.onHotwordsLoadFailed(true)
        L.b("browserNavigations error: " +  e.message)
    }

    /**
     * The outcome is only logged; the view is never told of a search result or error.
     */
    override fun search(searchType: String?, query: String?) {
        val model = BrowserSearchModel()
        model.search_type = searchType
        model.keyword = query
        BrowserRepository.getInstance()
            .search(model)
            .compose(mView?.get()?.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                logSearchResult(it)
            }, {
                onSearchError(it)
            })
    }


    private fun logSearchResult(model: ResponseModel<*>?) {
        L.b("browserSearch" + model?.code)
    }

    private fun onSearchError(e: Throwable) {
        e.printStackTrace()
    }

}
