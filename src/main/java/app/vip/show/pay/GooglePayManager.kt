/*
 * Drives a Google Play subscription purchase from an activity. start stores the activity, creates
 * GooglePayUtil, registers this object as its callback, and then picks an item id. It buys the
 * cached id if there is one. Otherwise it fetches the server's subscription list, chooses the item
 * whose period fits the A/B pay group, caches it and buys it. On purchase success, the token and
 * first SKU go to verifyOrder, which then refreshes the user level. A PurchaseEvent("success") is
 * posted without waiting for that verification.
 */
package app.vip.show.pay

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import app.ads.interstitial.AbTestManager
import com.cylerix.android.keepsafe.util.ACache
import app.ads.interstitial.SchedulerProvider
import com.cylerix.android.keepsafe.util.ToastUtils
import app.ads.interstitial.UserLevelManager
import com.cylerix.android.keepsafe.data.DataManager
import app.event.PurchaseEvent
import com.pelrivik.android.base.EventBus
import com.android.billingclient.api.Purchase
import com.cylerix.android.keepsafe.data.net.model.CreateOrderModel
import com.cylerix.android.keepsafe.data.net.model.SubscriptionListModel
import com.cylerix.android.keepsafe.data.net.model.SubscriptionModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.GooglePayUtil
import com.pelrivik.android.base.utils.L
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

class GooglePayManager : GooglePayUtil.PurchaseCallback {

    /**
     * Set only by start. readCachedItemId, the loading dialog calls in fetchSubscriptions and
     * verifyReceipt's package name all read it, the last with !!.
     */
    private var activity: BaseActivity? = null
    private var payUtil: GooglePayUtil? = null
    /**
     * Guards querySubscriptionsOnce only. start calls launchSubscription directly without setting
     * it, so the first successful fetch after start calls launchSubscription a second time.
     */
    private var subscribeRequested = false

    /**
     * ACache key for the chosen subscription item id. Only fetchSubscriptions writes it.
     */
    val itemIdKey = "ItemId_ab_func_20201207"

    fun start(activity: BaseActivity) {
        this.activity = activity

        payUtil = GooglePayUtil(activity)
        payUtil?.launchSubscription(null, this)

        val itemId = readCachedItemId()
        if (itemId.isNullOrEmpty()) {
            fetchSubscriptions(activity)
        } else {

            launchBilling(readCachedItemId(), activity)
        }
    }

    // Subscription period to buy for the current A/B group
    fun getBillingPeriod(): Int {
        // For example, pay group 1 gives period 4 and group 2 gives 6. Any other group, 0
        // included, gives 3.
        return when (AbTestManager.PlacementFlags.getPayGroup()) {
            1 -> 4
            2 -> 6
            else -> 3
        }
    }

    /**
     * Returns null or empty when nothing is stored under itemIdKey, which sends start down the
     * fetch path.
     */
    fun readCachedItemId(): String? {
        return ACache.get(activity).getAsString(itemIdKey)
    }

    fun querySubscriptionsOnce() {
        if (!subscribeRequested) {
            payUtil?.launchSubscription(null, this)
            subscribeRequested = true
        }
    }

    fun fetchSubscriptions(activity: Activity) {
        // Shown here and dismissed in both the success and error callbacks.
        this@GooglePayManager.activity?.showLoadingDialog()
        try {
            DataManager.getInstance().getSubscriptionItems()
                    .compose(this@GooglePayManager.activity?.bindToLifecycle())
                    .map(Function<SubscriptionListModel, List<SubscriptionModel>?> {
                        return@Function extractSubscriptions(it)
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<List<SubscriptionModel>?> {
                        this@GooglePayManager.activity?.dismissLoadingDialog()
                        querySubscriptionsOnce()

                        // The loop keeps the last match. With item periods [3, 6, 6] and a wanted
                        // period of 6, the third item's id is chosen.
                        var findId = ""
                        val shouldUsePeriod = getBillingPeriod()

                        it?.forEach { item ->
                            if (item.period == shouldUsePeriod) {
                                findId = item.item_id
                            }
                        }

                        // With no match, the list's last item is used. This fallback needs a
                        // non-null, non-empty list.
                        if (TextUtils.isEmpty(findId)) {
                            findId = it!!.last().item_id
                        }

                        val cache = ACache.get(this@GooglePayManager.activity)
                        // Stored with a save time of 600, so a start call within that window skips
                        // the fetch and buys the cached id.
                        cache.put(itemIdKey, findId, 600)
                        // The method's activity parameter is passed on, but launchBilling ignores
                        // its context argument.
                        launchBilling(findId, activity)
                    }, Consumer<Throwable?> {
                        this@GooglePayManager.activity?.dismissLoadingDialog()
                        L.b("subscriptionGetItems error: ${it.message}")
                    })

        } catch (e: Throwable) {
        }
    }

    private fun extractSubscriptions(it: SubscriptionListModel?): List<SubscriptionModel>? {
        // A null model yields null; otherwise the model's data list is returned as is.
        return if (it == null || it.data.size < 0) {
            null
        } else {
            it.data
        }
    }

    fun launchBilling(itemId: String?, context: Context) {
        // Does nothing if start has not created payUtil.
        payUtil?.purchase(itemId)
    }

    /**
     * The orderId parameter is sent as item_id. onPurchaseSuccess fills it with the purchase's
     * first SKU.
     */
    fun verifyReceipt(receipt: String, orderId: String) {
        val data = hashMapOf<String, String>()


        // The !! throws if start has not stored an activity.
        data["package_name"] = activity?.packageName!!
        data["item_id"] = orderId
        data["receipt_data"] = receipt

        try {
            DataManager.getInstance().verifyOrder(data)
                    .compose(SchedulerProvider.applySchedulers()).subscribe(Consumer {
                        onReceiptVerified(it)
                    }, Consumer {
                        onReceiptVerifyError(it)
                    })
        } catch (e: Throwable) {

        }
    }

    private fun onReceiptVerified(it: CreateOrderModel?) {

        // The response is not inspected, so the user level is refreshed whatever code the server
        // returns.
        UserLevelManager.refreshUserLevel()
    }

    private fun onReceiptVerifyError(it: Throwable) {
        L.b("googlePayVerifyReceipt error: ${it.message}")
    }

    /**
     * Replace success, user cancel and purchase token callbacks are left empty.
     */
    override fun onReplaceSuccess() {
    }

    override fun onPurchaseSuccess(purchase: Purchase) {
        val receipt = purchase.purchaseToken
        // Takes the first SKU, or an empty string when the purchase has none.
        val orderId =
                if (purchase.skus.isNullOrEmpty()) "" else purchase.skus[0]
        verifyReceipt(receipt, orderId)

        // Posted right after the verification request starts, before its result arrives.
        EventBus.getInstance().post(PurchaseEvent("success"))
    }

    override fun onUserCancelled() {
    }

    override fun onPurchaseToken(mToken: String) {
    }

    override fun onPurchaseFailed(errorMsg: String?) {
        // The failure message is shown to the user as a toast.
        ToastUtils.show(errorMsg)
    }
}
