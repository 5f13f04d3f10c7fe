/*
 * A singleton that drives a subscription purchase and keeps the activity, billing helper, order id
 * and item id between calls. startPurchase must run first: it stores the activity and registers
 * this object as the billing callback. It then gets an item id, from the cache or the server, for
 * createOrder. createOrder reuses a cached order id or asks the server for a new one, then starts
 * the purchase. A billing token leads to verifyOrder.
 */
package com.cylerix.android.keepsafe.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.android.billingclient.api.Purchase
import com.cylerix.android.keepsafe.command.BuyVipCommand
import com.cylerix.android.keepsafe.data.DataManager
import com.cylerix.android.keepsafe.data.net.model.SubscriptionModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.pelrivik.android.base.RxBus
import com.pelrivik.android.base.utils.L
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap

object BuyVipUtils: GooglePayUtil.PurchaseCallback{

    private var activity: BaseActivity? = null

    private var payUtil: GooglePayUtil? = null

    private var orderId:Long = 0

    private var itemId = ""

    private fun getSavedItemId(): String? {
        val mACache = ACache.get(activity)
        return mACache.getAsString("ItemId")
    }

    /**
     * Buys the last item in the returned list and caches its id under "ItemId" with a lifetime
     * argument of 600. Here the loading dialog is dismissed only on error.
     */
    private fun fetchItemIdFromNet(activity: Activity) {
        this.activity?.showLoadingDialog()

        DataManager.getInstance().subscriptionItems

                .compose(this.activity?.bindToLifecycle())
                .map<List<SubscriptionModel>> { dataModel ->
                    if (dataModel != null && dataModel.data.size >= 0) {
                        dataModel.data
                    } else null
                }
                .subscribeOn( Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ list ->
                    ACache.get(this.activity).put("ItemId", list.last().item_id, 600)
                    createOrder(list.last().item_id,activity)

                }) { throwable -> this.activity?.dismissLoadingDialog()
                    L.e( "subscriptionGetItems error: " + throwable.message)
                }
    }


    /**
     * A cached "oldItem" + item_id entry skips the server and reuses that order id. itemId is set
     * only on the new-order path; otherwise verifyOrder uses its earlier value or the cached
     * ItemId.
     */
    private fun createOrder(item_id: String,context: Context) {

        val strOldOrderId = ACache.get(context).getAsString("oldItem" + item_id)
        if (strOldOrderId.isNullOrEmpty()) {
            activity?.showLoadingDialog()
            val parms = HashMap<String, Any>()
            parms["package_name"] = context.packageName
            parms["item_id"] = item_id
            itemId = item_id

            DataManager.getInstance().createOrder(parms)
                    .compose(this.activity?.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ orderDataCreateOrderModel ->
                        activity?.dismissLoadingDialog()
                        val orderData = orderDataCreateOrderModel.data
                        orderId = orderData.order_id
                        ACache.get(context).put("oldItem" + item_id, orderData.order_id.toString(), 600)
                        payUtil?.purchase(item_id)
                    }) { throwable ->
                        activity?.dismissLoadingDialog()
                        L.e( "checkLogin error: " + throwable.message)
                    }
        }else{
            orderId = strOldOrderId.toLong()
            payUtil?.purchase(item_id)
        }
    }

    /**
     * Needs activity from startPurchase and orderId from createOrder. Removing "oldItem" on
     * success makes the next purchase of the item create a new order.
     */
    private fun verifyOrder(receipt:String) {
        val parms = HashMap<String, Any>()
        parms["package_name"] = activity!!.packageName
        if (itemId.isEmpty()) itemId = getSavedItemId()!!
        parms["item_id"] = itemId
        parms["order_id"] = orderId
        parms["receipt_data"] = receipt

        DataManager.getInstance().verifyOrder(parms)
                .compose(RxUtils.observableTransformer())
                .subscribe({
                    checkLogin()
                    ACache.get(activity).remove("oldItem" + itemId)
                }) { throwable ->
                    L.e("googlePayVerifyReceipt error: " + throwable.message)
                }
    }

    override fun onPurchaseFailed(msg: String?) {
        ToastUtils.showShortToast(msg)
    }

    /**
     * The success command is posted at once, before the verifyOrder server call has answered.
     */
    override fun onPurchaseToken(mToken: String) {
        verifyOrder(mToken)
        RxBus.getInstance().post(BuyVipCommand("success"))
    }

    override fun onPurchaseSuccess(purchase: Purchase) {

    }

    override fun onReplaceSuccess() {
    }

    override fun onUserCancelled() {
    }

    fun startPurchase(activity: BaseActivity) {
        this.activity = activity
        payUtil = GooglePayUtil(activity)
        payUtil?.launchSubscription(null, this)

        // check oldItemId
        val item_id = getSavedItemId()
        if(item_id.isNullOrEmpty()) fetchItemIdFromNet(activity) else createOrder(item_id,activity)

    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Play Billing answers through its own listener; there is no activity result to forward.
    }
}
