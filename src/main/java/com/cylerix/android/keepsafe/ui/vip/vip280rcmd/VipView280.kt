/*
 * A FrameLayout that shows one subscription offer and drives its purchase. setup supplies the
 * activity, the callback and the GooglePayUtil, so nothing is loaded or bought until it is called.
 * Subscription items are fetched from the server, and configValue picks one for the buy button.
 * After Google Play returns a purchase token, the token is verified on the server, then checkLogin
 * refreshes the stored user level and a success dialog is shown. The load handlers share
 * subscriptionList, model and pendingRefresh, and the verify step reads temp_item_id and
 * temp_order_id.
 */
package com.cylerix.android.keepsafe.ui.vip.vip280rcmd

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.billingclient.api.Purchase
import com.cylerix.android.keepsafe.R as KeepSafeR
import com.cylerix.android.keepsafe.data.net.model.CreateOrderModel
import com.cylerix.android.keepsafe.data.net.model.SubscriptionModel
import com.cylerix.android.keepsafe.data.net.model.UserLevelModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.util.GooglePayUtil
import com.cylerix.android.keepsafe.ui.vip.btest.EdgeTextView
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.common.UserModel
import com.pelrivik.android.base.net.model.ResponseModel
import com.pelrivik.android.base.utils.L
import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import app.storage.NetworkUtil
import app.storage.StringUtils
import app.config.AppCache2
import app.main.android.core.event.AutoJunkEvent
import app.main.android.core.event.AutoSafeEvent
import app.main.android.core.event.UserLoginEvent
import com.cylerix.android.keepsafe.data.DataManager
import app.ui.dialog.CommonTipDialog
import app.ui.base.BaseListFragment
import app.vip.show.VipCallback
import app.ads.interstitial.AbTestManager
import com.cylerix.android.keepsafe.util.ACache
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.NetworkUtils
import app.ads.interstitial.SchedulerProvider
import com.cylerix.android.keepsafe.util.ToastUtils
import app.ads.interstitial.UserLevelManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.analytics.EventTracker

/**
 * A null context falls back to the application context from AppContextHolder. One instance serves
 * as purchase callback, click listener and dialog confirm listener.
 */
