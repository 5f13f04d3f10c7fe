/*
 * Builds a subscription screen as a FrameLayout: it inflates a VIP layout, runs a looping carousel
 * with a position indicator, and fills two plan rows from a loaded subscription list.
 * refreshVipState drives loading: it reads the stored user model and calls loadSubscriptionList,
 * and the loaded list reaches showVipContent, which binds the period-6 and period-3 plans and
 * checks the first row. The buy button passes the chosen item id to GooglePayUtil, and onPurchased
 * sends the purchase token to verifyOrder. A created order shows a success dialog and calls
 * loadOrder, which refetches the user level, stores it and posts VIP-dependent events.
 */
package com.cylerix.android.keepsafe.ui.vip.btest

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.android.pelrivik.language.Language
import com.cylerix.android.keepsafe.data.net.model.CreateOrderModel
import com.cylerix.android.keepsafe.data.net.model.SubscriptionListModel
import com.cylerix.android.keepsafe.data.net.model.SubscriptionModel
import com.cylerix.android.keepsafe.data.net.model.UserLevelModel
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.home.MainActivity
import com.cylerix.android.keepsafe.ui.vip.btest.leochuan.CarouselLayoutManager
import com.cylerix.android.keepsafe.util.GooglePayUtil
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
import app.analytics.EventTracker
import app.toolkit.display.DimenUtil
import app.event.PurchaseEvent
import app.config.AppCache2
import app.main.android.core.event.AutoJunkEvent
import app.main.android.core.event.AutoSafeEvent
import app.main.android.core.event.UserLoginEvent
import com.cylerix.android.keepsafe.data.DataManager
import app.vip.show.VipCallback
import app.ui.vip.adapter.VipCarouselAdapter
import app.ui.dialog.CommonTipDialog
import com.cylerix.android.keepsafe.util.ACache
import app.ads.interstitial.InterstitialAds
import app.util.LanguageManager
import app.ads.interstitial.NetworkUtils
import app.ads.interstitial.SchedulerProvider
import com.cylerix.android.keepsafe.util.ToastUtils
import app.ads.interstitial.UserLevelManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.layout_vip_b.view.*

