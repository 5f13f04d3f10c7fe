/*
 * Drives Google Play purchases for one activity: it registers a billing listener, connects,
 * queries products and owned purchases, launches in-app or subscription flows, and passes the
 * results to caller callbacks. Callers start with launchSubscription or queryAndPurchase. When
 * billing is not ready, purchase connects first through initBilling, and the setup-success
 * callback then calls purchase again. Results from the shared billing instance come back through
 * the listener registered under TAG and go to vipCallBack, successDialog or subscriptionList. The
 * class observes the activity lifecycle, so on destroy release drops the activity and callback and
 * unregisters the listener.
 */
package com.cylerix.android.keepsafe.util

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.android.billingclient.api.Purchase
import com.cylerix.android.keepsecure.R
import com.syvitia.googlepay.GoogleBillingUtil
import com.pelrivik.android.base.utils.L
import com.cylerix.android.keepsafe.util.ToastUtils
import app.ui.dialog.CommonTipDialog
import com.pelrivik.android.base.common.UserHelper
import app.storage.NetworkUtil
import app.storage.StringUtils
import app.analytics.EventTracker
import com.android.billingclient.api.SkuDetails as InMobiUtil
import app.json.JsonUtils
import lib.pay.listener.GoogleBillingListener

/**
 * Google支付工具类
 * [GoogleBillingUtil]
 */
class GooglePayUtil(activity: FragmentActivity?) : LifecycleObserver {

	companion object {
		/**
		 * TAG keys this class's listener in the shared billing instance, so registering and
		 * removing it must use the same value.
		 */
		private const val TAG = "GooglePayUtil"
	}

	/**
	 * Subscription product ids queried after setup; when both this and pendingRefresh are null,
	 * the product query reports null at once.
	 */
	private var pendingSubs: Array<String>? = null

	/**
	 * In-app product ids passed to queryInAppSkus after setup.
	 */
	private var pendingRefresh: Array<String>? = null


	/**
	 * Receives purchase outcomes; set by launchSubscription and cleared by release.
	 */
	private var vipCallBack: PurchaseCallback? = null
	/**
	 * One-shot receiver for queryPurchases, reset to null at the end of every call.
	 */
	private var subscriptionList: PurchaseQueryCallback? = null
	/**
	 * Receiver of product query results; failed queries report null to it.
	 */
	private var successDialog: NotificationHelper? = null
	private var billingUtil: GoogleBillingUtil? = null
	/**
	 * The hosting activity; after release it is null, so initBilling, the purchase flows and the
	 * dialog all do nothing.
	 */
	private var payUtil: FragmentActivity? = activity

	/**
	 * Sku of the owned purchase, set by queryAndPurchase and passed on as the old sku when
	 * switching products.
	 */
	var configValue: String? = null
	/**
	 * Purchase token of that owned purchase, set together with configValue.
	 */
	var count: String? = null

	/**
	 * Initialization failure dialog, created once and reused.
	 */
	private var model: CommonTipDialog? = null

