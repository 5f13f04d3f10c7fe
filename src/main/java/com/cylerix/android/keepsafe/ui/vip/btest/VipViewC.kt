/*
 * Shows a subscription paywall inside a FrameLayout: it inflates its own layout, loads plans from
 * the server, lets the user pick the yearly or monthly plan, and runs the purchase through
 * GooglePayUtil. The host must call init before the view is used, because init stores the
 * activity, callback and pay helper that later steps rely on. A buy click either reuses an order
 * id cached in ACache for the item or asks the server to create one, then launches the purchase.
 * The purchase token is then sent for server verification, after which the user level is reloaded,
 * saved in KeyValueStore and broadcast on the EventBus. checkIndex, yearData, monthData,
 * temp_item_id and temp_order_id carry the selection and order across these asynchronous steps.
 */
package com.cylerix.android.keepsafe.ui.vip.btest

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.cylerix.android.keepsafe.data.net.model.CreateOrderModel
import com.cylerix.android.keepsafe.data.net.model.SubscriptionListModel
import com.cylerix.android.keepsafe.data.net.model.SubscriptionModel
import com.cylerix.android.keepsafe.data.net.model.UserLevelModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.util.GooglePayUtil
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.common.UserModel
import com.pelrivik.android.base.net.model.ResponseModel
import com.pelrivik.android.base.utils.L
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import com.pelrivik.android.base.utils.CommonUtil
import com.pelrivik.android.base.utils.TimeUtil
import app.storage.KeyValueStore
import app.storage.NetworkUtil
import app.storage.StringUtils
import app.analytics.EventTracker
import app.config.AppCache2
import com.cylerix.android.keepsafe.data.DataManager
import app.main.android.core.event.AutoJunkEvent
import app.main.android.core.event.AutoSafeEvent
import app.main.android.core.event.UserLoginEvent
import app.ui.dialog.CommonTipDialog
import app.ui.base.BaseListFragment
import app.vip.show.VipCallback
import app.vip.show.VipItemsProvider
import app.vip.show.VipShowAdapter
import com.cylerix.android.keepsafe.util.ACache
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.NetworkUtils
import app.ads.interstitial.SchedulerProvider
import com.cylerix.android.keepsafe.util.ToastUtils
import app.ads.interstitial.UserLevelManager
import com.cylerix.android.keepsafe.R as KeepsafeR

/**
 * Acts as the pay helper's callback, the click listener for plan rows and buttons, and the success
 * dialog's confirm listener, so one object receives every event of the purchase flow.
 */
class VipViewC : FrameLayout, GooglePayUtil.PurchaseCallback, View.OnClickListener, CommonTipDialog.ConfirmListener {
    override fun onPurchaseSuccess(receipt: Purchase) {
    }

    override fun onReplaceSuccess() {


    }

    /**
     * The loading dialog is dismissed here only when the host is not MainActivity; the failure
     * text from the pay helper is always shown as a toast.
     */
    override fun onPurchaseFailed(desc: String?) {
        if (activity !is MainActivity) {
            activity?.dismissLoadingDialog()
        }
        ToastUtils.show(desc)

    }

    override fun onUserCancelled() {
    }

    /**
     * The purchase token goes straight to server verification. onPurchaseSuccess is empty, so this
     * callback is the only thing that drives verification.
     */
    override fun onPurchaseToken(mToken: String) {
        verifyReceipt(mToken)
    }

    /**
     * Created in init from the host activity and null before that, so the safe calls that start
     * purchases do nothing until init has run.
     */
    private var payUtil: GooglePayUtil? = null

    private var activity: BaseActivity? = null
    private var vipCallBack: VipCallback? = null
    private var successDialog: CommonTipDialog? = null
    /**
     * Selected plan: 0 for the yearly row, 1 for the monthly row. It decides which model btn_buy
     * buys and which success event is tracked. verifyReceipt also falls back to the list entry at
     * this index when no item id was recorded.
     */
    private var checkIndex = 0
    private var subscriptionModelList: List<SubscriptionModel>? = null
    /**
     * When true, the next step that would dismiss the loading dialog resets the flag to false
     * instead, so one dismissal is skipped. It also suppresses the page-show event in
     * refreshVipState.
     */
    private var loadingSkip = false
    /**
     * Value passed to init: 1 and 2 select specific page-show events, and any other value uses the
     * generic Vip_Show event.
     */
    private var showSource = 0
    var showToast = false
    var yearData: SubscriptionModel? = null
    var monthData: SubscriptionModel? = null

