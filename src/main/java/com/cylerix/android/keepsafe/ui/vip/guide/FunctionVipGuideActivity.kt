/*
 * Shows a VIP upsell screen for one of two features, the account check (type 1) or camera
 * detection (type 2), and sends the user on once they are or become VIP. A per-type boolean in
 * KeyValueStore, keyed by prefKeyPrefix plus the type, starts out true and is written false by
 * markGuideShownAndNavigate. open() and initData read that flag to let a VIP user skip the screen.
 * A purchase comes either from the buy button, which starts GooglePayManager, or as a
 * PurchaseEvent on the EventBus. Both paths end in onBuyDone, which writes the flag, sends camera
 * users to GuideActivity and finishes.
 */
package com.cylerix.android.keepsafe.ui.vip.guide

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.pelrivik.android.base.EventBus
import app.storage.KeyValueStore
import app.event.PurchaseEvent
import app.vip.show.pay.GooglePayManager
import app.ads.interstitial.NetworkUtils
import app.ads.interstitial.SchedulerProvider
import app.analytics.EventTracker

import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.camdetect.GuideActivity
import com.cylerix.android.keepsecure.R
import kotlinx.android.synthetic.main.activity_function_vip_guide.*

import io.reactivex.functions.Consumer

/**
 * 安全账号的二次弹Vip页面
 */
class FunctionVipGuideActivity : BaseActivity() {
    /**
     * Set from the "case" extra in initView and typeAccount until then; every tracking label and
     * flag key in this class is built from it.
     */
    private var guideType: Int = typeAccount

    /**
     * Created in initData; while it is null, the null-safe call in onBuyClick does nothing.
     */
    private var guideDialog: GooglePayManager? = null

    override fun onSetupExtra() {}

    override fun initData() {
        // A false flag means markGuideShownAndNavigate already ran for this type, so a VIP user is
        // sent straight on without the show event being logged.
        if (!isGuideShown()) {
            if (NetworkUtils.isVip()) {
                onBuyDone()
                return
            }
        }

        EventTracker.onEvent("VIP_Function_Detail_Show", getTrackName(guideType))

        guideDialog = GooglePayManager()
    }

    /**
     * Gives "hibp" for 1, "camdetect" for 2 and an empty string for any other value.
     */
    fun getTrackName(case: Int): String {
        return when (case) {
            typeAccount -> "hibp"
            typeCamera -> "camdetect"
            else -> ""
        }
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.buyLayout)?.setOnClickListener {
            onBuyClick(it)
        }

