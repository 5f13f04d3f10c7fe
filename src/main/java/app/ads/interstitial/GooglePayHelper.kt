/*
 * Runs a subscription purchase through Google Play Billing. startPurchase saves the activity and
 * creates a GooglePayUtil, then buys the item id cached under "ItemId"; if there is none, it first
 * loads the subscription list from DataManager and caches the last item's id. As the
 * PurchaseCallback, the object sends each successful purchase's token and first SKU to createOrder
 * and posts a PurchaseEvent, and a created order refreshes the user level. Every later step reads
 * currentActivity and googlePayUtil from this singleton, so startPurchase has to run first.
 */
package app.ads.interstitial

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.Purchase
import com.cylerix.android.keepsafe.data.net.model.CreateOrderModel
import com.cylerix.android.keepsafe.data.net.model.SubscriptionListModel
import com.cylerix.android.keepsafe.data.net.model.SubscriptionModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.GooglePayUtil
import com.cylerix.android.keepsafe.util.ACache
import com.cylerix.android.keepsafe.util.ToastUtils
import com.pelrivik.android.base.utils.L
import com.pelrivik.android.base.EventBus
import app.event.PurchaseEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.cylerix.android.keepsafe.data.DataManager

object GooglePayHelper : GooglePayUtil.PurchaseCallback {

    /**
     * Set only by startPurchase. Cache lookups, the loading dialog and lifecycle binding all use
     * it, so it stays null until a purchase starts.
     */
    var currentActivity: BaseActivity? = null
    private var googlePayUtil: GooglePayUtil? = null
    /**
     * Nothing in this object assigns it. onOrderCreated removes the cache entry named "oldItem"
     * followed by this value.
     */
    var oldItemId: String = ""
    fun startPurchase(activity: BaseActivity) {
        currentActivity = activity
        // Each call replaces the previous GooglePayUtil, so billing callbacks come from the latest
        // instance.
        googlePayUtil = GooglePayUtil(activity)
        // A cached id skips the network list request and goes straight to billing.
        if (getStoredItemId().isNullOrEmpty()) {
            queryItems(activity)
        } else {
            launchBilling(getStoredItemId()!!, activity)
        }
    }

    /**
     * Uses currentActivity as the cache context, so it depends on startPurchase having set it.
     */
    fun getStoredItemId() = ACache.get(currentActivity).getAsString("ItemId")


    private fun onVerifyError(error: Throwable) {
        L.b("googlePayVerifyReceipt error: ${error.message}")
    }

    override fun onPurchaseToken(token: String) {
    }

    override fun onReplaceSuccess() {
    }

    override fun onUserCancelled() {
    }

    override fun onPurchaseFailed(error: String?) {
        ToastUtils.show(error)
    }

    private fun queryItems(activity: Activity) {
        currentActivity?.showLoadingDialog()
        try {
            // The list is fetched on an io thread, unwrapped to its data list and delivered on the
            // main thread. bindToLifecycle ties the subscription to the current activity.
            DataManager.getInstance().getSubscriptionItems()
                .compose(currentActivity?.bindToLifecycle())
                .map { models: SubscriptionListModel? ->
                    extractItems(
                        models
                    )
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { models: List<SubscriptionModel>? ->
                        onItemsLoaded(
                            activity,
                            models!!
                        )
                    },
                    Consumer { onItemsError(it) })
        } catch (e: Throwable) {
        }
    }

    private fun extractItems(models: SubscriptionListModel?): List<SubscriptionModel>? {
        // Returns the data list, or null when the response model is null.
        return models?.takeIf { it.data.size >= 0 }?.data
    }

    private fun onItemsLoaded(activity: Activity, models: List<SubscriptionModel>) {
        val cStore = ACache.get(currentActivity)
        // Stores the last item's id with a save time of 600, so later startPurchase calls within
        // that period reuse it. This expects a non-empty list, because last() throws on an empty
        // one.
        cStore.put("ItemId", models.last().item_id, 600)

        val itemId = models.last().item_id
        launchBilling(itemId, activity)
    }

    private fun onItemsError(error: Throwable) {
        currentActivity?.dismissLoadingDialog()
        L.b("subscriptionGetItems error: ${error.message}")
    }

    private fun launchBilling(itemId: String, context: Context) {
        // Registers this object as the purchase callback before the purchase starts, so the result
        // reaches onPurchaseSuccess or onPurchaseFailed.
        googlePayUtil?.launchSubscription(null, this)
        googlePayUtil?.purchase(itemId)
    }

    private fun verifyReceipt(receipt: String, itemId: String) {
        val map = HashMap<String, Any?>()
        // The request body carries the app package, the purchased item id and the purchase token
        // as receipt_data.
        map["package_name"] = currentActivity?.packageName!!
        map["item_id"] = itemId
        map["receipt_data"] = receipt
        try {
            DataManager.getInstance().createOrder(map)
                .compose(SchedulerProvider.applySchedulers())
                .subscribe(Consumer { this.onOrderCreated(it) }, Consumer { onVerifyError(it) })
        } catch (e: Throwable) {
        }
    }

    /**
     * Runs after the server accepts the receipt. It refreshes the user level with false and
     * removes the cached "oldItem" entry.
     */
    private fun onOrderCreated(model: CreateOrderModel?) {
        UserLevelManager.refreshUserLevel(false)
        ACache.get(currentActivity).remove("oldItem$oldItemId")
    }

    override fun onPurchaseSuccess(purchase: Purchase) {
        val receipt = purchase.purchaseToken
        // The first SKU of the purchase is used. A purchase without SKUs is sent with an empty
        // item id.
        val itemId = if (purchase.skus.isNullOrEmpty()) "" else purchase.skus[0]
        verifyReceipt(receipt, itemId)
        // The event is posted right away and does not wait for createOrder to finish.
        EventBus.getDefault().post(PurchaseEvent("success"))
    }
}
