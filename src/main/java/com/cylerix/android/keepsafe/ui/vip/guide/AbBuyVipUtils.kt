/*
 * Runs a subscription purchase. startBuy picks a product id, either from the cache or from the
 * server's subscription list using a remotely configured period. It then gets an order id from the
 * server, or reuses a cached one, and asks GooglePayUtil to buy that product. When billing returns
 * a purchase token, the token is sent to the server with the product and order ids for
 * verification, and a success command is posted on RxBus. startBuy must run first, because it sets
 * the activity and billing helper that every later step reads.
 */
package com.cylerix.android.keepsafe.ui.vip.guide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.android.billingclient.api.Purchase
import com.cylerix.android.keepsafe.command.BuyVipCommand
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ACache
import com.cylerix.android.keepsafe.util.GooglePayUtil
import com.cylerix.android.keepsafe.util.RemoteConfigUtils
import com.cylerix.android.keepsafe.util.RxUtils
import com.cylerix.android.keepsafe.util.ToastUtils
import com.cylerix.android.keepsafe.util.checkLogin
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.L
import com.blankj.utilcode.util.ObjectUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

class AbBuyVipUtils : GooglePayUtil.PurchaseCallback {

    /**
     * Cache key for the chosen product id, read by startBuy and verifyReceipt and exposed through
     * getItemIdKey.
     */
    private val itemIdKey = "ItemId_ab_func_20201207"
    /**
     * Prefix for per-product cache keys that hold a server order id; the entry lets a purchase
     * reuse an order until verification succeeds and removes it.
     */
    private val oldItemKey = "oldItem"

    /**
     * Set only when createOrder asks the server for a new order. When a cached order is reused it
     * stays empty, so verifyReceipt reads the cached product id instead.
     */
    private var itemId: String = ""
    private var orderId: Long = 0L

    private var activity: BaseActivity? = null
    private var googlePayUtil: GooglePayUtil? = null

    private fun getCachedItemId() : String? {
        return ACache.get(activity).getAsString(itemIdKey)
    }

    fun startBuy(activity: BaseActivity) {
        this.activity = activity
        googlePayUtil = GooglePayUtil(activity)
        // This instance is passed as the purchase callback, so billing results come back through
        // the overrides below.
        googlePayUtil?.launchSubscription(null, this)

        // A cached product id skips the subscription list request.
        if (getCachedItemId().isNullOrEmpty()) {
            fetchItemId(activity)
        } else {
            createOrder(getCachedItemId()!!, activity)
        }
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Play Billing answers through its own listener; there is no activity result to forward.
    }

    /**
     * 根据远程配置的等级返回订阅的周期
     */
    private fun getSubscriptionPeriod(): Int {
        // Maps the configured grade to the period matched in fetchItemId. For example, grade 2
        // selects items with period 6, and any grade other than 1 or 2 selects period 3.
        return when (RemoteConfigUtils.directPurchaseGrade) {
            1 -> 4
            2 -> 6
            else -> 3
        }
    }

    fun getItemIdKey(): String = itemIdKey

    private fun fetchItemId(context: Activity) {
        activity?.showLoadingDialog()
        DataManager.getInstance().subscriptionItems
                .compose(activity?.bindToLifecycle())
                .map { subscriptionListModel ->
                    if (subscriptionListModel != null && subscriptionListModel.data.size >= 0) {
                        subscriptionListModel.data
                    } else null
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ data ->
                    var targetModel = ""
                    val period = getSubscriptionPeriod()
                    if (data != null) {
                        // Each match overwrites targetModel, so the last item with the wanted
                        // period wins. If no item matches, the last item in the list is used.
                        for (d in data) {
                            if (d.period == period) targetModel = d.item_id
                        }
                    }

                    if (TextUtils.isEmpty(targetModel)) {
                        targetModel = data!!.last().item_id
                    }

                    // The chosen id is cached so a later startBuy can go straight to createOrder.
                    ACache.get(activity)
                            .put(itemIdKey, targetModel, 600)

                    createOrder(targetModel, context)
                }, { throwable ->
                    activity?.dismissLoadingDialog()
                    L.e("subscriptionGetItems error: " + throwable.message)
                })
    }

    private fun createOrder(itemIdValue: String, context: Context) {

        val cacheOldOrder = ACache.get(context).getAsString(oldItemKey + itemIdValue)
        // A cached order id for this product is reused without a server call. If it cannot be
        // parsed as a number, orderId keeps its previous value and the purchase still starts.
        if (ObjectUtils.isNotEmpty(cacheOldOrder)) {
            try {
                orderId = cacheOldOrder.toLong()
            } catch (e: Exception) {
            }
            googlePayUtil?.purchase(itemIdValue)
            return
        }

        activity?.showLoadingDialog()
        val map = HashMap<String, Any>()

        map.put("package_name", context.packageName)
        map.put("item_id", itemIdValue)
        itemId = itemIdValue
        DataManager.getInstance().createOrder(map)
                .compose(activity?.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { createOrderModel ->
                    activity?.dismissLoadingDialog()
                    orderId = createOrderModel!!.data.order_id
                    // The new order id is cached for this product, so a retried purchase reuses
                    // this order until verification clears it.
                    ACache.get(context)
                            .put(oldItemKey + itemIdValue, createOrderModel.data.order_id.toString(), 600)
                    googlePayUtil?.purchase(itemIdValue)
                }, { throwable ->
                    activity?.dismissLoadingDialog()
                    L.e("checkLogin error: " + throwable.message)
                })
    }

    private fun verifyReceipt(s: String) {
        val map = HashMap<String, Any>()
        // Throws if startBuy never set an activity, or if no product id is found in memory or in
        // the cache.
        map.put("package_name", activity?.packageName ?: throw NullPointerException())
        if (itemId.isNullOrEmpty()) {
            itemId = getCachedItemId() ?: throw NullPointerException()
        }
        map.put("item_id", itemId)
        map.put("order_id", orderId)
        map.put("receipt_data", s)
        DataManager.getInstance().verifyOrder(map)
                .compose(RxUtils.observableTransformer())
                .subscribe({
                    // Once the server accepts the receipt, login state is refreshed and this
                    // product's cached order is dropped, so the next purchase creates a new order.
                    checkLogin()
                    ACache.get(activity).remove(oldItemKey + itemId)
                }, { throwable ->
                    L.e("googlePayVerifyReceipt error: " + throwable.message)
                })
    }

    override fun onPurchaseSuccess(purchase: Purchase) {
    }

    override fun onReplaceSuccess() {
    }

    override fun onUserCancelled() {
    }

    override fun onPurchaseFailed(s: String?) {
        ToastUtils.showShortToast(s)
    }

    override fun onPurchaseToken(mToken: String) {
        verifyReceipt(mToken)
        // Verification runs asynchronously, so this success command is posted right away, before
        // the server has answered.
        RxBus.getDefault().post(BuyVipCommand("success"))
    }
}
