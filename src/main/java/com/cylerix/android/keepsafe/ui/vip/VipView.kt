/*
 * Shows a subscription paywall: a FrameLayout that inflates its own layout, lists up to three
 * priced plans, tracks which plan is selected and passes purchases to a GooglePayUtil billing
 * helper. A host calls attachView with its activity, an entrance code and a VipCallback. That call
 * listens for login events, creates the billing helper, builds the feature grid and runs
 * updateUserState. For users who are not VIP, loadSubscriptions fetches the plans into
 * subscriptionModels, and showContent then binds the plan rows. A finished purchase goes through
 * onPurchaseSuccess to verifyReceipt, then checkLoginStatus stores the new user level and redraws
 * the header through updateVipUi.
 */
package com.cylerix.android.keepsafe.ui.vip

import android.app.Activity
import android.content.Context
import android.graphics.Paint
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
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.cylerix.android.keepsafe.R as SafeR
import com.cylerix.android.keepsafe.data.net.model.SubscriptionModel
import com.cylerix.android.keepsafe.data.net.model.UserLevelModel
import app.vip.show.VipShowData
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.util.GooglePayUtil
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.common.UserModel
import com.pelrivik.android.base.net.model.ResponseModel
import com.pelrivik.android.base.utils.L
import app.base.AppContextHolder
import com.pelrivik.android.base.EventBus
import com.pelrivik.android.base.utils.TimeUtil
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.NetworkUtil
import app.storage.StringUtils
import app.storage.KeyValueStore
import app.analytics.EventTracker
import app.event.PurchaseEvent
import app.config.AppCache2
import app.keepsafe.android.core.config.PagerConfig
import app.main.android.core.event.AutoJunkEvent
import app.main.android.core.event.AutoSafeEvent
import app.main.android.core.event.UserLoginEvent
import app.ui.base.BaseListFragment
import com.cylerix.android.keepsafe.data.DataManager
import app.vip.show.VipCallback
import app.vip.show.VipShowAdapter
import app.vip.show.VipItemsProvider
import app.ui.dialog.CommonTipDialog
import app.ads.interstitial.NetworkUtils
import com.cylerix.android.keepsafe.util.ToastUtils
import app.ads.interstitial.UserLevelManager
import com.cylerix.android.keepsafe.util.ACache
import app.ads.interstitial.InterstitialAds
import app.ads.interstitial.SchedulerProvider
import app.toolkit.display.DimenUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

/**
 * Acts as the click listener for its own plan rows and buttons, as the purchase callback for the
 * billing helper and as the confirm listener of the success dialog.
 */