    /**
     * Server order id for the purchase in progress. It is reset to 0 on each buy click, filled
     * from the cache or from onOrderCreated before the purchase starts, and sent with the receipt.
     */
    var temp_order_id = 0L

    /**
     * A null context falls back to the application context from AppContextHolder. The layout is
     * inflated at once, so its views exist before init looks them up.
     */
    constructor(context: Context?, attrs: AttributeSet? = null) : super(
        context ?: AppContextHolder.getInstance().getContext(),
        attrs
    ) {
        initView()
    }


    /**
     * Lets initGooglePay call launchSubscription only once per view, even when the plan list loads
     * several times.
     */
    var initPay = false

    /**
     * Item id of the plan being bought. It is cleared on each buy click and set only on the
     * new-order path of createOrder. The cached-order path leaves it empty, so verifyReceipt fills
     * it from the selected list entry.
     */
    var temp_item_id = ""
    /**
     * Prefix of the ACache key that holds an order id per item. The key is this text followed by
     * the item id.
     */
    val oldItem : String = "oldItem"

    /**
     * Call once after construction. It subscribes to login events tied to the activity's
     * lifecycle, creates the pay helper and triggers the first refresh with page tracking.
     */
    fun init(activity: BaseActivity, baseListFragment: BaseListFragment?, showSource: Int, onVipCallBack: VipCallback) {
        this.activity = activity
        this.showSource = showSource
        this.vipCallBack = onVipCallBack
        // Listen user login event
        EventBus.getDefault()
                .toFlowable(UserLoginEvent::class.java)
                .compose((this.activity as RxAppCompatActivity?)?.bindToLifecycle())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe({ onUserLoggedIn(this, it as UserLoginEvent) },
                        { ignoreError(it) })

        // The pay helper must exist before refreshVipState runs, because a loaded plan list calls
        // initGooglePay, which uses it.
        payUtil = GooglePayUtil(this.activity)
        refreshVipState(true)

        // The close button finishes the host activity directly and does not go through the
        // VipCallback.
        findViewById<ImageView>(KeepsafeR.id.close).setOnClickListener { closeActivity(activity, it) }
    }


    override fun onClick(v: View?) {
        // isFastClick debounces repeated taps. A plan-row click with no loaded plans closes the
        // page through the callback. With no network it only shows a toast.
        if (CommonUtil.isFastClick()) {
            return
        }
        var item: SubscriptionModel? = null

        when (v?.id) {
            R.id.rl_item_1 -> {
                if (StringUtils.isEmpty(subscriptionModelList)) {
                    vipCallBack?.onClose()
                    return
                }
                // net work error
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtils.show(R.string.network_error_desc)
                    return
                }
                EventTracker.onEvent("VIP_1Year_Click")
                selectPlan(0)
                // txv_year holds the text built in bindYearPlan and is shown only while the yearly
                // row is selected.
                findViewById<TextView>(KeepsafeR.id.txv_year).visibility = View.VISIBLE
            }
            R.id.rl_item_2 -> {
                if (StringUtils.isEmpty(subscriptionModelList)) {
                    vipCallBack?.onClose()
                    return
                }
                // net work error
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtils.show(R.string.network_error_desc)
                    return
                }

                EventTracker.onEvent("VIP_1Month_Click")

                selectPlan(1)

                findViewById<TextView>(KeepsafeR.id.txv_year).visibility = View.INVISIBLE
            }