	init {
		// A null activity is no LifecycleOwner, so no observer is registered and release never
		// runs on its own.
		when (payUtil) {
			is LifecycleOwner -> (payUtil as LifecycleOwner).lifecycle.addObserver(this)
		}
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	fun release() {
		// Everything runs inside one try so that an exception from unregistering or dismissing
		// does not escape the destroy event.
		try {
			payUtil?.apply {
				payUtil = null
			}
			vipCallBack = null
			billingUtil?.removeGoogleBillingListener(TAG)
			model?.dismissAllowingStateLoss()
		} catch (e: Throwable) {
			e.printStackTrace()
		}
	}

	/**
	 * google play available
	 * @return true == available
	 */
	public fun isBillingAvailable(): Boolean {
		// Reads the shared ready state of GoogleBillingUtil, not anything held by this instance.
		var findTopLifecycle = GoogleBillingUtil.isReady()
		L.debug("$TAG$findTopLifecycle")
		return findTopLifecycle
	}

	private fun showInitializeFailedDialog() {
		trackEvent("MeUserCenterInitializeFailedDialogShow")
		// Skipped when the activity is released or finishing; the event is still tracked.
		payUtil?.takeIf { !it.isFinishing }?.apply {
			try {
				if (model == null) {
					// The text is read from the activity: the dialog has no context before it is shown.
					val content = getString(R.string.tip_initialize_failed)
					model = CommonTipDialog().apply {
						setContent(content)
					}
				}
				model?.show(payUtil?.supportFragmentManager)
			} catch (e: Throwable) {
				e.printStackTrace()
			}
		}
	}

	/**
	 * 购买入口
	 */
	fun launchSubscription(sku: String?, callback: PurchaseCallback?) {
		// The sku goes into initBilling's sub parameter, and retry is true, so setup success loads
		// data without launching a purchase and a setup failure shows no dialog.
		vipCallBack = callback
		initBilling(true, null, sku)
	}

	/**
	 * 支付初始化
	 */
	private fun initBilling(
		retry: Boolean,
		productId: String?,
		sub: String? = null,
		configValue: String? = null,
		count: String? = null,
		prorationMode: Int? = null
	) {
		payUtil?.let { activity ->
			GoogleBillingUtil.getInstance().apply {
				setGoogleBillingListener(TAG, object : GoogleBillingListener() {
					override fun onSetupSuccess(isSelf: Boolean) {
						super.onSetupSuccess(isSelf)
						// Events started through other listeners of the shared instance are
						// ignored.
						if (!isSelf) return
						L.debug("$TAG onSetupSuccess  GoogleBillingListenerTag:$payUtil,isSelf:$isSelf")
						try {
							// 商品详情查询
							loadSkuDetails()
							// 历史订单查询
							queryPurchases()
						} catch (e: OutOfMemoryError) {
							e.printStackTrace()
						}
						// With retry false, this is the purchase deferred by purchase() until the
						// connection is ready.
						if (!retry) {
							purchase(productId, configValue, count, prorationMode)
						}
					}

					override fun onPurchaseReplaceSuccess() {
						super.onPurchaseReplaceSuccess()
						L.debug("$TAG onPurchaseReplaceSuccess")
						vipCallBack?.onReplaceSuccess()
					}

					override fun onSubsConsumeSuccess(isSelf: Boolean, orderId: String?) {
						super.onSubsConsumeSuccess(isSelf, orderId)
						L.debug("$TAG onSubsConsumeSuccess 确认订阅商品成功...\n")
					}

					override fun onError(tag: GoogleBillingUtil.GoogleBillingListenerTag, isSelf: Boolean) {
						super.onError(tag, isSelf)
						L.debug("$TAG onError  GoogleBillingListenerTag:$tag,isSelf:$isSelf")
					}

					override fun onQuerySuccess(type: String, skuDetails: List<InMobiUtil>, isSelf: Boolean) {
						super.onQuerySuccess(type, skuDetails, isSelf)
						if (!isSelf) return
						L.debug("$TAG onQuerySuccess  isSelf:$isSelf")
						val stringBuffer = StringBuffer()
						skuDetails.forEach {
							stringBuffer.append("title:${it.title}".trimIndent())
							stringBuffer.append("getOriginalPrice:${it.originalPrice}".trimIndent())
							stringBuffer.append("getPrice:${it.price}".trimIndent())
							stringBuffer.append("getSku:${it.sku}".trimIndent())
							stringBuffer.append("getType:${it.type}".trimIndent())
						}
						L.debug("$TAG $stringBuffer")
						successDialog?.onQueried(skuDetails)
					}

					override fun onPurchaseSuccess(purchase: Purchase, isSelf: Boolean, type: String?) {
						super.onPurchaseSuccess(purchase, isSelf, type)
						L.debug("$TAG onPurchaseSuccess")
						// In-app products are consumed so they can be bought again and
						// subscriptions are acknowledged; any other type goes straight to the
						// callbacks.
						when (type) {
							"inapp" -> {
								purchase.skus.forEach {
									L.debug("$TAG " + StringBuffer().append("购买消耗商品 $it 成功...").append("消耗商品 $it 发起进行消耗中..."))
									billingUtil?.consumeAsync(TAG, purchase.purchaseToken, it)
								}
							}
							"subs" -> {
								purchase.skus.forEach {
									L.debug("$TAG " + StringBuffer().append("购买订阅商品 $it 成功...").append("确认订阅商品 $it 发起进行确认中..."))
									billingUtil?.acknowledgePurchase(TAG, purchase.purchaseToken, it)
								}
							}
						}
						// The token is reported before the network check, so the caller gets it
						// even when handlePurchase only shows a toast.
						vipCallBack?.onPurchaseToken(purchase.purchaseToken)
						handlePurchase(purchase)
					}

					override fun onInAppConsumeSuccess(isSelf: Boolean, orderId: String?) {
						super.onInAppConsumeSuccess(isSelf, orderId)
						L.debug("$TAG onInAppConsumeSuccess 消耗商品成功...\n")
					}

					override fun onFail(tag: GoogleBillingUtil.GoogleBillingListenerTag, responseCode: Int, errmsg: String?, isSelf: Boolean) {
						super.onFail(tag, responseCode, errmsg, isSelf)
						when (tag) {
							GoogleBillingUtil.GoogleBillingListenerTag.SETUP -> {
								// Only a setup failure during a purchase attempt shows the dialog,
								// not launchSubscription's connection.
								if (retry.not()) {
									showInitializeFailedDialog()
								}
							}
							GoogleBillingUtil.GoogleBillingListenerTag.PURCHASE -> {
								EventTracker.onEvent("GetSubsResponseDesc", "$responseCode")
								when (responseCode) {
									// Example: responseCode 6 with errmsg "err" reaches
									// onPurchaseFailed as "err:6".
									7 -> {
										/* 商品已拥有 */
										ToastUtils.show(R.string.toast_already_owned)
									}
									1 -> {
										/* 用户取消回调  */
										vipCallBack?.onUserCancelled()
									}
									else -> {
										/* 支付失败*/
										vipCallBack?.onPurchaseFailed("$errmsg:$responseCode")
									}
								}
							}
							GoogleBillingUtil.GoogleBillingListenerTag.QUERY -> {
								// Reports a failed product query as null, the same as the no-ids
								// case in loadSkuDetails.
								successDialog?.onQueried(null)
							}
							else -> {
							}
						}
						if ((tag == GoogleBillingUtil.GoogleBillingListenerTag.PURCHASE)
							|| (tag == GoogleBillingUtil.GoogleBillingListenerTag.INAPPCOMSUME)
							|| (tag == GoogleBillingUtil.GoogleBillingListenerTag.SUBSCOMSUME)) {
							L.debug("$TAG onFail 确认商品失败 ,responseCode:$responseCode,errmsg:$errmsg")
						} else {
							L.debug("$TAG onFail GoogleBillingListenerTag:$tag,responseCode:$responseCode,errmsg:$errmsg")
						}
					}
				})
			}.build(activity).also { util ->
				billingUtil = util
				// A non-null sub is handed to the billing instance as the old sku before the
				// connection starts.
				sub?.also {
					billingUtil?.setOldSku(it)
				}
				if (billingUtil?.startConnection(TAG) == true) {
					L.debug("$TAG onSetupSuccess")
				}
			}
		}
	}

	private fun handlePurchase(it: Purchase) {
		// Success is reported only when the network is up; otherwise the user sees a network error
		// toast and onPurchaseSuccess is not called.
		if (NetworkUtil.isNetworkAvailable(payUtil)) {
			vipCallBack?.onPurchaseSuccess(it)
		} else {
			ToastUtils.show(R.string.network_error_desc)
		}
	}

	/**
	 * 历史订单查询 ||  检查未处理的订单
	 */
	private fun queryPurchases(callback: PurchaseQueryCallback? = null) {
		// A null callback keeps the current receiver, which is null after any earlier call, so
		// such a call reports nothing.
		callback?.also {
			subscriptionList = callback
		}
		// When billing is not ready, null is reported at once without querying.
		if (subscriptionList == null || isBillingAvailable().not()) {
			/*
			 * 返回空代表查询不到Vip信息
			 */
			subscriptionList?.onResult(null)
		} else {
			try {
				val findTopLifecycle = billingUtil?.queryPurchases()
				/*
				 * 返回首个购买记录
				 */
				if (StringUtils.isNotEmpty(findTopLifecycle)) {
					// Only the first purchase is reported; with two owned purchases the second is
					// ignored.
					subscriptionList?.onResult(findTopLifecycle!![0])
				} else {
					subscriptionList?.onResult(null)
				}
			} catch (e: Throwable) {
				subscriptionList?.onResult(null)
			}
		}
		subscriptionList = null
	}

	/**
	 * 商品详情查询
	 */
	private fun loadSkuDetails(callback: NotificationHelper? = null) {
		// Overwrites the previous receiver, so a call without a callback, as from setup success,
		// drops it.
		successDialog = callback
		if (pendingRefresh == null && pendingSubs == null) {
			successDialog?.onQueried(null)
			return
		}
		try {
			// Both queries run when both id arrays are set; results arrive later through
			// onQuerySuccess or onFail with QUERY.
			pendingRefresh?.also {
				billingUtil?.queryInAppSkus(TAG, it)
			}
			pendingSubs?.also {
				billingUtil?.querySubsSkus(TAG, it)
			}
		} catch (e: Exception) {
			successDialog?.onQueried(null)
			e.printStackTrace()
		}
	}

	/**
	 * 购买商品
	 */
	fun queryAndPurchase(sku: String?, prorationMode: Int? = null) {
		// A null sku does nothing.
		sku?.also {
			queryPurchases(object : PurchaseQueryCallback {
				override fun onResult(purchase: Purchase?) {
					// The trailing let returns Unit for a found purchase, so the run branch
					// executes only when no purchase was found.
					purchase?.apply {
						recordOrderId(purchase.orderId)
						purchase.skus?.let {
							it.forEach {
								configValue = it
								count = purchase.purchaseToken

								recordSku(sku)

								// Each owned sku is compared in turn. Example: owned "a" with
								// token "t"; asking for "a" shows the already-owned toast, while
								// asking for "b" calls purchase("b", "a", "t", prorationMode).
								if (sku == configValue) {
									ToastUtils.show(R.string.toast_already_owned)
								} else {
									purchase(sku, configValue, count, prorationMode)
								}
							}
						}
					}?.let {
					} ?: kotlin.run {
						// With no owned purchase, purchase gets the current field values, which
						// are null unless an earlier call set them.
						purchase(sku, configValue, count, prorationMode)
					}
				}
			})
		}
	}

	fun purchase(productId: String?, configValue: String? = null, count: String? = null, prorationMode: Int? = null) {
		// When billing is not ready, this connects with retry false, and setup success calls
		// purchase again.
		if (!GoogleBillingUtil.isReady()) {
			initBilling(false, productId, configValue, count)
		} else {
			try {
				// 用户标识
				val subStr = UserHelper.getUserId()
				// A sku that is neither "inapp" nor "subs" starts no flow and reports nothing.
				val skuType = billingUtil?.getSkuType(productId)
				when (skuType) {
					"inapp" -> {
						payUtil?.takeIf { "inapp" == skuType }?.apply {
							billingUtil?.purchaseInApp(TAG, this, productId, subStr)
						}
					}
					"subs" -> {
						payUtil?.takeIf { "subs" == skuType }?.apply {
							// Subscriptions carry a JSON ProfiledBean with an empty order id and
							// the user id; prorationMode falls back to 2 when not given.
							val profiledBeanGson = JsonUtils.toJson(ProfiledBean("", subStr))
							billingUtil?.purchaseSubs(TAG, this, productId, subStr, configValue, profiledBeanGson, prorationMode ?: 2)
						}
					}
				}
			} catch (e: Exception) {
				e.printStackTrace()
				vipCallBack?.onPurchaseFailed(e.message)
			} catch (e: OutOfMemoryError) {
				e.printStackTrace()
				vipCallBack?.onPurchaseFailed(e.message)
			}
		}
	}

	fun recordOrderId(orderId: String?) {
	}

	fun recordSku(code: String?) {
	}

	private fun trackEvent(key: String?) {
		EventTracker.onEvent(key)
	}

	/**
	 * onPurchaseToken arrives before onPurchaseSuccess, and onPurchaseSuccess only when the
	 * network is up.
	 */
	interface PurchaseCallback {

		fun onPurchaseSuccess(purchase: Purchase)

		fun onReplaceSuccess()

		fun onUserCancelled()

		fun onPurchaseToken(purchaseToken: String)

		fun onPurchaseFailed(errMsg: String?)

	}

	/**
	 * Gets the first owned purchase, or null when there is none, billing is not ready, or the
	 * query threw.
	 */
	interface PurchaseQueryCallback {

		fun onResult(purchase: Purchase?)

	}

	/**
	 * Gets product details, or null when no ids are set or the query failed.
	 */
	interface NotificationHelper {

		fun onQueried(purchase: List<InMobiUtil>?)

	}

	/**
	 * json 请求包装 ProfiledBean
	 * 包装类解析
	 */
	data class ProfiledBean(
		var orderId: String?,
		var userId: String?,
		var v: Int = 1) {
		/**
		 * Prints snake-case keys; for example, ProfiledBean("", "u1") prints
		 * ProfiledBean(order_id=, user_id=u1, v=1).
		 */
		override fun toString(): String {
			return "ProfiledBean(order_id=$orderId, user_id=$userId, v=$v)"
		}
	}

}