class VipView : FrameLayout, GooglePayUtil.PurchaseCallback, View.OnClickListener,
    CommonTipDialog.ConfirmListener {
    /**
     * Stays null until attachView; while it is null, buyItem does nothing and isPayAvailable
     * returns false.
     */
    private var payUtil: GooglePayUtil? = null
    /**
     * Host activity set by attachView. It supplies lifecycle binding for every Rx chain, loading
     * dialogs, strings and the fragment manager; several callbacks drop their result when it is
     * null.
     */
    private var activity: BaseActivity? = null
    private var vipCallBack: VipCallback? = null
    /**
     * Selected plan index, 0 to 2, starting at 0; the buy button reads
     * subscriptionModels[checkIndex].
     */
    private var checkIndex = 0
    /**
     * Null until loadSubscriptions receives a non-empty list; the click handlers and showContent
     * treat empty or null as "no plans loaded".
     */
    private var subscriptionModels: List<SubscriptionModel>? = null
    /**
     * Set only by setIsMainFirst. While it is true, the loading dialog is neither shown nor
     * dismissed and show events are not reported; the first load result clears it.
     */
    private var mainFirst = false
    private var entrance = 0//1 home  2开屏（打开的）
    var showToast = false
    /**
     * Suffix of the ACache key that verifyReceipt removes after a successful verification; it is
     * cleared before each purchase.
     */
    var temp_item_id = ""
    val oldItem = "oldItem"
    /**
     * Makes queryPurchases start the billing helper only once for each view instance.
     */
    var initPay = false

    /**
     * The fast-click guard drops repeated taps, so a double tap cannot start two purchases.
     */
    override fun onClick(view: View?) {
        if (CommonUtil.isFastClick()) return
        when (view?.id) {
            R.id.rl_item_1 -> {
                // With no plans loaded, tapping a row closes the page through the callback instead
                // of selecting a plan.
                if (StringUtils.isEmpty(subscriptionModels)) {
                    vipCallBack?.onClose()
                    return
                }
                if (!NetworkUtil.isConnected(activity)) {
                    ToastUtils.show(R.string.network_error_desc)
                    return
                }
                reportEvent("VIP_1Month_Click")
                selectPlan(0)
            }
            R.id.rl_item_2 -> {
                if (StringUtils.isEmpty(subscriptionModels)) {
                    vipCallBack?.onClose()
                    return
                }
                if (!NetworkUtil.isConnected(activity)) {
                    ToastUtils.show(R.string.network_error_desc)
                    return
                }
                reportEvent("VIP_1Quarter_Click")
                selectPlan(1)
            }
            R.id.rl_item_3 -> {
                if (StringUtils.isEmpty(subscriptionModels)) {
                    vipCallBack?.onClose()
                    return
                }
                if (!NetworkUtil.isConnected(activity)) {
                    ToastUtils.show(R.string.network_error_desc)
                    return
                }
                reportEvent("VIP_1Year_Click")
                selectPlan(2)
            }
            // Both analytics events for the selected plan fire before the network and plan checks,
            // so a tap is counted even when no purchase starts.
            R.id.btn_buy -> {
                when (checkIndex) {
                    0 -> {
                        reportEvent("Vip_1_buy_Click")
                        reportEvent("VIP_1Month_BuyClick")
                    }
                    1 -> {
                        reportEvent("Vip_2_buy_Click")
                        reportEvent("VIP_1Quarter_BuyClick")
                    }
                    2 -> {
                        reportEvent("Vip_3_buy_Click")
                        reportEvent("VIP_1Year_BuyClick")
                    }
                }
                if (!NetworkUtil.isConnected(activity) || StringUtils.isEmpty(subscriptionModels)) {
                    ToastUtils.show(R.string.network_error_desc)
                    return
                }

                temp_item_id = ""
                temp_order_id = 0

                // Rows 2 and 3 are made visible only by bindSecondPlan and bindThirdPlan, and each
                // of those requires its index to exist in the list.
                val itemId = subscriptionModels!![checkIndex].item_id
                buyItem(itemId)
            }
            // Reloads state and plans without reporting show events, because showTip is false.
            R.id.btn_restart -> {
                updateUserState(false)
            }
        }
    }

    /**
     * Does nothing before attachView, because payUtil is still null.
     */
    fun buyItem(itemId: String) {
        payUtil?.purchase(itemId)
    }

    fun reportEvent(attr: String?) {
        EventTracker.onEvent(attr, activity)
    }

    /**
     * Runs as part of the constructor, so the layout and click listeners exist before attachView
     * is called.
     */
    init {
        initViews()
    }

    /**
     * A null context falls back to the application context held by AppContextHolder.
     */
    constructor(context: Context?, attrs: AttributeSet? = null) : super(
        context ?: AppContextHolder.getInstance().getContext(),
        attrs
    )

    /**
     * The order matters. The activity must be set before the login subscription binds to its
     * lifecycle, and payUtil must exist before updateUserState, because a successful plan load
     * calls queryPurchases on it.
     */
    fun attachView(
        activity: BaseActivity,
        detailUpdate: BaseListFragment?,
        entrance: Int,
        onVipCallBack: VipCallback
    ) {
        this.activity = activity
        this.entrance = entrance
        this.vipCallBack = onVipCallBack
        // Each UserLoginEvent reloads the page state on the main thread; errors go to a no-op
        // handler.
        EventBus.getInstance().toFlowable(UserLoginEvent::class.java)
            .compose(this.activity?.bindToLifecycle())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ f -> this.onLoginRefresh(f) }, { e -> ignoreError(e) })
        payUtil = GooglePayUtil(this.activity)
        setupList()
        loadVipItems()
        updateUserState(true)
    }

    /**
     * Runs with showTip false, so a login refresh reports no show events.
     */
    private fun onLoginRefresh(f: UserLoginEvent) {
        updateUserState(false)
    }

    /**
     * In this class only verifyReceipt calls it, and only with true. Success reports the event for
     * the selected plan, sets RESULT_OK on the host activity and shows a dialog whose confirm
     * closes the page.
     */
    fun onSubscribeResult(isSuccess: Boolean) {
        if (isSuccess) {
            when (checkIndex) {
                0 -> reportEvent("Vip_1_buyseccuessed_Click")
                1 -> reportEvent("Vip_2_buyseccuessed_Click")
                2 -> reportEvent("Vip_3_buyseccuessed_Click")
            }
            activity?.setResult(Activity.RESULT_OK)
            showSuccessDialog()
        } else {
            ToastUtils.show(R.string.toast_subscribe_failed)
        }
    }

    /**
     * Toggles three spacer views; the null checks let a layout without them pass through.
     */
    private fun setNullVisibility(isVisibility: Boolean) {
        if (findViewById<View?>(SafeR.id.v_null_1) != null) {
            findViewById<View?>(SafeR.id.v_null_1)?.visibility =
                if (isVisibility) View.VISIBLE else View.GONE
        }
        if (findViewById<View?>(SafeR.id.v_null_2) != null) {
            findViewById<View?>(SafeR.id.v_null_2)?.visibility =
                if (isVisibility) View.VISIBLE else View.GONE
        }
        if (findViewById<View?>(SafeR.id.v_null_3) != null) {
            findViewById<View?>(SafeR.id.v_null_3)?.visibility =
                if (isVisibility) View.VISIBLE else View.GONE
        }
    }

    /**
     * Fetches the user level. A success goes to onUserLevelLoaded, an error is logged, and an
     * exception thrown while building the chain is swallowed.
     */
    fun checkLoginStatus() {
        try {
            DataManager.getInstance().checkLogin().compose(activity?.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response -> onUserLevelLoaded(response) }, { throwable ->
                    onCheckLoginError(throwable)
                })
        } catch (e: Throwable) {
        }
    }

    /**
     * Passes this view to the billing helper as its callback; the initPay flag keeps repeated plan
     * reloads from calling it again.
     */
    fun queryPurchases() {
        if (!initPay) {
            payUtil?.launchSubscription(null, this)
            initPay = true
        }
    }

    /**
     * Inflates layout_vip into this FrameLayout and makes this view handle clicks for the three
     * plan rows and both buttons.
     */
    fun initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_vip, this)
        // Spacers show only on screens taller than 1920 px; for example, a height of 2340 shows
        // them and a height of exactly 1920 hides them.
        setNullVisibility(DimenUtil.getScreenHeight() > 1920)
        findViewById<RelativeLayout?>(SafeR.id.rl_item_1)?.setOnClickListener(this)
        findViewById<RelativeLayout?>(SafeR.id.rl_item_2)?.setOnClickListener(this)
        findViewById<RelativeLayout?>(SafeR.id.rl_item_3)?.setOnClickListener(this)
        findViewById<Button?>(SafeR.id.btn_buy)?.setOnClickListener(this)
        findViewById<Button?>(SafeR.id.btn_restart)?.setOnClickListener(this)
    }

    /**
     * updateVipUi also calls this, so the grid is rebuilt on every state refresh.
     */
    fun setupList() {
        setupRecyclerView()
    }


    fun isPayAvailable(): Boolean {
        return payUtil != null
    }

    /** A non-VIP user's page reloads its state and plans each time it is shown again. */
    fun isNeedRefresh(): Boolean = !isVip()

    /**
     * Decides whether plans are loaded in updateUserState and supplies the value that loadVipItems
     * writes to PagerConfig.vipEnabled.
     */
    fun isVip(): Boolean {
        return NetworkUtils.isVipUser()
    }

    /**
     * Returns false, and leaves row 1 untouched, when there are no plans or the first plan has no
     * country_price. Returning true is what lets showContent go on to bind plan 2.
     */
    fun bindFirstPlan(): Boolean {
        if (StringUtils.isEmpty(subscriptionModels) || subscriptionModels?.get(0)?.country_price == null)
            return false
        val subscriptionModel = subscriptionModels!![0]

        findViewById<TextView?>(SafeR.id.tv_discount_price_1)?.text =
            subscriptionModel?.country_price?.discount_price
        findViewById<TextView?>(SafeR.id.tv_original_price_1)?.text =
            subscriptionModel?.country_price?.original_price
        // The original price is drawn with a strike-through next to the discounted price.
        findViewById<TextView?>(SafeR.id.tv_original_price_1)?.paint?.flags =
            Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView?>(SafeR.id.tv_period_1)?.setText(
            UserLevelManager.getSubscriptionTextRes(subscriptionModel.period)
        )
        // A recommended plan shows "HOT"; any other plan shows "-" followed by its save value, so
        // a save of "30%" displays "-30%".
        if (subscriptionModel?.recommend == true) {
            findViewById<TextView?>(SafeR.id.tv_save_1)?.text = "HOT"
        } else {
            findViewById<TextView?>(SafeR.id.tv_save_1)?.text =
                "-" + subscriptionModel?.country_price?.save
        }
        // A trial plan is described with tip_try_out, filled with trial days, period name and
        // discount price; other plans use tip_auto_renew, filled with period name and price.
        findViewById<TextView?>(SafeR.id.tv_desc_1)?.text = if (subscriptionModel?.trial == true) {
            activity?.getString(
                R.string.tip_try_out,
                subscriptionModel.trial_days.toString(),
                activity?.getString(UserLevelManager.getSubscriptionTextRes(subscriptionModel.period)),
                subscriptionModel.country_price?.discount_price
            )
        } else {
            activity?.getString(
                R.string.tip_auto_renew,
                activity?.getString(UserLevelManager.getSubscriptionTextRes(subscriptionModel.period)),
                subscriptionModel.country_price?.discount_price
            )
        }
        findViewById<LinearLayout?>(SafeR.id.ll_buy)?.visibility = View.VISIBLE
        return true
    }

    /**
     * Needs at least two plans and a country_price at index 1. Only this method makes row 2
     * visible, and a true result lets showContent bind plan 3.
     */
    fun bindSecondPlan(): Boolean {
        if (StringUtils.isEmpty(subscriptionModels)) return false
        if ((subscriptionModels?.size ?: 0) < 2) {
            return false
        }
        if (subscriptionModels?.get(1)?.country_price == null)
            return false

        val subscriptionModel = subscriptionModels!![1]
        findViewById<RelativeLayout?>(SafeR.id.rl_item_2)?.visibility = View.VISIBLE
        findViewById<TextView?>(SafeR.id.tv_discount_price_2)?.text =
            subscriptionModel?.country_price?.discount_price
        findViewById<TextView?>(SafeR.id.tv_original_price_2)?.text =
            subscriptionModel?.country_price?.original_price
        findViewById<TextView?>(SafeR.id.tv_original_price_2)?.paint?.flags =
            Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView?>(SafeR.id.tv_period_2)?.setText(
            UserLevelManager.getSubscriptionTextRes(subscriptionModel.period)
        )

        if (subscriptionModel?.recommend == true) {

            findViewById<TextView?>(SafeR.id.tv_save_2)?.text = "HOT"
        } else {
            findViewById<TextView?>(SafeR.id.tv_save_2)?.text =
                "-" + subscriptionModel?.country_price?.save
        }
        findViewById<TextView?>(SafeR.id.tv_desc_2)?.text = if (subscriptionModel?.trial == true) {
            activity?.getString(
                R.string.tip_try_out,
                subscriptionModel.trial_days.toString(),
                activity?.getString(UserLevelManager.getSubscriptionTextRes(subscriptionModel.period)),
                subscriptionModel.country_price?.discount_price
            )
        } else {
            activity?.getString(
                R.string.tip_auto_renew,
                activity?.getString(UserLevelManager.getSubscriptionTextRes(subscriptionModel.period)),
                subscriptionModel.country_price?.discount_price
            )
        }
        return true
    }

    /**
     * Same checks as bindSecondPlan, for index 2. It returns nothing because no later plan depends
     * on it.
     */
    fun bindThirdPlan() {
        if (StringUtils.isEmpty(subscriptionModels)) return
        if ((subscriptionModels?.size ?: 0) < 3) {
            return
        }
        if (subscriptionModels?.get(2)?.country_price == null)
            return

        val subscriptionModel = subscriptionModels!![2]
        findViewById<RelativeLayout?>(SafeR.id.rl_item_3)?.visibility = View.VISIBLE
        findViewById<TextView?>(SafeR.id.tv_discount_price_3)?.text =
            subscriptionModel?.country_price?.discount_price
        findViewById<TextView?>(SafeR.id.tv_original_price_3)?.text =
            subscriptionModel?.country_price?.original_price
        findViewById<TextView?>(SafeR.id.tv_original_price_3)?.paint?.flags =
            Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView?>(SafeR.id.tv_period_3)?.setText(
            UserLevelManager.getSubscriptionTextRes(subscriptionModel.period)
        )
        if (subscriptionModel?.recommend == true) {
            findViewById<TextView?>(SafeR.id.tv_save_3)?.text = "HOT"
        } else {
            findViewById<TextView?>(SafeR.id.tv_save_3)?.text =
                "-" + subscriptionModel?.country_price?.save
        }

        findViewById<TextView?>(SafeR.id.tv_desc_3)?.text = if (subscriptionModel?.trial == true) {
            activity?.getString(
                R.string.tip_try_out,
                subscriptionModel.trial_days.toString(),
                activity?.getString(UserLevelManager.getSubscriptionTextRes(subscriptionModel.period)),
                subscriptionModel.country_price?.discount_price
            )
        } else {
            activity?.getString(
                R.string.tip_auto_renew,
                activity?.getString(UserLevelManager.getSubscriptionTextRes(subscriptionModel.period)),
                subscriptionModel.country_price?.discount_price
            )
        }
    }

    /**
     * A 4-column grid of items from VipItemsProvider; a new adapter replaces the old one on every
     * call.
     */
    fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(SafeR.id.recyclerview)
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.adapter = VipShowAdapter(context, VipItemsProvider.buildItems())
    }

    fun loadVipItems() {
        val vipList = ArrayList<VipShowData>()
        vipList.add(VipShowData(R.drawable.ic_vip_01, R.string.Subscribe_NoAD))
        vipList.add(VipShowData(R.drawable.ic_vip_02, R.string.Subscribe_VipFeedBack))
        vipList.add(VipShowData(R.drawable.ic_vip_03, R.string.Subscribe_AutoJunkfile))
        vipList.add(VipShowData(R.drawable.ic_vip_04, R.string.Subscribe_AutoSafe))

        // Publishes the current VIP flag for other screens to read through PagerConfig.
        PagerConfig.vipEnabled = isVip()
        // The scroll to the top runs after a 100 ms delay on the UI thread through the activity;
        // nothing scrolls while the activity is null.
        AppContextHolder.postDelayed({
            activity?.runOnUiThread {
                // 滚动到顶部
                findViewById<NestedScrollView?>(SafeR.id.nsv)?.smoothScrollTo(0, 0)
            }
        }, 100)
    }

    /**
     * Does nothing without plans. Otherwise it shows the plan area in place of the restart layout
     * and binds rows from scratch.
     */
    fun showContent() {
        if (StringUtils.isEmpty(subscriptionModels))
            return
        findViewById<RelativeLayout?>(SafeR.id.rl_vip_content)?.visibility = View.VISIBLE
        findViewById<RelativeLayout?>(SafeR.id.rl_restart)?.visibility = View.GONE
        // When mainFirst is set, no loading dialog was shown, so the flag is cleared instead of
        // dismissing one.
        if (!mainFirst) {
            activity?.dismissLoadingDialog()
        } else {
            mainFirst = false
        }
        findViewById<LinearLayout?>(SafeR.id.ll_vip_item)?.visibility = View.VISIBLE
        findViewById<LinearLayout?>(SafeR.id.ll_buy)?.visibility = View.VISIBLE
        // Rows 2 and 3 are hidden first, so a shorter plan list leaves them hidden after a reload.
        findViewById<RelativeLayout?>(SafeR.id.rl_item_2)?.visibility = View.GONE
        findViewById<RelativeLayout?>(SafeR.id.rl_item_3)?.visibility = View.GONE
        // The calls short-circuit. With two plans the third binding is skipped, and when plan 1
        // has no price no other row is bound.
        if (bindFirstPlan() && bindSecondPlan())
            bindThirdPlan()
        // Resets the selection to the first plan. Backgrounds are repainted only if another plan
        // was selected; for example, selecting index 2 and then reloading plans repaints to index
        // 0.
        selectPlan(0)
    }

    /**
     * Keeps the last success dialog; the field is replaced on each success.
     */
    private var dialog: CommonTipDialog? = null
    /**
     * Skipped when there is no activity or it is finishing. The listener makes the dialog's
     * confirm close the page.
     */
    fun showSuccessDialog() {
        if (activity == null || activity!!.isFinishing) return
        dialog = CommonTipDialog()
        dialog?.setContent(context.getString(R.string.toast_subscribe_succeed))
        if (activity?.isFinishing == false) {
            dialog?.show(activity?.supportFragmentManager)
        }
        dialog?.listener = this
    }

    /**
     * Shows a loading dialog unless mainFirst is set. A null response becomes a null list, which
     * the subscriber treats as empty.
     */
    fun loadSubscriptions() {
        if (!mainFirst) {
            activity?.showLoadingDialog()
        }
        try {
            DataManager.getInstance().getSubscriptionItems()
                .map { subscriptionListModel ->
                    if (subscriptionListModel == null || subscriptionListModel.data.size < 0) null else subscriptionListModel.data
                }
                .compose(activity?.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ subscriptionModels ->
                    if (activity == null) return@subscribe
                    // Plans are stored before queryPurchases and showContent, because showContent
                    // reads subscriptionModels.
                    if (!StringUtils.isEmpty(subscriptionModels)) {
                        this.subscriptionModels = subscriptionModels
                        queryPurchases()
                        showContent()
                    } else {
                        // An empty list is handled the same way as a request error: the loading
                        // dialog is closed, or mainFirst is cleared, and the restart layout is
                        // shown.
                        if (!mainFirst) {
                            activity?.dismissLoadingDialog()
                        } else {
                            mainFirst = false
                        }
                        showRestartLayout()
                    }
                }, { throwable ->
                    if (activity == null) return@subscribe
                    // Results that arrive with no activity are dropped, on both the success path
                    // and the error path.
                    if (!mainFirst) {
                        activity?.dismissLoadingDialog()
                    } else {
                        mainFirst = false
                    }
                    showRestartLayout()
                    L.b("subscriptionGetItems error: " + throwable.message)
                })
        } catch (e: Throwable) {
        }
    }

    /**
     * Call this before attachView so that the first load skips the loading dialog and show events.
     */
    fun setIsMainFirst() {
        mainFirst = true
    }

    /**
     * Shows a network-error toast only when AppCache2.networkState equals 1. It then swaps the
     * plan content for the restart layout and closes the page through the callback.
     */
    fun showRestartLayout() {
        if (AppCache2.networkState == 1) {
            ToastUtils.show(R.string.network_error_desc)
        }
        findViewById<RelativeLayout?>(SafeR.id.rl_vip_content)?.visibility = View.GONE
        findViewById<RelativeLayout?>(SafeR.id.rl_restart)?.visibility = View.VISIBLE
        vipCallBack?.onClose()
    }

    /**
     * Confirming the success dialog closes the page.
     */
    override fun onConfirm() {
        vipCallBack?.onClose()
    }

    /**
     * The loading dialog is left alone when the host is MainActivity; the failure message is
     * always shown as a toast.
     */
    override fun onPurchaseFailed(msg: String?) {
        if (activity !is MainActivity) {
            activity?.dismissLoadingDialog()
        }
        ToastUtils.showMessage(msg)
    }

    /**
     * 更新界面显示
     */
    fun updateUserState(showTip: Boolean) {
        // Reports one show event per call, chosen by entrance: 1 gives Home_Tab_Vip_Sum_Show, 2
        // gives Open_Vip_Show, anything else gives Vip_Show.
        if (showTip && !mainFirst) {
            when (entrance) {
                1 -> reportEvent("Home_Tab_Vip_Sum_Show")
                2 -> reportEvent("Open_Vip_Show")
                else -> reportEvent("Vip_Show")
            }
        }
        if (!isVip()) {
            loadSubscriptions()
        }
        // The header is redrawn only when a user object is stored under user_bean_key. A
        // user_level of 0 means not VIP and any other value means VIP; for example, level 2 draws
        // the VIP header.
        val userBean = KeyValueStore.getInstance().getObject("user_bean_key", UserModel::class.java)
        if (userBean != null) {
            updateVipUi(showTip, !(userBean == null || userBean.user_level == 0), userBean.expireTime)
        }

    }

    /**
     * Switches the header image and text color between VIP and regular, sets which labels are
     * visible, reports a show event and then decides whether the plan list is needed.
     */
    fun updateVipUi(
        showTips: Boolean,
        isVip: Boolean,
        expireTime: Long?
    ) {
        findViewById<ImageView?>(SafeR.id.iv_top)?.setImageResource(if (isVip) R.drawable.ima_vip_01 else R.drawable.ima_vip_02)
        findViewById<TextView?>(SafeR.id.tv_top)?.setTextColor(
            ContextCompat.getColor(
                context,
                if (isVip) R.color.vip_item else R.color.t6
            )
        )
        // The VIP header shows the title, the expiry date and the top-right label.
        if (isVip) {
            if (findViewById<TextView?>(SafeR.id.tv_top)?.visibility == View.GONE) {
                findViewById<TextView?>(SafeR.id.tv_top)?.visibility = View.VISIBLE
            }
            if (findViewById<TextView?>(SafeR.id.tv_expire_time)?.visibility == View.GONE) {
                findViewById<TextView?>(SafeR.id.tv_expire_time)?.visibility = View.VISIBLE
            }
            if (findViewById<TextView?>(SafeR.id.tv_top_right)?.visibility == View.GONE) {
                findViewById<TextView?>(SafeR.id.tv_top_right)?.visibility = View.VISIBLE
            }
            // VIP show event by entrance: 1 gives Home_Tab_Vip_Show, 2 gives Open_Vip_1_Show,
            // anything else gives Vip_1_Show.
            if (showTips && !mainFirst) {
                when (entrance) {
                    1 -> reportEvent("Home_Tab_Vip_Show")
                    2 -> reportEvent("Open_Vip_1_Show")
                    else -> reportEvent("Vip_1_Show")
                }
            }
            // The expiry is formatted as yyyy/MM/dd; a null expireTime is formatted as 0L.
            findViewById<TextView?>(SafeR.id.tv_expire_time)?.text = activity?.getString(
                R.string.Subscribe_Termofvalidity,
                TimeUtil.format2(expireTime ?: 0L, "yyyy/MM/dd")
            )

        } else {
            // The regular header keeps the title but hides the expiry date and the top-right
            // label.
            if (findViewById<TextView?>(SafeR.id.tv_top)?.visibility == View.GONE) {
                findViewById<TextView?>(SafeR.id.tv_top)?.visibility = View.VISIBLE
            }
            if (findViewById<TextView?>(SafeR.id.tv_expire_time)?.visibility == View.VISIBLE) {
                findViewById<TextView?>(SafeR.id.tv_expire_time)?.visibility = View.GONE
            }
            if (findViewById<TextView?>(SafeR.id.tv_top_right)?.visibility == View.VISIBLE) {
                findViewById<TextView?>(SafeR.id.tv_top_right)?.visibility = View.GONE
            }

            // Regular show event by entrance: 1 gives Home_Tab_Usual_Show, 2 gives
            // Open_Vip_2_Show, anything else gives Vip_2_Show.
            if (showTips && !mainFirst) {
                when (entrance) {
                    1 -> reportEvent("Home_Tab_Usual_Show")
                    2 -> reportEvent("Open_Vip_2_Show")
                    else -> reportEvent("Vip_2_Show")
                }
            }
        }
        setupList()
        loadVipItems()

        if (isVip) {
            // VIP users always see the spacers, whatever the screen height.
            setNullVisibility(isVisibility = true)
        }
        // Users who are not VIP get plans loaded; VIP users have the plan list and buy bar hidden.
        if (!isVip) {
            loadSubscriptions()
        } else {
            findViewById<LinearLayout?>(SafeR.id.ll_vip_item)?.visibility = View.GONE
            findViewById<LinearLayout?>(SafeR.id.ll_buy)?.visibility = View.GONE
        }
    }

    /**
     * Highlights the selected row with bg_vip_item and gives the other two bg_vip_item_n. An index
     * outside 0 to 2, or the index already selected, changes nothing.
     */
    fun selectPlan(index: Int) {
        when (index) {
            0 -> if (checkIndex != 0) {
                checkIndex = 0
                findViewById<RelativeLayout?>(SafeR.id.rl_item_1)?.setBackgroundResource(
                    R.drawable.bg_vip_item
                )
                findViewById<RelativeLayout?>(SafeR.id.rl_item_2)?.setBackgroundResource(
                    R.drawable.bg_vip_item_n
                )
                findViewById<RelativeLayout?>(SafeR.id.rl_item_3)?.setBackgroundResource(
                    R.drawable.bg_vip_item_n
                )
            }
            1 -> if (1 != checkIndex) {
                checkIndex = 1

                findViewById<RelativeLayout?>(SafeR.id.rl_item_1)?.setBackgroundResource(
                    R.drawable.bg_vip_item_n
                )
                findViewById<RelativeLayout?>(SafeR.id.rl_item_2)?.setBackgroundResource(
                    R.drawable.bg_vip_item
                )
                findViewById<RelativeLayout?>(SafeR.id.rl_item_3)?.setBackgroundResource(
                    R.drawable.bg_vip_item_n
                )
            }
            2 -> if (2 != checkIndex) {
                checkIndex = 2

                findViewById<RelativeLayout?>(SafeR.id.rl_item_1)?.setBackgroundResource(
                    R.drawable.bg_vip_item_n
                )
                findViewById<RelativeLayout?>(SafeR.id.rl_item_2)?.setBackgroundResource(
                    R.drawable.bg_vip_item_n
                )
                findViewById<RelativeLayout?>(SafeR.id.rl_item_3)?.setBackgroundResource(
                    R.drawable.bg_vip_item
                )
            }
        }
    }

    var temp_order_id = 0L
    /**
     * Sends package name, item id and purchase token for server verification. The activity must be
     * set, because the package name is read with !!.
     */
    fun verifyReceipt(receipt: String, itemId: String) {
        val map = HashMap<String, String?>()
        map["package_name"] = activity?.packageName!!
        map["item_id"] = itemId
        map["receipt_data"] = receipt
        try {
            // On success it works only while a callback is set: it dismisses loading, reports
            // success for a non-null model, refreshes the login status and removes the cached
            // oldItem entry. On failure the request map is saved under vip_pay and the error is
            // logged.
            DataManager.getInstance().verifyOrder(map)
                .compose(SchedulerProvider.applySchedulers())
                .subscribe({ createOrderModel ->
                    vipCallBack?.let {
                        activity?.dismissLoadingDialog()
                        if (createOrderModel != null) {
                            onSubscribeResult(true)
                        }
                        checkLoginStatus()
                        ACache.get(context).remove(oldItem + temp_item_id)
                    }
                }, { throwable ->
                    KeyValueStore.getInstance().putObject("vip_pay", map)
                    L.b("googlePayVerifyReceipt error: " + throwable.message)
                })
        } catch (e: Throwable) {
        }
    }

    /**
     * Acts only on code 0 with a stored user. Level data, when present, updates the stored user
     * and its expiry.
     */
    private fun onUserLevelLoaded(response: ResponseModel<*>?) {
        if (response != null && response.code == 0) {
            val userBean = KeyValueStore.getInstance().getObject("user_bean_key", UserModel::class.java)
            if (userBean != null) {
                if (response.data != null) {
                    UserLevelManager.saveUserLevel(response.data as UserLevelModel)
                    val userLevelModel = response.data as UserLevelModel
                    userBean.user_level = userLevelModel.user_level
                    userBean.expireTime = userLevelModel.expire_time
                    KeyValueStore.getInstance().putObject("user_bean_key", userBean)
                    // A non-zero level turns on the auto junk and auto safe flags, posts their
                    // events and disables interstitial ads; level 0 turns all of them off.
                    val isVip = userBean.user_level != 0
                    KeyValueStore.getInstance().putBooleanMmkv("auto_junk_file", isVip)
                    KeyValueStore.getInstance().putBooleanMmkv("auto_safe", isVip)
                    EventBus.getInstance().post(AutoJunkEvent(isVip))
                    EventBus.getInstance().post(AutoSafeEvent(isVip))
                    InterstitialAds.setAdDisabled(isVip)
                }
                // Posted even when there is no level data. This view's own login subscription
                // receives it and runs updateUserState(false), which does not call
                // checkLoginStatus again.
                EventBus.getInstance().post(UserLoginEvent())
                updateVipUi(true, userBean.user_level != 0, userBean.expireTime)
            }
        }
    }

    /**
     * Verifies with the purchase token and the first SKU, or "" when there are none. The success
     * event is posted right away, while verification is still pending.
     */
    override fun onPurchaseSuccess(receipt: Purchase) {
        val token = receipt.purchaseToken

        val skus = receipt.skus
        val itemId = if (skus.isNullOrEmpty()) "" else skus[0]
        verifyReceipt(token, itemId)
        EventBus.getInstance().post(PurchaseEvent("success"))
    }

    /**
     * These billing callbacks need no action in this view.
     */
    override fun onPurchaseToken(mToken: String) {
    }

    override fun onReplaceSuccess() {
    }

    override fun onUserCancelled() {
    }

    /**
     * Error handlers for the Rx subscriptions: one drops the error, the other logs the checkLogin
     * failure message.
     */
    companion object {
        private fun ignoreError(e: Throwable) {}

        private fun onCheckLoginError(throwable: Throwable) {
            L.b("checkLogin error: " + throwable.message)
        }
    }
}