class VipViewB(
        context: Context?, attrs: AttributeSet?
) : FrameLayout(context ?: AppContextHolder.getInstance().getContext(), attrs), GooglePayUtil.PurchaseCallback, View.OnClickListener, CommonTipDialog.ConfirmListener {
    // Host activity, used for loading dialogs, lifecycle binding, the fragment manager and event
    // tracking; every use is null-safe, and the subscription handlers drop their result when it is
    // null.
    private var activity: BaseActivity? = null
    private var callback: VipCallback? = null
    private var googlePayUtil: GooglePayUtil? = null
    private var dialog: CommonTipDialog? = null
    // Index of the checked plan row: 0 is rl_item_1 backed by yearData, 1 is rl_item_2 backed by
    // monthData; the buy button reads it to pick the plan.
    private var selectedType = 0
    // Plans from the last successful load; while it is null or empty, row taps close via the
    // callback and buy only shows the network toast.
    private var subscriptionList: List<SubscriptionModel>? = null
    private var adapter: VipCarouselAdapter? = null
    // Set by setIsMainFirst; the next load-failure path skips one loading-dialog dismissal and
    // clears it, and refreshVipState tracks no show event while it is set.
    private var mainFirst = false
    // Chooses the show event in refreshVipState: 1 and 2 have their own keys, and any other value
    // tracks Vip_Show.
    private var entrySource = 0
    var showToast = false
    var initPay = false
    // Period-6 plan last bound by bindYearPrice; showVipContent compares it with the fresh list to
    // decide whether to rebind.
    var yearData: SubscriptionModel? = null
    var monthData: SubscriptionModel? = null
    // Reset to empty before each purchase; appended to oldItem to build the ACache key removed
    // once an order is created.
    var temp_item_id: String = ""
    var temp_order_id: Long = 0

    init {
        initView()
    }

    // Screens up to 1920px tall hide the null1/null2 views and use a smaller buy button margin
    private fun setNullVisibility(show: Boolean) {
        if (!show) {
            null1?.visibility = View.GONE
            null2?.visibility = View.GONE
            // The margin change applies only when the button's parent is a RelativeLayout; under
            // any other parent it keeps its margin.
            if (btn_buy?.layoutParams is RelativeLayout.LayoutParams) {
                (btn_buy?.layoutParams as RelativeLayout.LayoutParams).bottomMargin = DimenUtil.dp2px(25f)
            }
        }
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_vip_b, this)
        // True only for screens above 1920 px, in which case setNullVisibility changes nothing.
        setNullVisibility(DimenUtil.getScreenHeight() > 1920)
        val startColor = Color.parseColor("#ffea93")
        val endColor = Color.parseColor("#9a7549")

        val locale = LanguageManager.getInstance().getCurrentLanguage()
        val language = Language.LANGUAGE.languageMap[locale]
        // Chinese locales join the two strings without a space
        var middle = " "
        if (language?.getLanguageCode()?.contains("zh_") == true) {
            middle = ""
        }
        tvJiesuo?.text = "${context.resources.getString(R.string.lock_txt_vip_unlock)}$middle${context.resources.getString(R.string.lock_txt_vip_prime)}"
        // Gradient height is one line of text, descent minus ascent; for ascent -40 and descent 10
        // the gradient spans 50 px, and CLAMP keeps the end color below it.
        val height1 = (tvJiesuo?.paint?.let { it.descent() - it.ascent() } ?: 0f)
        tvJiesuo?.paint?.shader = LinearGradient(0f, 0f, 0f, height1, startColor, endColor,
                Shader.TileMode.CLAMP)
        // Replacing the paint's shader does not redraw the view by itself, so the invalidate is
        // needed for the gradient to appear.
        tvJiesuo?.invalidate()

        val height2 = tvQuanmian?.paint?.let { it.descent() - it.ascent() } ?: 0f
        tvQuanmian?.paint?.shader = LinearGradient(0f, 0f, 0f, height2, startColor, endColor,
                Shader.TileMode.CLAMP)
        tvQuanmian?.invalidate()

        initCarousel()
        rl_item_1?.setOnClickListener(this)
        rl_item_2?.setOnClickListener(this)
        btn_buy?.setOnClickListener(this)
        btn_restart?.setOnClickListener(this)
    }

    // Prefix of the ACache key that onOrderCreated removes for the purchased item.
    val oldItem = "oldItem"
    private fun initCarousel() {
        adapter = VipCarouselAdapter()
        val layoutManager = CarouselLayoutManager.Builder(context, DimenUtil.dp2px(100f)).build()
        layoutManager.setInfinite(true)
        layoutManager.setDistanceToBottom(layoutManager.getHorizontalSpace() / 2)
        layoutManager.setMaxVisibleItemCount(3)
        this.recyclerview?.layoutManager = layoutManager
        this.recyclerview?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                var position = 0
                if (layoutManager != null) {
                    position = layoutManager.getCurrentPosition()
                }
                // During scrolls the indicator receives the current position.
                updateIndicator(position)
            }
        })
        this.recyclerview?.adapter = adapter

        // Sets the indicator once at setup so it shows the start position before any scroll
        // happens.
        updateIndicator(layoutManager.getCurrentPosition())
    }

    private fun updateIndicator(position: Int) {
        indicator?.setCurPos(position)
    }


    fun isLoggedIn(): Boolean {
        return NetworkUtils.isLoggedIn()
    }

    private fun bindYearPrice(): Boolean {
        // If no period-6 entry exists, the return runs before the assignment, so yearData keeps
        // its earlier value and the method reports false.
        yearData = subscriptionList?.firstOrNull { it.period == 6 } ?: return false
        if (yearData?.country_price == null) {
            return false
        }
        // Only the discounted price is shown for this row, and the save value goes into the row's
        // discount label.
        tv12?.text = String.format(context.resources.getString(R.string.lock_txt_vip_price), yearData?.country_price?.discount_price)
        rl_item_1?.setDiscoutText(" ${yearData?.country_price?.save} Off")
        btn_buy?.visibility = View.VISIBLE
        return true
    }

    private fun bindMonthPrice(): Boolean {
        monthData = subscriptionList?.firstOrNull { it.period == 3 } ?: return false
        if (monthData?.country_price == null) {
            return false
        }
        rl_item_2?.visibility = View.VISIBLE
        // The same month format string is filled twice, once with the discounted price and once
        // with the original price.
        val language = context.resources.getString(R.string.lock_txt_vip_month)
        tv21?.text = String.format(language, monthData?.country_price?.discount_price)
        tv22?.text = String.format(language, monthData?.country_price?.original_price)
        rl_item_2?.setDiscoutText(" ${monthData?.country_price?.save} Off")
        return true
    }

    private fun showVipContent() {
        activity?.dismissLoadingDialog()
        // Nothing to refresh when the shown items still match the loaded list
        if (yearData != null && monthData != null) {
            // Uses equals on the models; when both bound plans still match the list, the rows stay
            // as they are and the selection is not reset.
            if (yearData == subscriptionList?.firstOrNull { it.period == 6 } && monthData == subscriptionList?.firstOrNull { it.period == 3 }) {
                return
            }
        }
        if (StringUtils.isEmpty(subscriptionList)) {
            return
        }
        // Shows the content and hides the retry panel before binding, so a list without a period-6
        // plan still leaves the content visible.
        rl_vip_content?.visibility = View.VISIBLE
        rl_restart?.visibility = View.GONE
        if (!mainFirst) {
            activity?.dismissLoadingDialog()
        } else {
            mainFirst = false
        }

        ll_vip_item?.visibility = View.VISIBLE
        btn_buy?.visibility = View.VISIBLE
        // Rows 2 and 3 are hidden first, so the month row only reappears when bindMonthPrice
        // succeeds.
        rl_item_2?.visibility = View.GONE
        rl_item_3?.visibility = View.GONE
        // The month plan is bound only after the year plan binds, and the first row is then
        // checked either way.
        if (bindYearPrice()) {
            bindMonthPrice()
        }
        selectItem(0)
    }

    private fun onPurchaseSuccess() {
        val act = activity
        // The dialog is shown only on a live, non-finishing activity; confirming it runs
        // onConfirm, which closes through the callback.
        if (act != null && !act.isFinishing) {
            dialog = CommonTipDialog()
            dialog?.setContent(context.getString(R.string.toast_subscribe_succeed))
            if (activity?.isFinishing != true) {
                dialog?.show(activity?.supportFragmentManager)
            }
            dialog?.setListener(this)
        }
    }

    private fun loadSubscriptionList() {
        try {
            // Maps the response to a list, ties it to the activity lifecycle, fetches on the io
            // scheduler and delivers on the main thread; stream errors reach onSubscriptionError,
            // while exceptions thrown while setting up the chain are swallowed.
            DataManager.getInstance().getSubscriptionItems()
                    .map { extractList(it) }
                    .compose(activity?.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        onSubscriptionLoaded(it)
                    }, {
                        onSubscriptionError(it)
                    })
        } catch (e: Throwable) {

        }

    }

    private fun showLoadError() {
        // The toast depends on the cache flag being 1, but the retry panel and onClose run in
        // every case.
        if (AppCache2.networkToastFlag == 1) {
            ToastUtils.showToast(R.string.network_error_desc)
        }
        rl_vip_content?.visibility = View.GONE
        rl_restart?.visibility = View.VISIBLE
        callback?.onClose()
    }

    override fun onClick(v: View?) {
        // Debounces rapid taps so one gesture cannot select or purchase twice.
        if (CommonUtil.isFastTouch()) {
            return
        }
        var data: SubscriptionModel? = null
        when (v?.id) {
            R.id.rl_item_1 -> {
                // Row taps need a loaded list and a network; without a list the callback closes,
                // and without a network only a toast shows while the selection stays unchanged.
                if (StringUtils.isEmpty(subscriptionList)) {
                    callback?.onClose()
                    return
                }
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtils.showToast(R.string.network_error_desc)
                    return
                }
                trackEvent("VIP_1Month_Click")
                selectItem(0)
            }
            R.id.rl_item_2 -> {
                if (StringUtils.isEmpty(subscriptionList)) {
                    callback?.onClose()
                    return
                }
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtils.showToast(R.string.network_error_desc)
                    return
                }
                trackEvent("VIP_1Quarter_Click")
                selectItem(1)
            }
            R.id.btn_buy -> {
                // Type 2 only records events and leaves data null, and a null plan also leads to
                // an empty item id being passed to startPurchase.
                when (selectedType) {
                    0 -> {
                        data = yearData
                        trackEvent("Vip_1_buy_Click")
                        trackEvent("VIP_1Month_BuyClick")
                    }
                    1 -> {
                        data = monthData
                        trackEvent("Vip_2_buy_Click")
                        trackEvent("VIP_1Quarter_BuyClick")
                    }
                    2 -> {
                        trackEvent("Vip_3_buy_Click")
                        trackEvent("VIP_1Year_BuyClick")
                    }
                }
                // The purchase is rechecked for network and a loaded list here, because the
                // selection may have been made while both were present.
                if (NetworkUtil.isNetworkAvailable(activity) && !StringUtils.isEmpty(subscriptionList)) {
                    temp_item_id = ""
                    temp_order_id = 0
                    val itemId = data?.item_id ?: ""
                    startPurchase(itemId)
                } else {
                    ToastUtils.showToast(R.string.network_error_desc)
                }

            }
            R.id.btn_restart -> {
                // Passes false, so the retry reloads without tracking a show event.
                refreshVipState(false)
            }
        }
    }

    private fun startPurchase(itemId: String) {
        googlePayUtil?.purchase(itemId)
    }

    fun setIsMainFirst() {
        mainFirst = true
    }

    fun refreshVipState(resume: Boolean) {
        tvJiesuo?.invalidate()
        // Show events fire only on resume calls made outside the first main-screen load.
        if (resume && !mainFirst) {
            when (entrySource) {
                1 -> {
                    trackEvent("Home_Tab_Vip_Sum_Show")
                }
                2 -> {
                    trackEvent("Open_Vip_Show")
                }
                else -> {
                    trackEvent("Vip_Show")
                }
            }
        }
        if (!isLoggedIn()) {

            loadSubscriptionList()
        }

        // Without a stored user model under user_bean_key, the refresh stops after the optional
        // list load.
        val model = KeyValueStore.getInstance().getObject("user_bean_key", UserModel::class.java)

        model?.let {
            // Any non-zero user_level counts as VIP, for example 2 or -1.
            val isVip = !(it.user_level == 0)
            updateVipItems(resume, isVip, it.expireTime)
        }
    }

    fun onBuyResult(success: Boolean) {
        if (success) {
            // Type 2 tracks no success event, but the result and dialog still follow.
            when (selectedType) {
                0 -> trackEvent("Vip_1_buyseccuessed_Click")
                1 -> trackEvent("Vip_2_buyseccuessed_Click")
            }
            // Marks the host activity's result as OK so its caller can tell that a purchase went
            // through.
            activity?.setResult(Activity.RESULT_OK)
            onPurchaseSuccess()
        } else {
            ToastUtils.showToast(R.string.toast_subscribe_failed)
        }
    }

    private fun extractList(model: SubscriptionListModel?): List<SubscriptionModel>? {
        // A null response becomes null, which onSubscriptionLoaded handles the same way as an
        // empty list, by showing the error panel.
        return if (model == null || model.data.size < 0) null else model.data
    }

    override fun onConfirm() {
        callback?.onClose()
    }

    override fun onPayError(errorCode: String?) {
        // Loading is dismissed here unless the host is MainActivity; the error code itself is
        // shown as the toast text.
        if (activity !is MainActivity && activity != null) {
            activity?.dismissLoadingDialog()
        }
        ToastUtils.showToast(errorCode)
    }

    override fun onPayStart() {
    }

    override fun onPayEnd() {
    }

    private fun trackEvent(key: String?) {
        EventTracker.onEvent(key, activity)
    }

    // Non-VIP users get the plan list loaded, while VIP users have the plan rows and buy button
    // hidden; the other two arguments are not read.
    private fun updateVipItems(isVipTest: Boolean, isVip: Boolean, expireTime: Long?) {
        if (!isVip) {
            loadSubscriptionList()
        } else {
            ll_vip_item?.visibility = View.GONE
            btn_buy?.visibility = View.GONE
        }
    }

    // Index values other than 0 or 1 leave the selection and images unchanged.
    private fun selectItem(index: Int) {
        when (index) {
            0 -> {
                selectedType = 0
                rl_item_1?.setChecked(true)
                rl_item_2?.setChecked(false)

                iv1?.setImageResource(R.drawable.select_ab_test)
                iv2?.setImageResource(R.drawable.un_select_ab_test)
            }
            1 -> {
                selectedType = 1
                rl_item_1?.setChecked(false)
                rl_item_2?.setChecked(true)

                iv1?.setImageResource(R.drawable.un_select_ab_test)
                iv2?.setImageResource(R.drawable.select_ab_test)

            }
        }
    }

    // Sends the package name, item id and purchase token for verification; success goes to
    // onOrderCreated, and failure stores the same map through onVerifyError.
    private fun verifyReceipt(receipt: String, itemId: String) {
        val hashMap = HashMap<String, String>()
        hashMap["package_name"] = context.packageName
        hashMap["item_id"] = itemId
        hashMap["receipt_data"] = receipt
        try {
            DataManager.getInstance().verifyOrder(hashMap)
                    .observeOn(SchedulerProvider.uiScheduler())
                    .subscribe({
                        onOrderCreated(it)

                    }, {
                        onVerifyError(hashMap, it)
                    })
        } catch (e: Throwable) {

        }
    }

    override fun onPurchased(receipt: Purchase) {
        val sign = receipt.purchaseToken
        // Uses the first SKU of the purchase, or an empty id when it has none.
        val productId = if (receipt.skus.isNullOrEmpty()) "" else receipt.skus[0]
        verifyReceipt(sign, productId)
        // PurchaseEvent is posted right after verification starts, before its result is known.
        EventBus.getInstance().post(PurchaseEvent("success"))
    }

    override fun onTokenReceived(mToken: String) {

    }

    private fun onUserLevelLoaded(bean: ResponseModel<UserLevelModel>?) {
        // Only a response with code 0 and a stored user is applied; with null data the login event
        // and item refresh still run on the old stored values.
        if (bean != null && bean.code == 0) {
            val userModel = KeyValueStore.getInstance().getObject("user_bean_key", UserModel::class.java)
            if (userModel != null) {
                if (bean.data != null) {
                    UserLevelManager.saveUserLevel(bean.data)
                    userModel.user_level = bean.data.user_level
                    userModel.expireTime = bean.data.expire_time
                    KeyValueStore.getInstance().putObject("user_bean_key", userModel)
                    // One VIP flag drives the auto-junk and auto-safe settings, their events and
                    // whether interstitial ads are disabled.
                    val isVip = userModel.user_level != 0
                    KeyValueStore.getInstance().putBoolean("auto_junk_file", isVip)
                    KeyValueStore.getInstance().putBoolean("auto_safe", isVip)
                    EventBus.getInstance().post(AutoJunkEvent(isVip))
                    EventBus.getInstance().post(AutoSafeEvent(isVip))
                    InterstitialAds.setAdDisabled(isVip)
                }
                EventBus.getInstance().post(UserLoginEvent())
                updateVipItems(true, userModel.user_level != 0, userModel.expireTime)
            }
        }
    }

    private fun onLoginCheckError(it: Throwable) {
        L.e("checkLogin error: ${it.message}")
    }

    private fun onOrderCreated(it: CreateOrderModel?) {
        // With no callback set, a created order triggers nothing here; a null order skips the
        // success dialog but still refreshes the user level.
        if (callback != null) {
            activity?.dismissLoadingDialog()
            if (it != null) {
                onBuyResult(true)
            }
            loadOrder()
            // Removes the key built from the prefix and item id, for example oldItem plus abc
            // gives oldItemabc.
            ACache.get(context).remove(oldItem + temp_item_id)
        }
    }

    private fun loadOrder() {
        try {
            DataManager.getInstance().checkLogin()
                    .let { obs -> activity?.let { obs.compose(it.bindToLifecycle()) } ?: obs }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        onUserLevelLoaded(it)
                    }, {
                        onLoginCheckError(it)
                    })
        } catch (e: Throwable) {

        }
    }

    private fun onVerifyError(map: HashMap<String, String>, throwable: Throwable) {
        // Keeps the failed verification data under vip_pay so it outlives the error.
        KeyValueStore.getInstance().putObject("vip_pay", map)
        L.e("googlePayVerifyReceipt error: ${throwable.message}")
    }

    private fun onSubscriptionLoaded(it: List<SubscriptionModel>?) {
        // With no activity attached, the loaded list is discarded and nothing on screen changes.
        if (activity == null) {
            return
        }
        // An empty or null list takes the same path as a request error: dialog handling, then the
        // retry panel.
        if (!StringUtils.isEmpty(it)) {
            subscriptionList = it

            showVipContent()
        } else {
            if (!mainFirst) {
                activity?.dismissLoadingDialog()
            } else {
                mainFirst = false
            }

            showLoadError()
        }
    }

    private fun onSubscriptionError(it: Throwable) {
        if (activity == null) {
            return
        }
        // Shares the mainFirst handling of the empty-list path, then shows the retry panel and
        // logs the message.
        if (!mainFirst) {
            activity?.dismissLoadingDialog()
        } else {
            mainFirst = false
        }
        showLoadError()
        L.e("subscriptionGetItems error: ${it.message}")
    }

    companion object

}
