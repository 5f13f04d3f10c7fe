/*
 * A FrameLayout that shows VIP subscription plans, runs the Google Play purchase through
 * GooglePayUtil, has the server verify the receipt and then refreshes the cached user level.
 * attach must come first: it stores the activity, callback and source type, subscribes to
 * UserLoginEvent, creates payUtil and calls refreshView(true). A cached non-VIP user leads to
 * loadSubscriptionList, onSubscriptionsLoaded and showDatas, which fill the list; a VIP user gets
 * the list hidden. A buy click goes through buyItem, then onPurchaseSuccess, verifyReceipt and
 * onOrderCreated, which shows the success dialog and calls checkLogin; onUserLevelLoaded then
 * rewrites the cached user and posts events. The activity, subscriptionList and isMainFirst fields
 * are shared by all of these steps.
 */
package com.cylerix.android.keepsafe.ui.vip.vip260

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.android.billingclient.api.Purchase
import com.android.pelrivik.language.LanguageModel
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.data.net.model.CreateOrderModel
import com.cylerix.android.keepsafe.data.net.model.SubscriptionListModel
import com.cylerix.android.keepsafe.data.net.model.SubscriptionModel
import com.cylerix.android.keepsafe.data.net.model.UserLevelModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.util.GooglePayUtil
import com.pelrivik.android.base.common.UserModel
import com.pelrivik.android.base.net.model.ResponseModel
import com.pelrivik.android.base.utils.L

import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.KeyValueStore
import app.storage.NetworkUtil
import app.storage.StringUtils
import app.analytics.EventTracker
import app.config.AppCache2
import app.main.android.core.event.AutoJunkEvent
import app.main.android.core.event.AutoSafeEvent
import app.main.android.core.event.UserLoginEvent
import app.event.PurchaseEvent
import com.cylerix.android.keepsafe.data.DataManager
import app.ui.dialog.CommonTipDialog
import app.ui.base.BaseListFragment
import app.vip.show.VipCallback
import app.vip.subscription.PeriodComparator
import com.cylerix.android.keepsafe.util.ACache
import app.ads.interstitial.InterstitialAds
import com.cylerix.android.keepsafe.util.LocalManageUtil
import app.ads.interstitial.NetworkUtils
import app.ads.interstitial.SchedulerProvider
import com.cylerix.android.keepsafe.util.ToastUtils
import app.ads.interstitial.UserLevelManager

import java.util.Collections

import kotlinx.android.synthetic.main.layout_vip_260.view.*