class VipView280 constructor(context: Context?, attrs: AttributeSet? = null) :
        FrameLayout(context ?: AppContextHolder.getInstance().getContext(), attrs), GooglePayUtil.PurchaseCallback, View.OnClickListener, CommonTipDialog.ConfirmListener {

    // 支付工具类
    private var payUtil: GooglePayUtil? = null

    // 上下文对象
    private var activity: BaseActivity? = null
    /**
     * onClose is called on a load error and when the success dialog is confirmed. onOrderCreated
     * does nothing while this is null.
     */
    private var vipCallBack: VipCallback? = null

    // 支付成功弹窗
    private var successDialog: CommonTipDialog? = null

    // Vip Item列表
    private var subscriptionList: List<SubscriptionModel>? = null
    /**
     * When true, the next load result clears this flag instead of dismissing the loading dialog.
     */
    private var pendingRefresh: Boolean = false

    var showToast: Boolean = false
    var n = 0

    // Vip Item
    var model: SubscriptionModel? = null

    // 是否已经初始化支付
    var initPay: Boolean = false

    // 服务端创建订单
    var temp_order_id: Long = 0

    // 配置对应的Vip item
    var configValue: Int = 1

    // 临时订阅的Item
    var temp_item_id: String = ""

    // 缓存Key的前缀
    val oldItem: String = "oldItem"

    /**
     * Inflating here means the views and configValue exist before setup is called.
     */
    init {
        setupView()
    }

    /**
     * An empty or null old list always counts as changed because of the size == 0 check. For
     * example, old [a, b] and new [a, c] differ at index 1, so the result is true. Two null lists
     * also give true.
     */
    private fun isListChanged(oldList: List<SubscriptionModel>?, newList: List<SubscriptionModel>?): Boolean {
        val size = oldList?.size ?: 0
        if (size != (newList?.size ?: 0) || size == 0) {
            return true
        }
        // Reaching this loop means size > 0, so oldList is not null.
        for (index in oldList!!.indices) {
            if (oldList[index] != newList?.getOrNull(index)) {
                return true
            }
        }
        return false
    }

    override fun onReplaceSuccess() {
    }

    override fun onPurchaseToken(mToken: String) {
        // 分发token到自己服务器验证
        verifyReceipt(mToken)
        // The label comes from configValue, so a value of 2 is logged as "L2".
        EventTracker.onEvent("VIP_Promote_Slide_BuySuccess", "L${configValue}")
    }

    /**
     * Sends the token together with the current temp_item_id and temp_order_id. A success goes to
     * onOrderCreated and a failure to onVerifyReceiptError.
     */
    private fun verifyReceipt(mToken: String) {
        val param = HashMap<String, Any>()
        param["package_name"] = context.packageName
        param["item_id"] = temp_item_id
        param["order_id"] = temp_order_id
        param["receipt_data"] = mToken
        // tmp keeps the item id as it was at call time, so onOrderCreated gets that value even if
        // the field changes before the response arrives.
        val tmp = temp_item_id
        try {
            // The catch below swallows anything thrown while the chain is being built.
            DataManager.getInstance().verifyOrder(param).compose(SchedulerProvider.applySchedulers()).subscribe({
                onOrderCreated(tmp, it)
            }, {
                onVerifyReceiptError(param, it)
            })
        } catch (t: Throwable) {
        }
    }

    override fun onPurchaseSuccess(receipt: Purchase) {
    }

    override fun onPurchaseFailed(errorMsg: String?) {
        val ac2 = activity
        // The loading dialog is dismissed unless the host is MainActivity.
        if (ac2 !is MainActivity) ac2?.dismissLoadingDialog()
        ToastUtils.show(errorMsg)
    }

    override fun onUserCancelled() {
    }

    /**
     * 发起支付流程
     */
    private fun pay(itemId: String) {
        payUtil?.purchase(itemId)
    }

    /**
     * Subscribes to UserLoginEvent for the activity's lifetime, so each login event posted by
     * handleLoginResponse triggers refreshVip(false) on the main thread.
     */
    fun setup(activity: BaseActivity, fragment: BaseListFragment?, placementId: Int, vipCallBack: VipCallback) {
        this.activity = activity
        this.vipCallBack = vipCallBack
        EventBus.getInstance().toFlowable(UserLoginEvent::class.java)
                .compose(activity.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    refreshVip(false)
                }, { t -> })
        // payUtil must exist before refreshVip, because the first non-empty item list calls
        // loadPurchases, which uses it.
        payUtil = GooglePayUtil(activity)
        refreshVip(true)
    }

    private fun setupView() {
        LayoutInflater.from(context).inflate(R.layout.layout_vip_280, this)
        findViewById<TextView>(KeepSafeR.id.btn_buy)?.setOnClickListener(this)
        findViewById<Button>(KeepSafeR.id.btn_restart)?.setOnClickListener(this)
        // configValue is fixed at construction and used both to pick the item and to label every
        // event.
        configValue = AbTestManager.PlacementFlags.getConfigValue()
        // vip转化效果统计
        EventTracker.onEvent("VIP_Promote_Slide_Show", "L${configValue}")
    }

    /**
     * 刷新Vip Option信息
     */
    fun refreshVip(showTip: Boolean) {
        // When offline, items are requested at once. If the stored user is also not VIP,
        // updateVipState asks for them a second time.
        if (!NetworkUtils.isConnected()) {
            // 获取下vipitem，尽快展示出来有效按钮
            loadSubscriptions()
        }

        // 获取用户当前的Vip状态并更新UI
        val model = KeyValueStore.getInstance().getObject("user_bean_key", UserModel::class.java)
        if (model != null) {
            // Any user_level other than 0 counts as VIP. With no stored user, only the offline
            // branch above loads items.
            updateVipState(showTip, model.user_level != 0, model.expireTime)
        }
    }

    /**
     * A non-VIP user gets the item list loaded, while a VIP user has the buy button hidden.
     */
    private fun updateVipState(showTip: Boolean, vip: Boolean, expireTime: Long?) {
        if (!vip) {
            loadSubscriptions()
        } else {
            findViewById<View>(KeepSafeR.id.btn_buy)?.visibility = View.GONE

        }
    }

    companion object {
        /**
         * Returns early if setup has not run. An empty or null list shows the retry panel. A
         * non-empty list starts the one-time purchase query and redraws only when isListChanged
         * reports a difference.
         */
        private fun handleSubscriptions(inst: VipView280, subscriptions: List<SubscriptionModel>?) {
            if (inst.activity == null) {
                return
            }
            if (StringUtils.isEmpty(subscriptions)) {
                if (!inst.pendingRefresh) {
                    inst.activity?.dismissLoadingDialog()
                } else {
                    inst.pendingRefresh = false
                }
                inst.showLoadError()
            } else {
                inst.loadPurchases()

                if (inst.isListChanged(inst.subscriptionList, subscriptions)) {
                    inst.subscriptionList = subscriptions
                    inst.updateViews()
                }
            }
        }
    }

    /**
     * Acts only on code 0 with a stored user. The level and expiry are copied into the stored
     * user, and the auto-junk flag, auto-safe flag and ad suppression are all switched by VIP
     * state. UserLoginEvent is posted even when data is null.
     */
    private fun handleLoginResponse(model: ResponseModel<*>?) {
        if (model != null && model.code == 0) {
            val userModel = KeyValueStore.getInstance().getObject("user_bean_key", UserModel::class.java) ?: return
            val levelModel = model.data as UserLevelModel?
            if (levelModel != null) {
                UserLevelManager.saveUserLevel(levelModel)
                userModel.user_level = levelModel.user_level
                userModel.expireTime = levelModel.expire_time
                KeyValueStore.getInstance().putObject("user_bean_key", userModel)
                val isVip = userModel.user_level != 0
                KeyValueStore.getInstance().putBooleanMmkv("auto_junk_file", isVip)
                KeyValueStore.getInstance().putBooleanMmkv("auto_safe", isVip)
                EventBus.getInstance().post(AutoJunkEvent(isVip))
                EventBus.getInstance().post(AutoSafeEvent(isVip))
                InterstitialAds.setAdDisabled(isVip)
            }
            EventBus.getInstance().post(UserLoginEvent())
            updateVipState(true, userModel.user_level != 0, userModel.expireTime)
        }
    }

    /**
     * Matches the empty-list branch of handleSubscriptions and also logs the error.
     */
    private fun handleSubscriptionError(inst: VipView280, throwable: Throwable) {
        if (inst.activity == null) {
            return
        }
        if (!inst.pendingRefresh) {
            inst.activity?.dismissLoadingDialog()
        } else {
            inst.pendingRefresh = false
        }
        inst.showLoadError()
        L.e("subscriptionGetItems error: ${throwable.message}")
    }

    private fun handleLoginError(throwable: Throwable) {
        L.e("checkLogin error: ${throwable.message}")
    }

    /**
     * Runs after each verified order, so the new level reaches the stored user and the UI.
     */
    fun checkLogin() {
        try {
            DataManager.getInstance().checkLogin().compose(activity?.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                handleLoginResponse(it)
            }, {
                handleLoginError(it)
            })
        } catch (t: Throwable) {
        }
    }

    /**
     * 需要获取已经支付但尚未处理的消费，并进行处理
     */
    private fun loadPurchases() {
        // initPay makes the unfinished-purchase query run once per instance. Passing this
        // registers the view for purchase callbacks.
        if (!initPay) {
            payUtil?.launchSubscription(null, this)
            initPay = true
        }
    }

    fun isPayUtilReady(): Boolean {
        return payUtil != null
    }

    private fun isNetworkAvailable(): Boolean {
        return NetworkUtils.isConnected()
    }

    /**
     * Picks the item by configValue, sets the button text and prices, and shows the offer.
     */
    private fun updateViews() {
        activity?.dismissLoadingDialog()
        if (StringUtils.isEmpty(subscriptionList)) {
            return
        }

        findViewById<RelativeLayout>(KeepSafeR.id.rl_vip_content)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(KeepSafeR.id.rl_restart)?.visibility = View.GONE

        if (!pendingRefresh) {
            activity?.dismissLoadingDialog()
        } else {
            pendingRefresh = false
        }

        // 按配置值选取Vip item，越界时取第一个
        val position = configValue - 1
        // configValue 1 selects index 0. A value of 0, or 3 with only two items, falls back to the
        // first item.
        if (position in 0 until (subscriptionList?.size ?: 0)) {
            model = subscriptionList?.get(position)
        } else if ((subscriptionList?.size ?: 0) > 0) {
            model = subscriptionList?.get(0)
        }

        // With trial_days 7, the button shows tip_try_out_days formatted with "7". Otherwise it
        // shows the plain get-VIP text.
        if ((model?.trial_days ?: 0) > 0) {
            findViewById<TextView>(KeepSafeR.id.btn_buy)?.apply {
                val tryTxt = context.resources.getString(R.string.tip_try_out_days)
                text = String.format(tryTxt, "${model?.trial_days}")
            }
        } else {
            findViewById<TextView>(KeepSafeR.id.btn_buy)?.apply {
                text = context.resources.getString(R.string.lock_txt_vip_get)
            }
        }

        findViewById<TextView>(KeepSafeR.id.tvDiscount)?.text = model?.country_price?.save
        // The bottom discount label copies the text just set on tvDiscount.
        findViewById<EdgeTextView>(KeepSafeR.id.tvDiscountBottom)?.text = findViewById<TextView>(KeepSafeR.id.tvDiscount).text?.toString()
        findViewById<TextView>(KeepSafeR.id.tvPrice)?.text = model?.country_price?.discount_price

        findViewById<TextView>(KeepSafeR.id.tvDiscountBelow)?.visibility = View.VISIBLE
        findViewById<TextView>(KeepSafeR.id.btn_buy)?.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        // Rapid repeat taps are ignored.
        if (CommonUtil.isFastClick()) return
        when (v?.id) {
            R.id.btn_buy -> {
                EventTracker.onEvent("VIP_Promote_Slide_Click", "L${configValue}")
                // A purchase needs a network connection and a loaded list, and a toast is shown
                // otherwise.
                if (!NetworkUtil.isNetworkAvailable(activity) || StringUtils.isEmpty(subscriptionList)) {
                    ToastUtils.showRes(R.string.network_error_desc)
                } else {
                    temp_item_id = ""
                    temp_order_id = 0
                    // The temp fields are cleared before each purchase. With no selected model, an
                    // empty item id is passed.
                    pay(model?.item_id ?: "")
                }
            }
            R.id.btn_restart -> {
                refreshVip(false)
            }
            else -> {
            }
        }
    }

    /**
     * Results are bound to the activity lifecycle and arrive on the main thread. Failures go to
     * handleSubscriptionError, and the catch swallows errors thrown while the chain is being set
     * up.
     */
    private fun loadSubscriptions() {
        try {
            DataManager.getInstance().getSubscriptionItems().map {
                return@map if (it != null && it.data.size >= 0) it.data else null
            }.compose(activity?.bindToLifecycle()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                handleSubscriptions(this, it)
            }, {
                handleSubscriptionError(this, it)
            })
        } catch (t: Throwable) {
        }
    }

    /**
     * The cache key is oldItem plus the current temp_item_id, so an item id of "abc" gives the key
     * "oldItemabc".
     */
    private fun onOrderCreated(tmp: String, order: CreateOrderModel?) {
        vipCallBack?.let {
            activity?.dismissLoadingDialog()
            if (order != null) {
                onSubscribeResult(true, tmp)
            }
            checkLogin()
            ACache.get(context).remove(oldItem + temp_item_id)
        }
    }

    private fun onSubscribeResult(success: Boolean, id: String) {
        if (success) {
            activity?.setResult(Activity.RESULT_OK)
            showSuccessDialog()
        } else {
            ToastUtils.showRes(R.string.toast_subscribe_failed)
        }
    }

    /**
     * Nothing is shown while the activity is finishing. Confirming the dialog reaches onConfirm
     * through the listener set below.
     */
    private fun showSuccessDialog() {
        activity?.let {
            if (it.isFinishing) {
                return
            }

            successDialog = CommonTipDialog().apply {
                setContent(this@VipView280.context.getString(R.string.toast_subscribe_succeed))
            }
            if (activity?.isFinishing != true) {
                successDialog?.show(activity?.supportFragmentManager)
            }
            successDialog?.listener = this

        }
    }

    override fun onConfirm() {
        vipCallBack?.onClose()
    }

    private fun showLoadError() {
        // The toast appears only when networkErrorTip is 1, while the content and retry panels
        // always swap.
        if (AppCache2.networkErrorTip == 1) {
            ToastUtils.showRes(R.string.network_error_desc)
        }
        findViewById<RelativeLayout>(KeepSafeR.id.rl_vip_content)?.visibility = View.GONE
        findViewById<RelativeLayout>(KeepSafeR.id.rl_restart)?.visibility = View.VISIBLE
        vipCallBack?.onClose()
    }

    /**
     * The verify request parameters are stored in KeyValueStore under "vip_pay", so the token and
     * order data are kept after the failure.
     */
    private fun onVerifyReceiptError(param: HashMap<String, Any>, throwable: Throwable) {
        // 先存起来
        KeyValueStore.getInstance().putObject("vip_pay", param)
        L.e("googlePayVerifyReceipt error: ${throwable.message}")
    }

}
