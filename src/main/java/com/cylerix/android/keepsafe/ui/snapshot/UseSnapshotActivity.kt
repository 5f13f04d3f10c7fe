/*
 * Presents the intruder-snapshot feature and routes the user to buying VIP, to the snapshot
 * screen, or back to the lock flow. refreshUseState decides what to show from VIP status, the
 * one-time flag under useSnapshotKey, isPurchaseRequired and ad-free state. showSnapshotContent
 * then either opens SnapShotActivity when the lock has been set up or reveals the ll_use choices.
 * A PurchaseEvent reruns refreshUseState, and the two choice buttons post SnapShotOpenCommand with
 * 0 or 1 and close the screen.
 */
package com.cylerix.android.keepsafe.ui.snapshot

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.analytics.EventTracker
import com.cylerix.android.keepsafe.ViewIds
import com.cylerix.android.keepsafe.command.SnapShotOpenCommand
import app.event.PurchaseEvent
import com.cylerix.android.keepsafe.applock.util.LockFeatureChecker
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.ui.vip.VipActivity
import com.cylerix.android.keepsafe.util.AdFreeHelper
import app.ads.interstitial.SchedulerProvider
import com.cylerix.android.keepsafe.util.VipManager
import com.cylerix.android.keepsecure.R
import com.pelrivik.android.base.EventBus
import app.storage.KeyValueStore

class UseSnapshotActivity : BaseActivity() {
    private val statisticsTag = "Intruder"
    /**
     * Flag that reads as true when absent and is cleared after a VIP user first taps the buy
     * button.
     */
    private val useSnapshotKey = "UseSnapshotActivity_use"

    override fun getLayoutId(): Int {
        return R.layout.activity_use_snapshot
    }

    override fun initData(savedInstanceState: Bundle?) {
        initTitleBar()
        titleBarView.setSubPageTitle(R.string.snapshot_title)

        findViewById<View>(android.R.id.content).setBackgroundColor(ContextCompat.getColor(this, R.color.snap_bg))
        titleBarView.setBackgroundColorResource( ContextCompat.getColor(this, R.color.snap_bg))
        refreshUseState()
        // The lock choice is offered only when LockFeatureChecker reports the feature enabled.
        if (LockFeatureChecker.isEnabled()) {
            findViewById<TextView>(ViewIds.txv_lock).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(ViewIds.txv_lock).visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun setupViews() {
    }

    override fun loadData() {
        EventTracker.logEventWithValue("VIP_Function_Detail_Show", statisticsTag)
    }

    override fun registerEvents() {
        findViewById<TextView>(ViewIds.txv_buy).setOnClickListener(::onBuyClick)

        // 监听Pro购买
        EventBus.getDefault().toObservable(PurchaseEvent::class.java)
                .compose(bindToLifecycle())
                .compose(SchedulerProvider.applySchedulers())
                .subscribe { onBuySuccess() }
        // txv_lock sends command 0 and txv_box sends command 1; both close this screen.
        findViewById<TextView>(ViewIds.txv_lock).setOnClickListener(::onUseClick)
        findViewById<TextView>(ViewIds.txv_box).setOnClickListener(::onBackClick)
    }

    private fun onBackClick(view: View) {
        EventBus.getDefault().post(SnapShotOpenCommand(1))
        finish()
    }

    private fun onBuyClick(view: View) {
        EventTracker.logEventWithValue("VIP_Function_Detail_Click", statisticsTag)
        // On the first VIP tap the content is shown, then the flag is cleared so later refreshes
        // skip the first branch; the write still runs after showSnapshotContent calls finish,
        // since finish() does not stop this method.
        if (KeyValueStore.getInstance().getBoolean(useSnapshotKey, true) && VipManager.isVip()) {
            showSnapshotContent()
            KeyValueStore.getInstance().putBoolean(useSnapshotKey, false)
        } else if (VipManager.isVip()) {
            refreshUseState()
        } else {
            // Non-VIP users go to the purchase screen; a completed purchase comes back through
            // PurchaseEvent.
            VipActivity.start(this)
        }
    }

    private fun onUseClick(view: View) {
        EventBus.getDefault().post(SnapShotOpenCommand(0))
        this@UseSnapshotActivity.finish()
    }

    private fun showSnapshotContent() {
        // With the lock already set up, the screen hands off to SnapShotActivity and closes;
        // otherwise the buy button is swapped for the use choices.
        if (isSnapshotUnlocked()) {
            val intent = Intent(this@UseSnapshotActivity, SnapShotActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            findViewById<TextView>(ViewIds.txv_buy).visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.ll_use).visibility = View.VISIBLE

        }
    }

    private fun showBuyButton() {
        findViewById<TextView>(ViewIds.txv_buy).visibility = View.VISIBLE
        findViewById<LinearLayout>(ViewIds.ll_use).visibility = View.GONE
    }


    private fun isSnapshotUnlocked(): Boolean {
        // True only when the stored is_first_setlock value is false; an absent key reads as true,
        // so a fresh install is not treated as unlocked.
        return !KeyValueStore.getInstance().getBoolean("is_first_setlock",
                true) || !KeyValueStore.getInstance().getBoolean("is_first_setlock", true)
    }

    private fun refreshUseState() {
        // Example: a VIP on first visit (flag true) sees the buy button relabelled
        // intruder_snaps_2; a non-VIP sees the buy button when purchase is required; everyone else
        // goes to showSnapshotContent.
        if (KeyValueStore.getInstance().getBoolean(useSnapshotKey, true) && VipManager.isVip()) {
            findViewById<TextView>(ViewIds.txv_buy).visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.ll_use).visibility = View.GONE
            findViewById<TextView>(ViewIds.txv_buy).text = getString(R.string.intruder_snaps_2)
        } else if (VipManager.isPurchaseRequired() && !VipManager.isVip()) {
            showBuyButton()
            // Ad-free users skip the purchase prompt even without VIP.
            if (AdFreeHelper.isAdFree()) {
                showSnapshotContent()
            }
        } else {
            showSnapshotContent()
        }
    }

    private fun onBuySuccess() {
        // Re-evaluated after a purchase so a new VIP sees the first-use label instead of the
        // purchase route.
        refreshUseState()
        EventTracker.logEventWithValue("VIP_Function_Detail_BuySuccess", statisticsTag)
    }
}