class VipView260 constructor(
    context: Context?,
    attrs: AttributeSet? = null):FrameLayout(context ?:AppContextHolder.getInstance().getContext(),attrs),
    GooglePayUtil.PurchaseCallback, View.OnClickListener, CommonTipDialog.ConfirmListener {

    // Null until attach, so the ?. calls before that do nothing, and the load callbacks return
    // early.
    private var activity: BaseActivity? = null
    private var successDialog: CommonTipDialog? = null
    // Created in attach; isPayReady reports only whether this has happened.
    private var payUtil: GooglePayUtil? = null
    private var vipCallBack: VipCallback? = null
    // The sorted plans from the last load; they are replaced only when isListChanged reports a
    // difference.
    private var subscriptionList: List<SubscriptionModel>? = null
    // Set by setIsMainFirst; the next load result clears it instead of dismissing the loading
    // dialog, and while it is set refreshView tracks no show event.
    private var isMainFirst = false
    // Chooses the show event in refreshView: 1 and 2 have their own events, and any other value
    // tracks Vip_Show.
    private var fromType = 0
    var showToast = false
    // Makes initPayUtil call launchSubscription at most once per view.
    var initPay = false
    // onClick resets this to an empty string before each purchase; onOrderCreated appends it to
    // oldItem to build the ACache key it removes.
    var temp_item_id = ""
    val oldItem = "oldItem"
    var temp_order_id: Long = 0

    init {
        initView()

    }

    fun initView() {
        // Passing this as the root attaches the layout to this view, so the synthetic view
        // references below resolve only after this call.
        LayoutInflater.from(context).inflate(R.layout.layout_vip_260, this)
        val t: LanguageModel? = LocalManageUtil.getLanguageModel()
        // No separator for a language whose uploadLocal contains "zh_"; a null model or any other
        // language gets a single space.
        val space = if(t?.uploadLocal?.contains("zh_") == true) "" else " "
        tvJiesuo?.text = context.resources.getString(R.string.lock_txt_vip_unlock) + space + context.resources.getString(R.string.lock_txt_vip_prime)
        btn_buy?.setOnClickListener(this)
        btn_restart?.setOnClickListener(this)
    }

    fun trackEvent(event:String?){
        EventTracker.track(event,activity)
    }
    fun isPayReady(): Boolean {
        return payUtil != null
    }

    fun isPayAvailable(): Boolean {
        return NetworkUtils.isAvailable()
    }

    // Fetches the user level on the io scheduler and delivers it on the main thread, bound to the
    // activity lifecycle; errors are logged by onCheckLoginError, and exceptions thrown while
    // building the chain are swallowed.
    fun checkLogin() {
        try {
            DataManager.getInstance().checkLogin().compose(activity?.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    { onUserLevelLoaded(
                        it
                    ) },
                    { onCheckLoginError(
                        it
                    ) })
        } catch (e: Throwable) {
        }
    }

    // The first call passes null as the item and this view as the callback; any later call does
    // nothing.
    fun initPayUtil() {
        if (!initPay) {
            payUtil?.launchSubscription(null, this)
            initPay = true
        }
    }

    fun showRetry() {
        // The toast appears only in tip mode 1, but the retry panel and onClose happen in every
        // mode.
        if (AppCache2.networkTipMode == 1) {
            ToastUtils.showToast(R.string.network_error_desc)
        }
        rl_vip_content?.setVisibility(View.GONE)
        rl_restart?.visibility = View.VISIBLE
        vipCallBack?.onClose()
    }


    fun showDatas() {
        // The loading dialog is dismissed even when the list is empty and nothing else changes.
        activity?.dismissLoadingDialog()
        if (StringUtils.isEmpty(subscriptionList)) {
            return
        }
        rl_vip_content?.visibility = View.VISIBLE
        rl_restart?.visibility = View.GONE
        if (!isMainFirst) {
            activity?.dismissLoadingDialog()
        } else {
            isMainFirst = false
        }
        rv?.let { rv ->
            // setup RecyclerView
            val adapter = VIP260Adapter()
            adapter.setData(subscriptionList)
            adapter.setSelected(subscriptionList?.getOrNull(0))
            adapter.setListener {
                // update the Buy button text when the selection changes
                if (StringUtils.isEmpty(subscriptionList)) {
                    vipCallBack?.onClose()
                    return@setListener
                }
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtils.showToast(R.string.network_error_desc)
                    return@setListener
                }
                // Only periods 3, 4 and 6 are tracked; any other period sends no event.
                when (it?.period) {
                    3 -> {
                        trackEvent("VIP_1Month_Click")
                    }
                    4 -> {
                        trackEvent("VIP_1Quarter_Click")
                    }
                    6 -> {
                        trackEvent("VIP_1Year_Click")
                    }
                }
                // For example, trial_days 7 passes "7" into tip_try_out_days; a null model or 0
                // days shows the plain get text.
                if ((it?.trial_days ?: 0) > 0) {
                    btn_buy?.text = String.format(
                        context.resources.getString(R.string.tip_try_out_days),
                        "" + (it?.trial_days ?: 0)
                    )
                } else {
                    btn_buy?.text = context.resources.getString(R.string.lock_txt_vip_get)
                }
            }
            rv.adapter = adapter
        }
        btn_buy?.visibility = View.VISIBLE
        tvVipTip?.visibility = View.VISIBLE
        tvHasVipTip?.visibility = View.GONE
    }

    fun loadSubscriptionList() {
        try {
            // Maps the response to a list, binds it to the activity lifecycle and delivers it on
            // the main thread to onSubscriptionsLoaded, or the error to onSubscriptionsError.
            DataManager.getInstance().getSubscriptionItems()
                .map { extractList(it) }
                .compose(activity?.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ onSubscriptionsLoaded(it) }, { onSubscriptionsError(it) })
        } catch (e: Throwable) {
        }
    }


    fun buyItem(item_id: String) {
        payUtil?.purchase(item_id)
    }

    fun attach(activity: BaseActivity, fragment: BaseListFragment?, fromType: Int, onVipCallBack: VipCallback) {
        this.activity = activity
        this.fromType = fromType
        vipCallBack = onVipCallBack
        // This subscription runs refreshView(false) on each UserLoginEvent, including the one
        // onUserLevelLoaded posts itself; its errors are ignored.
        EventBus.getInstance().toFlowable(UserLoginEvent::class.java).compose(this.activity
            ?.bindToLifecycle()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                { onLoginRefresh(
                    it
                ) },
                { ignoreError(
                    it
                ) })
        // Created before refreshView, so initPayUtil has an instance once the plans arrive.
        payUtil = GooglePayUtil(this.activity)

        refreshView(true)
    }


    fun refreshView(shouldTrack: Boolean) {
        tvJiesuo?.invalidate()
        // Tracks only on the first refresh from attach, never on retry or login refreshes, and not
        // while isMainFirst is set.
        if(shouldTrack && !isMainFirst){
            when(fromType){
                1 -> trackEvent("Home_Tab_Vip_Sum_Show")
                2 -> trackEvent("Open_Vip_Show")
                else -> trackEvent("Vip_Show")
            }
    }

        if (!isPayAvailable()) {
            // With no network the list load starts here; a cached non-VIP user starts it a second
            // time through showVipState.
            loadSubscriptionList()
        }
        val userModel = KeyValueStore.getInstance()
            .getObject("user_bean_key", UserModel::class.java)
        if (userModel != null) {
            // Any nonzero level counts as VIP; without a cached user no state is shown.
            val isVip = userModel.user_level != 0
            showVipState(shouldTrack, isVip, userModel.expireTime)
        }
    }

    fun showVipState(shouldTrack: Boolean, isVip: Boolean, expireTime: Long?) {
        // A non-VIP user gets a fresh plan load; a VIP user gets the list, buy button and tip
        // swapped for the already-VIP tip.
        if (!isVip) {
            loadSubscriptionList()
        } else {
            rv?.setVisibility(View.GONE)
            btn_buy?.visibility = View.GONE
            tvVipTip?.visibility = View.GONE
            tvHasVipTip?.visibility = View.VISIBLE
        }

    }

    override fun onPurchaseFailed(err: String?) {
        // A MainActivity keeps its loading dialog; any other activity has it dismissed before the
        // error message is shown.
        when (activity) {
            !is MainActivity -> {
                activity?.dismissLoadingDialog()
            }
        }
        ToastUtils.showMessage(err)
    }

    fun onBuyResult(success: Boolean, item_id: String) {
        if (success) {
            subscriptionList?.let { list ->
                for (index in list.indices) {
                    if (list[index].item_id == item_id) {
                        trackEvent("Vip_" + (index + 1) + "_buyseccuessed_Click")
                        break
                    }
                }
            }
            activity?.setResult(Activity.RESULT_OK)
            showSuccess()
        } else {
            ToastUtils.showToast(R.string.toast_subscribe_failed)
        }
    }

    fun showSuccess() {
        // The dialog is created only for a live activity, and its listener is set so that
        // confirming calls onConfirm, which closes through the callback.
        if (activity != null && activity?.isFinishing == false) {
            successDialog = CommonTipDialog()
            successDialog?.setContent(context.getString(R.string.toast_subscribe_succeed))
            if (activity?.isFinishing == false) {
                successDialog?.show(activity?.supportFragmentManager)
            }
            successDialog?.listener = this
        }
    }

    override fun onReplaceSuccess() {
    }

    override fun onPurchaseSuccess(receipt: Purchase) {
        // Verifies against the first SKU, or against an empty id when the purchase has none;
        // PurchaseEvent is posted right away, before the server has answered.
        verifyReceipt(receipt.purchaseToken, if (receipt.skus == null || receipt.skus.isEmpty()) "" else receipt.skus[0])
        //购买成功
        EventBus.getInstance().post(PurchaseEvent("success"))
    }

    override fun onUserCancelled() {
    }

    override fun onPurchaseToken(mToken: String) {
    }

    override fun onConfirm() {
        vipCallBack?.onClose()
    }

    override fun onClick(v: View?) {
        // Repeated taps within the fast-click window are ignored.
        if (CommonUtil.isFastClick()) {
            return
        }
        when (v?.id) {
            R.id.btn_restart -> {
                refreshView(false)
            }
            R.id.btn_buy -> {
                // Finds the selected plan's position by equality; with no VIP260Adapter or no
                // match the index stays -1, so the event below becomes Vip_0_buy_Click.
                val adapter = rv?.adapter
                var selectedModel: SubscriptionModel? = null
                var selectedIndex = -1
                (adapter as?  VIP260Adapter)?.let {
                    selectedModel = (adapter as?  VIP260Adapter)?.getSelected()
                     selectedIndex = subscriptionList?.indexOfFirst { it== selectedModel  }
                        ?: -1

                }
                when (selectedModel?.period) {

                    3 -> {
                        trackEvent("VIP_1Month_BuyClick")
                    }
                    4 -> {
                        trackEvent("VIP_1Quarter_BuyClick")
                    }
                    6 -> {
                        trackEvent("VIP_1Year_BuyClick")
                    }
                }


                trackEvent("Vip_${selectedIndex + 1}_buy_Click")

                // No network or no plans shows the network toast; otherwise the temp fields are
                // reset and the purchase starts, with an empty id when nothing is selected.
                if (!NetworkUtil.isNetworkAvailable(activity) || StringUtils.isEmpty(
                        subscriptionList
                    )
                ) {
                    ToastUtils.showToast(R.string.network_error_desc)
                } else {
                    temp_item_id = ""
                    temp_order_id = 0
                    buyItem( selectedModel?.item_id ?: "")
                }
            }
        }


    }

    // Sends the package name, item id and purchase token; success goes to onOrderCreated, while a
    // failure stores this map under vip_pay.
    fun verifyReceipt(receipt: String, id: String) {
        val map = HashMap<String, String?>()
        map["package_name"] =
            activity?.packageName!!
        map["item_id"] = id
        map["receipt_data"] = receipt
        try {
            DataManager.getInstance().verifyOrder(map)
                .compose(SchedulerProvider.applySchedulers())
                .subscribe({ onOrderCreated(id, it) },
                    { onVerifyError(map,
                        it
                    ) })
        } catch (e: Throwable) {
        }
    }

    // Call this before loading, so that the first result clears the flag instead of dismissing the
    // loading dialog.
    fun setIsMainFirst() {
        isMainFirst = true
    }

    // A null model gives null; a size is never negative, so any non-null model returns its data.
    private fun extractList(model: SubscriptionListModel?): List<SubscriptionModel>? =
        if (model == null || model.data.size < 0) {
            null
        } else {
            model.data
        }

    // Results that arrive before attach are dropped; a non-empty list is sorted in place, and the
    // view is rebuilt only if the list differs, so an identical reload keeps the current
    // selection.
    private fun onSubscriptionsLoaded(subscriptionModels: List<SubscriptionModel>?) {
        if (this.activity == null) {
            return
        }
        if (!StringUtils.isEmpty(subscriptionModels)) {
            this.initPayUtil()
            Collections.sort(subscriptionModels, PeriodComparator())
            if (this.isListChanged(this.subscriptionList, subscriptionModels)) {
                this.subscriptionList = subscriptionModels
                this.showDatas()
            }
        } else {
            if (!this.isMainFirst) {
                this.activity?.dismissLoadingDialog()
            } else {
                this.isMainFirst = false
            }
            this.showRetry()
        }
    }

    // The same dialog handling and retry panel as an empty result, plus a log line.
    private fun onSubscriptionsError(throwable: Throwable) {
        if (this.activity == null) {
            return
        }
        if (!this.isMainFirst) {
            this.activity?.dismissLoadingDialog()
        } else {
            this.isMainFirst = false
        }
        this.showRetry()
        L.error("subscriptionGetItems error: " + throwable.message)
    }

    // Acts only on code 0 with a cached user; the new level and expiry are saved, auto_junk_file
    // and auto_safe are set to the VIP state, both events are posted and interstitials are turned
    // off for VIP users.
    private fun onUserLevelLoaded(responseModel: ResponseModel<UserLevelModel>?) {
        if (responseModel != null && responseModel.code == 0) {
            val model =
                KeyValueStore.getInstance().getObject("user_bean_key", UserModel::class.java)
            if (model != null) {
                val levelModel = responseModel.data
                if (levelModel != null) {
                    UserLevelManager.saveUserLevel(levelModel)
                    model.user_level = levelModel.user_level
                    model.expireTime = levelModel.expire_time
                    KeyValueStore.getInstance().putObject("user_bean_key", model)
                    val isVip = model.user_level != 0
                    KeyValueStore.getInstance().putBooleanMmkv("auto_junk_file", isVip)
                    KeyValueStore.getInstance().putBooleanMmkv("auto_safe", isVip)
                    EventBus.getInstance().post(AutoJunkEvent(isVip))
                    EventBus.getInstance().post(AutoSafeEvent(isVip))
                    InterstitialAds.setAdDisabled(isVip)
                }
                //刷新完成
                EventBus.getInstance().post(UserLoginEvent())
                this.showVipState(true, model.user_level != 0, model.expireTime)
            }
        }
    }

    private fun onCheckLoginError(throwable: Throwable) {
        L.error("checkLogin error: " + throwable.message)
    }

    // Swallows event-bus errors so that the subscription in attach does not fail.
    private fun ignoreError(throwable: Throwable) {}

    private fun onLoginRefresh(userLoginEvent: UserLoginEvent?) {
        this.refreshView(false)
    }

    // Runs only after attach has set the callback; a null model skips the success UI, but the user
    // level is still refreshed through checkLogin.
    private fun onOrderCreated(itemId: String, model: CreateOrderModel?) {
        if (this.vipCallBack != null) {
            this.activity?.dismissLoadingDialog()
            if (model != null) {
                this.onBuyResult(true, itemId)
            }
            this.checkLogin()

            val cacheStore = ACache.get(context)
            // After onClick's reset the key is just oldItem unless temp_item_id was set from
            // outside this view.
            cacheStore.remove(oldItem + temp_item_id)
        }
    }

    private fun onVerifyError(map: Map<String, String?>, throwable: Throwable) {
        KeyValueStore.getInstance().putObject("vip_pay", map)

        L.error("googlePayVerifyReceipt error: " + throwable.message)
    }

    // Sizes that differ return true, and two empty or null lists also return true; otherwise the
    // lists are compared element by element, so [A, B] against [A, C] returns true at index 1.
    fun isListChanged(old: List<SubscriptionModel>?, new: List<SubscriptionModel>?): Boolean {
        val sizeOld = old?.size ?: 0
        val sizeNew = new?.size ?: 0
        if (sizeOld != sizeNew) {
            return true
        }
        if (sizeOld == 0) { // but sizeNew == 0 as well
            return true
        }
        // check elements
        for (i in old?.indices!!) {
            if (old?.get(i) != new?.get(i)) {
                return true
            }
        }
        return false
    }

    companion object



}