            R.id.btn_buy -> {
                when (checkIndex) {
                    0 -> {
                        item = yearData
                        EventTracker.onEvent("Vip_1_buy_Click")
                        EventTracker.onEvent("VIP_1Year_BuyClick")
                    }
                    1 -> {
                        item = monthData
                        EventTracker.onEvent("Vip_2_buy_Click")
                        EventTracker.onEvent("VIP_1Month_BuyClick")
                    }
                    // Index 2 only tracks events and leaves item null, so the order below is
                    // requested with an empty item id.
                    2 -> {
                        EventTracker.onEvent("Vip_3_buy_Click")
                        EventTracker.onEvent("VIP_1Year_BuyClick")
                    }
                }

                // net work error
                if (!NetworkUtil.isNetworkAvailable(activity) || StringUtils.isEmpty(subscriptionModelList)) {
                    ToastUtils.show(R.string.network_error_desc)
                    return
                }
                // Clearing both values makes each buy start fresh; createOrder or onOrderCreated
                // refills them before the purchase launches.
                temp_item_id = ""
                temp_order_id = 0

                createOrder(item?.item_id ?: "")
            }
            R.id.btn_restart ->  { // refresh
                // Retry repeats the state refresh without tracking a page-show event.
                refreshVipState(false)
            }
        }
    }

    // 更新界面显示
    fun updateVipView(justRefresh: Boolean, isVip: Boolean, vipExpireTime: Long?) {
        // Non-VIP users get the plan list loaded and the purchase layout shown. VIP users get the
        // plan rows and buy button hidden, and the subscribed layout with the expiry date shown
        // instead.
        if (!isVip) {
            loadSubscriptionList()
            // btn_buy
            findViewById<TextView>(KeepsafeR.id.btn_buy)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(KeepsafeR.id.layout_vip_true).visibility = View.GONE
            findViewById<RelativeLayout>(KeepsafeR.id.layout_vip_false).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(KeepsafeR.id.ll_vip_item)?.visibility = View.GONE
            findViewById<TextView>(KeepsafeR.id.btn_buy)?.visibility = View.GONE

            findViewById<RelativeLayout>(KeepsafeR.id.layout_vip_true).visibility = View.VISIBLE
            findViewById<RelativeLayout>(KeepsafeR.id.layout_vip_false).visibility = View.GONE
            findViewById<View>(KeepsafeR.id.view_top).visibility = View.GONE

            // The date comes from the UserModel stored under user_bean_key, formatted as
            // yyyy/MM/dd, and is appended to the more_txt_subscribeto string.
            val expireTime = TimeUtil.format2(KeyValueStore.getInstance().getObject("user_bean_key", UserModel::class.java).expireTime, "yyyy/MM/dd")

            findViewById<TextView>(KeepsafeR.id.time).text = context.getString(R.string.more_txt_subscribeto) + expireTime

        }
    }

    // 刷新vip客户端状态
    fun refreshVipState(justRefresh: Boolean) {
        // track page show
        if (justRefresh && !loadingSkip) {
            // Page-show tracking runs only for the first refresh from init (justRefresh true) and
            // only while loadingSkip is false.
            when (showSource) {
                1 -> EventTracker.onEvent("Home_Tab_Vip_Sum_Show")
                2 -> EventTracker.onEvent("Open_Vip_Show")
                else -> EventTracker.onEvent("Vip_Show")
            }
        }

        // The list load starts here only when canPay is false. For non-VIP users, updateVipView
        // also starts it.
        if (!canPay()) {
            loadSubscriptionList()
        }

        // update user state
        val userModel = KeyValueStore.getInstance().getObject("user_bean_key", UserModel::class.java)
        // With no stored UserModel the layout is left as it is.
        if (userModel != null) {
            // Any non-zero user_level counts as VIP.
            val isVip = userModel.user_level != 0
            val vipExpireTime = userModel.expireTime
            updateVipView(justRefresh, isVip, vipExpireTime)
        }

    }

    // show retry button
    fun showRetry() {
        // The network toast appears only when AppCache2.toastMode is 1. The buy area is swapped
        // for the retry layout, and the callback's onClose is still called, so the host may close
        // the page while the retry button is showing.
        if (AppCache2.toastMode == 1) {
            ToastUtils.show(R.string.network_error_desc)
        }

        findViewById<LinearLayout>(KeepsafeR.id.buy)?.visibility = View.GONE
        findViewById<RelativeLayout>(KeepsafeR.id.rl_restart)?.visibility = View.VISIBLE

        if (this.vipCallBack != null) {
            vipCallBack?.onClose()
        }
    }


    // highlight the selected plan
    fun selectPlan(selectType: Int) {
        // Only 0 and 1 are handled; any other value leaves checkIndex and the highlight unchanged.
        // The selected row gets bg_btn_blue and the success icon, the other row gets no background
        // and the fail icon, and only the selected plan's discount label is shown.
        when (selectType) {
            0 -> {
                checkIndex = 0
                findViewById<RelativeLayout>(KeepsafeR.id.rl_item_1)?.background = ContextCompat.getDrawable(context, R.drawable.bg_btn_blue)
                findViewById<RelativeLayout>(KeepsafeR.id.rl_item_2)?.background = null

                findViewById<ImageView>(KeepsafeR.id.iv1)?.setImageResource(R.drawable.ic_success)
                findViewById<ImageView>(KeepsafeR.id.iv2)?.setImageResource(R.drawable.ic_fail)


                findViewById<TextView>(KeepsafeR.id.txv_data1).visibility = View.VISIBLE
                findViewById<TextView>(KeepsafeR.id.txv_data2).visibility = View.GONE

            }
            1 -> {
                checkIndex = 1
                findViewById<RelativeLayout>(KeepsafeR.id.rl_item_1)?.background = null
                findViewById<RelativeLayout>(KeepsafeR.id.rl_item_2)?.background = ContextCompat.getDrawable(context, R.drawable.bg_btn_blue)

                findViewById<ImageView>(KeepsafeR.id.iv1)?.setImageResource(R.drawable.ic_fail)
                findViewById<ImageView>(KeepsafeR.id.iv2)?.setImageResource(R.drawable.ic_success)

                findViewById<TextView>(KeepsafeR.id.txv_data1).visibility = View.GONE
                findViewById<TextView>(KeepsafeR.id.txv_data2).visibility = View.VISIBLE

            }
        }
    }

    // 加载订阅项
    fun loadSubscriptionList() {
        try {
            // Fetches the plans and maps the response to its data list on the io scheduler, then
            // handles the result on the main thread, bound to the host's lifecycle. A non-empty
            // list is stored, starts the pay helper once and rebinds the plans. An empty list or
            // an error dismisses the loading dialog (unless loadingSkip takes that turn) and shows
            // the retry layout. Exceptions thrown while building the chain are swallowed.
            DataManager.getInstance().getSubscriptionItems().map { models: SubscriptionListModel? -> extractPlans(models) }
                    .compose((this.activity as RxAppCompatActivity?)?.bindToLifecycle())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({
                        // activity is set only by init, so results that arrive before init are
                        // dropped.
                        if (activity == null) {
                            return@subscribe
                        }
                        if (!StringUtils.isEmpty(it)) {
                            subscriptionModelList = it
                            initGooglePay()
                            refreshPlans()
                        } else {
                            if (!loadingSkip) {
                                activity?.dismissLoadingDialog()
                            } else {
                                loadingSkip = false
                            }
                            showRetry()
                        }
                    },
                    { // hide loading progress
                        if (activity == null) {
                            return@subscribe
                        }
                        if (!loadingSkip) {
                            activity?.dismissLoadingDialog()
                        } else {
                            loadingSkip = false
                        }
                        showRetry()
                        L.b("subscriptionGetItems error: " + it.message)
                    })
        } catch (e: Throwable) {
            // ignore
        }
    }


    fun refreshPlans() {
        // hide loading progress
        activity?.dismissLoadingDialog()

        // When both plans are bound and the list still holds equal models for periods 6 and 3, the
        // method returns before redrawing. A repeat load therefore keeps the user's current
        // selection.
        if (yearData != null && monthData != null) {
            val yearData1 = subscriptionModelList?.firstOrNull { it?.period == 6 }
            val monthData1 = subscriptionModelList?.firstOrNull { it?.period == 3 }
            if (yearData == yearData1 && monthData == monthData1) {
                return
            }
        }

        if (StringUtils.isEmpty(subscriptionModelList)) {
            return
        }

        findViewById<LinearLayout>(KeepsafeR.id.buy)?.visibility = View.VISIBLE
        findViewById<RelativeLayout>(KeepsafeR.id.rl_restart)?.visibility = View.GONE

        if (!loadingSkip) {
            activity?.dismissLoadingDialog()
        } else {
            loadingSkip = false
        }
        findViewById<LinearLayout>(KeepsafeR.id.ll_vip_item)?.visibility = View.VISIBLE
        findViewById<TextView>(KeepsafeR.id.btn_buy)?.visibility = View.VISIBLE

        // Both secondary rows are hidden first. bindMonthPlan makes row 2 visible again only if it
        // binds, and row 3 stays hidden.
        findViewById<RelativeLayout>(KeepsafeR.id.rl_item_2)?.visibility = View.GONE
        findViewById<VipRelativeLayout>(KeepsafeR.id.rl_item_3)?.visibility = View.GONE

        // The monthly plan is bound only when the yearly plan binds. After that the yearly row is
        // always selected.
        if (bindYearPlan()) {
            bindMonthPlan()
        }

        selectPlan(0)
    }

    //填充月数据
    fun bindMonthPlan(): Boolean {
        // Takes the first plan with period 3. It returns false when there is no such plan or it
        // has no country_price; in the second case monthData is already set while the row stays
        // hidden.
        var item: SubscriptionModel? = null
        var data = subscriptionModelList?.filter { it?.period == 3 }// month
        if (data?.isNotEmpty() == true) {
            item = data[0]
        }
        if (item == null) {
            return false
        }

        monthData = item
        if (monthData?.country_price == null) {
            return false
        }

        // item
        findViewById<RelativeLayout>(KeepsafeR.id.rl_item_2)?.visibility = if (monthData == null) View.GONE else View.VISIBLE

        val z3PriceMonth = context.resources.getString(R.string.lock_txt_vip_month) // month

        // tv21 and tv22 use the same format string, with the discount price and the original
        // price.
        findViewById<TextView>(KeepsafeR.id.tv21)?.text = String.format(z3PriceMonth, monthData?.country_price?.discount_price)

        findViewById<TextView>(KeepsafeR.id.tv22)?.text =  String.format(z3PriceMonth, monthData?.country_price?.original_price)



        // The save value is framed as a label; for example, save "30%" gives " 30% Off".
        findViewById<TextView>(KeepsafeR.id.txv_data2)?.text = " " + monthData?.country_price?.save + " Off"

        return true
    }



    // 填充年数据
    fun bindYearPlan(): Boolean {
        // Follows the same rules as bindMonthPlan, using period 6. yearData is assigned before the
        // price check, so refreshPlans compares against it even when binding stopped.
        var item: SubscriptionModel? = null
        var data = subscriptionModelList?.filter { it?.period == 6 }
        if (data?.isNotEmpty() == true) {
            item = data[0]
        }
        if (item == null) {
            return false
        }

        yearData = item
        if (yearData?.country_price == null) {
            return false
        }

        // item
        val z3 = context.resources.getString(R.string.lock_txt_vip_price)
        findViewById<TextView>(KeepsafeR.id.tv12)?.text = String.format(z3, yearData?.country_price?.discount_price)

        findViewById<TextView>(KeepsafeR.id.txv_data1)?.text = " " + yearData?.country_price?.save + " Off"

        // The discount price is used twice: in tv12 through lock_txt_vip_price, and in txv_year
        // through lock_txt_vip_try.
        val str = context.getString(R.string.lock_txt_vip_try, yearData?.country_price?.discount_price)
        findViewById<TextView>(KeepsafeR.id.txv_year).text = str
        findViewById<TextView>(KeepsafeR.id.btn_buy)?.visibility = View.VISIBLE

        return true
    }


    fun showSuccessDialog() {
        // Nothing is shown when the activity is finishing or missing. The listener routes the
        // dialog's confirm to onConfirm, which closes the page through the callback.
        if (this.activity?.isFinishing == false) {
            successDialog = CommonTipDialog()
            successDialog?.setContent(context.getString(R.string.toast_subscribe_succeed))
            if (this.activity?.isFinishing == false) {
                successDialog?.show(activity?.supportFragmentManager)
            }
            successDialog?.listener = this
        }
    }

    // handle the subscribe result
    fun onSubscribeResult(result: Boolean) {
        if (result) {
            // Success events are tracked for index 0 and 1 only.
            when (checkIndex) {

                0 -> EventTracker.onEvent("Vip_1_buyseccuessed_Click")
                1 -> EventTracker.onEvent("Vip_2_buyseccuessed_Click")
            }
            // RESULT_OK is set before the dialog appears, so the caller sees success even if the
            // user leaves without confirming.
            activity?.setResult(Activity.RESULT_OK)
            showSuccessDialog()
        }
        else{
            ToastUtils.show(R.string.toast_subscribe_failed)
        }
    }


    fun initView() {
        // The inflated views are children of this frame, and the click listeners set here all
        // route to onClick.
        LayoutInflater.from(context).inflate(R.layout.layout_vip_c, this)

        findViewById<RelativeLayout>(KeepsafeR.id.rl_item_1)?.setOnClickListener(this)
        findViewById<RelativeLayout>(KeepsafeR.id.rl_item_2)?.setOnClickListener(this)
        findViewById<TextView>(KeepsafeR.id.btn_buy)?.setOnClickListener(this)
        findViewById<Button>(KeepsafeR.id.btn_restart)?.setOnClickListener(this)

        findViewById<RecyclerView>(KeepsafeR.id.recyclerView).let {
            // The feature list from VipItemsProvider is shown in a four-column grid.
            it.layoutManager = GridLayoutManager(context, 4)
            val vipItems = VipItemsProvider.buildItems()
            it.adapter = VipShowAdapter(context, vipItems)
        }
    }

    fun hasPayUtil(): Boolean {
        // True once init has run.
        return payUtil != null
    }

    fun initGooglePay() {
        if (!initPay) {
            payUtil?.launchSubscription(null, this)
            initPay = true
        }
    }


    fun canPay(): Boolean {
        // Depends only on network availability from NetworkUtils, not on the billing connection.
        return NetworkUtils.isAvailable()
    }

    fun verifyReceipt(mToken: String) {

        // Sends the package name, item id, order id and purchase token to the server.
        val params = HashMap<String,Any>()

        // default
        val packageName = context.packageName
        params.put("package_name", packageName)

        // item
        if (temp_item_id.isEmpty()){
            // The plan list must be loaded by now; the entry is chosen by list position
            // checkIndex, not by plan period.
            temp_item_id = subscriptionModelList!![checkIndex].item_id
        }

        params.put("item_id", temp_item_id)
        params.put("order_id",temp_order_id)
        params.put("receipt_data", mToken)

        try {
                // Success goes to onOrderCompleted. An error stores the params under vip_pay
                // through saveFailedReceipt.
                DataManager.getInstance().verifyOrder(params).compose(SchedulerProvider.applySchedulers())
                    .subscribe({ onOrderCompleted(this, it) },
                            { saveFailedReceipt(params, it) })
        } catch (e: Throwable) {
            // ignore
        }
    }

    private fun onUserLevelLoaded(vipView: VipViewC, model: ResponseModel<UserLevelModel>?) {
        // A response is applied only when its code is 0 and a UserModel is stored. The level and
        // expiry are copied into that model and saved. The auto_junk_file and auto_safe flags,
        // their events, and ad disabling all follow the new VIP state.
        if (model != null && model.code == 0) {

            val userModel = KeyValueStore.getInstance()
                .getObject("user_bean_key", UserModel::class.java)
            if (userModel != null) {
                model.data?.let {

                    UserLevelManager.save(it as UserLevelModel)

                    userModel.user_level = (model.data as UserLevelModel).user_level
                    userModel.expireTime = (model.data as UserLevelModel).expire_time
                    KeyValueStore.getInstance().putObject("user_bean_key", userModel)

                    val isVip = userModel.user_level != 0
                    KeyValueStore.getInstance().putBoolean("auto_junk_file", isVip)
                    KeyValueStore.getInstance().putBoolean("auto_safe", isVip)

                    EventBus.getDefault().post(AutoJunkEvent(isVip))	// junk
                    EventBus.getDefault().post(AutoSafeEvent(isVip))	// safe

                    InterstitialAds.setAdDisabled(isVip)
                }

                // Update login event
                EventBus.getDefault().post(UserLoginEvent())
                val isVip = userModel.user_level != 0
                vipView.updateVipView(true, isVip, userModel.expireTime)
            }
        }
    }

    fun createOrder(item_id : String){


        //判断是否有订单ID
        val Order = ACache.get(context).getAsString("$oldItem$item_id")
        if (!Order.isNullOrEmpty() && Order != ""){
            temp_order_id =Order!!.toLong()
            payUtil?.purchase(item_id)

        }else{
            val params = HashMap<String,Any>()

            // default
            val packageName = context.packageName
            params.put("package_name", packageName)

            // item
            params.put("item_id", item_id)
            // Only this path records temp_item_id. On the cached path it stays empty until
            // verifyReceipt fills it.
            temp_item_id = item_id


            try {
                DataManager.getInstance().createOrder(params)
                    .compose(SchedulerProvider.applySchedulers())
                    .subscribe({ onOrderCreated(this,item_id,it) },
                            { logCheckLoginFailure(it) })
            } catch (e: Throwable) {
                ;
            }
        }
    }

    override fun onConfirm() { // close window
        // Called from the success dialog's confirm.
        vipCallBack?.onClose()
    }

    fun queryOrder()
    {
        try {
                // Reloads the user level through checkLogin, bound to the host's lifecycle. Errors
                // are only logged.
                DataManager.getInstance().checkLogin()
                    .compose((this.activity as RxAppCompatActivity?)?.bindToLifecycle())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe({ onUserLevelLoaded(this,it) },
                            { logCheckLoginError(it) })
        } catch (e: Throwable) {
            // ignore
        }
    }

    companion object {

        /**
         * Error handler for the login-event subscription; it discards the error.
         */
        private fun ignoreError(error: Throwable) {
            ;
        }

        private fun closeActivity(activity: BaseActivity, view: View) {
            activity.finish()
        }

        // log error
        private fun logCheckLoginError(it: Throwable) {
            L.b("checkLogin error: " + it.message)
        }

        // log error
        private fun logCheckLoginFailure(it: Throwable) {
            // Handles createOrder failures, using the same log text as logCheckLoginError.
            L.b("checkLogin error: " + it.message)
        }

        // receive user login event
        private fun onUserLoggedIn(vipView: VipViewC, event: UserLoginEvent) {
            // refresh vip state
            vipView.refreshVipState(false)
        }

        private fun saveFailedReceipt(params: HashMap<String, Any>, error: Throwable) {
            // Stores the whole param map under vip_pay, replacing any earlier entry, so only the
            // latest failed verification is kept.
            KeyValueStore.getInstance().putObject("vip_pay", params)
            L.b("googlePayVerifyReceipt error: " + error.message)
        }

        private fun onOrderCompleted(vipView: VipViewC, model: CreateOrderModel?) {

            // Does nothing when no callback is set. Only a non-null model counts as success; the
            // user-level query and the cache removal run in either case.
            if (vipView.vipCallBack != null) {
                // hide progress
                vipView?.activity?.dismissLoadingDialog()
                if (model != null) {
                    vipView.onSubscribeResult(true)
                }
                vipView.queryOrder()
                // temp_item_id is set by verifyReceipt at this point, so this removes the order id
                // that createOrder used.
                ACache.get(vipView.context).remove("${vipView.oldItem}${vipView.temp_item_id}")
            }
        }

        private fun onOrderCreated(vipView: VipViewC, item_id: String, model: CreateOrderModel?) {
            // The order id is kept in the field for verification and in ACache, so a repeat buy of
            // the same item within the cache lifetime skips order creation. The purchase launches
            // right after.
            vipView.temp_order_id = model!!.data.order_id
            ACache.get(vipView.context).put("${vipView.oldItem}$item_id", model.data.order_id.toString(), 600)
            vipView.payUtil?.purchase(item_id)
        }

        private fun extractPlans(models : SubscriptionListModel?) : List<SubscriptionModel>? {
            // The size test holds for any list, so the result depends only on models being
            // non-null.
            if (models != null && models.data.size >= 0) {
                return models.data
            }
            return null;
        }


    }



}