        // Any PurchaseEvent counts as success here, whatever it carries; the subscription is tied
        // to the activity through bindToLifecycle.
        EventBus.getDefault().toObservable(PurchaseEvent::class.java)
            .compose(bindToLifecycle())
            .compose(SchedulerProvider.applySchedulers())
            .subscribe(Consumer { onBuySuccess(it) })
    }

    private fun onBuySuccess(it: PurchaseEvent) {
        EventTracker.onEvent("VIP_Function_Detail_BuySuccess", getTrackName(guideType))

        onBuyDone()
    }

    private fun onBuyClick(it: View) {
        EventTracker.onEvent("VIP_Function_Detail_Click", getTrackName(guideType))

        if (NetworkUtils.isVip()) {
            onBuyDone()
        } else {
            guideDialog?.start(this)
        }
    }

    /**
     * Disables the buy text, writes the flag false, runs the navigation for the type and closes;
     * for type 2, GuideActivity is started before this activity finishes.
     */
    fun onBuyDone() {
        findViewById<TextView>(R.id.txv_buy)?.isEnabled = false
        clearGuideShown()
        markGuideShownAndNavigate(this, guideType)
        finish()
    }

    fun isGuideShown(): Boolean {
        return isGuideShown(guideType)
    }

    fun clearGuideShown() {
        KeyValueStore.getInstance().putBooleanMmkv(prefKeyPrefix + guideType, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_function_vip_guide
    }

    override fun initView(savedInstanceState: Bundle?) {
        initTitleBar()
        val bg = ContextCompat.getColor(this, R.color.snap_bg)
        initPay.setBackgroundColor(bg)
        titleBar.setBackgroundColorResource(bg)

        // A missing intent or extra falls back to typeAccount; a value other than 1 or 2 matches
        // no branch below, so the layout's own texts and images stay.
        guideType = intent?.getIntExtra(extraType, typeAccount) ?: typeAccount
        when (guideType) {
            typeAccount -> {
                titleBar.setSubPageTitle(R.string.vip_title_features_account)
                findViewById<TextView>(R.id.tvTitle)?.setText(R.string.account_txt_find_disclosure)
                findViewById<TextView>(R.id.tvSubTitle)?.setText(R.string.account_txt_search_disclosure)
                findViewById<ConstraintLayout>(R.id.bgConstraintLayout)?.setBackgroundResource(R.drawable.bg_vip_guide_safe_account)
                findViewById<ImageView>(R.id.iv)?.setImageResource(R.drawable.ic_vip_guide_account_safe)
            }
            typeCamera -> {
                titleBar.setSubPageTitle(R.string.Camerasearch_title_test)
                findViewById<TextView>(R.id.tvTitle)?.setText(R.string.vip_title_features_camera)
                findViewById<TextView>(R.id.tvSubTitle)?.setText(R.string.camera_txt_find_hide)
                findViewById<ConstraintLayout>(R.id.bgConstraintLayout)?.setBackgroundResource(R.drawable.bg_vip_guide_camera)
                findViewById<ImageView>(R.id.iv)?.setImageResource(R.drawable.ic_vip_guide_camera)
            }
        }

        // For VIP users the buy label loses its compound drawables and the tip is hidden.
        if (NetworkUtils.isVip()) {
            findViewById<TextView>(R.id.txv_buy)?.setCompoundDrawables(null, null, null, null)
            findViewById<TextView>(R.id.tvHasVipTip)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tvHasVipTip)?.visibility = View.VISIBLE
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        val extraType = "case"
        /**
         * The type number is appended to form the key, e.g. "bool_sp_function_vip_guide_2" for
         * camera.
         */
        val prefKeyPrefix = "bool_sp_function_vip_guide_"
        val typeAccount = 1
        val typeCamera = 2

        // 打开
        fun open(ctx: Context, case: Int, eventNameNormal: String?, eventNameShowShow: String?) {
            // A VIP user whose flag is already false logs eventNameShowShow and skips this screen,
            // going to GuideActivity for camera and nowhere for account. Everyone else, including
            // a VIP user whose flag is still at its true default, logs eventNameNormal and opens
            // this screen with the type in the "case" extra.
            if (NetworkUtils.isVip() && !isGuideShown(case)) {
                EventTracker.onEvent(eventNameShowShow)
                markGuideShownAndNavigate(ctx, case)
            } else {
                EventTracker.onEvent(eventNameNormal)
                ctx.startActivity(
                    Intent(
                        ctx,
                        FunctionVipGuideActivity::class.java
                    ).putExtra(FunctionVipGuideActivity.extraType, case)
                )
            }
        }

        fun isGuideShown(case: Int): Boolean {
            // The default of true means a type never written reads as true.
            return KeyValueStore.getInstance().getBoolean(prefKeyPrefix + case, true)
        }

        /**
         * 标记已经导览
         */
        fun markGuideShownAndNavigate(ctx: Context, case: Int) {
            KeyValueStore.getInstance().putBooleanMmkv(prefKeyPrefix + case, false)
            // The account type only records the flag; the camera type also opens GuideActivity
            // from the given context.
            when (case) {
                typeAccount -> {
                    // 无需到页面
                }
                typeCamera -> {
                    // 摄像头检测页面
                    ctx.startActivity(Intent(ctx, GuideActivity::class.java))
                }
            }
        }
    }
}
