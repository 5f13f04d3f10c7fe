/*
 * Shows one feature recommendation drawn at random, under a title chosen by the scan state, and
 * lets the user open that feature, draw another, or leave. Entries come from a fixed list in the
 * companion, and pickRandomItem draws from a shared pool without repeats until the pool is empty.
 * initView sets the title and then shows the first entry. The click handlers live in the
 * companion, take the activity as a parameter and act on its currentItem. Showing an entry,
 * changing it and using it are each logged with the entry's statName.
 */
package com.cylerix.android.keepsafe.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.analytics.EventTracker
import com.cylerix.android.keepsecure.R.id as ViewIds
import com.cylerix.android.keepsafe.data.net.KtHttpHeaderInterceptor
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ScanResultStore
import com.cylerix.android.keepsecure.R
import app.base.AppContextHolder
import com.android.skyunion.component.ComponentFactory
import com.pelrivik.android.base.BaseApp

class LuckyActivity : BaseActivity() {
    /**
     * The entry now on screen. It is null only until showNewItem first runs, and the click
     * handlers read its action and statName.
     */
    private var currentItem: LuckyItem? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_lucky
    }

    override fun initView(savedInstanceState: Bundle?) {
        bindToolbarTitle(savedInstanceState)
        showNewItem()
    }

    fun bindToolbarTitle(savedInstanceState: Bundle?) {
        // 隐藏自带的toolbar
        titleBar?.visibility = android.view.View.GONE
        val tvTitle = findViewById<TextView>(ViewIds.tvToolbarTitle)
        if (tvTitle != null) {
            // States 1 to 4 each pick their own success string, and any other value reuses the
            // string for 3. For example, state 0 shows success03.
            val text = when (ScanResultStore.scanState()) {
                1 -> applicationContext.resources.getString(R.string.home_txt_virusscan_success01)
                2 -> applicationContext.resources.getString(R.string.home_txt_virusscan_success02)
                3 -> applicationContext.resources.getString(R.string.home_txt_virusscan_success03)
                4 -> applicationContext.resources.getString(R.string.home_txt_virusscan_success04)
                else -> applicationContext.resources.getString(R.string.home_txt_virusscan_success03)
            }
            tvTitle.text = text
        }
    }

    fun showNewItem() {
        // The draw removes the entry from the shared pool, so it cannot come up again until the
        // pool refills.
        currentItem = pickRandomItem()
        bindItem(currentItem)
        // An empty tag is logged if there is no entry.
        val extra = currentItem?.statName ?: ""
        EventTracker.logEvent("lucky_function_show", extra)
    }

    override fun bindClickListeners() {
        // Each handler is a companion function that receives this activity explicitly, so it can
        // reach currentItem and bindItem.
        findViewById<Button>(ViewIds.tvUseNow)?.setOnClickListener { view -> onUseNowClick(this, view) }
        findViewById<RelativeLayout>(ViewIds.tvChange)?.setOnClickListener { view -> onChangeClick(this, view) }
        findViewById<TextView>(ViewIds.tv_back).setOnClickListener { view -> onBackClick(this, view) }
    }

    /**
     * The text views read currentItem while the icon reads item. Every caller passes currentItem,
     * so both show the same entry. A null iconRes leaves the previous image in place.
     */
    private fun bindItem(item: LuckyItem?) {
        findViewById<TextView>(ViewIds.tvTitle)?.run {
            text = currentItem?.title
        }
        findViewById<TextView>(ViewIds.tvSubTitle)?.run {
            text = currentItem?.subtitle
        }
        item?.run {
            iconRes?.let { findViewById<ImageView>(ViewIds.iv).setImageResource(it) }
        }
    }

    companion object {
        /**
         * Ten entries, each built from two strings, an icon, a stat tag and a launch lambda that
         * takes a Context. Their strings are resolved once, when the companion is first
         * initialized, not each time an entry is shown. Most actions open MainActivity with a mode
         * number. The others open the browser provider or name an activity class directly.
         */
        private val LUCKY_ITEMS_ARRAY = listOf(
            LuckyItem(
                loadString(R.string.homepage_txt_blocknotifications2),
                loadString(R.string.homepage_txt_blocknotifications3),
                R.drawable.ic_lucky_notify,
                "NotifyClean"
            ) { ctx -> launchMainActivity(ctx, 6) },
            LuckyItem(
                loadString(R.string.home_title_recommend_features01),
                loadString(R.string.home_txt_recommend_features01),
                R.drawable.ic_lucky_game_acce,
                "GameAcc"
            ) { ctx -> launchMainActivity(ctx, 29) },
            LuckyItem(
                loadString(R.string.home_title_recommend_features02),
                loadString(R.string.home_txt_recommend_features02),
                R.drawable.ic_lucky_browser,
                "browser"
            ) {ctx -> ComponentFactory.getInstance().getBrowserProvider()
                    .openBrowserWithInterceptor(ctx, KtHttpHeaderInterceptor())
            },
            LuckyItem(
                loadString(R.string.home_title_recommend_features03),
                loadString(R.string.home_txt_recommend_features03),
                R.drawable.ic_lucky_wifi_safe,
                "wifisafe"
            ) {ctx -> launchMainActivity(ctx, 27) },
            LuckyItem(
                loadString(R.string.home_title_recommend_features04),
                loadString(R.string.home_txt_recommend_features04),
                R.drawable.ic_lucky_virus,
                "fullscan"
            ) {ctx -> launchMainActivity(ctx, 31) },
            LuckyItem(
                loadString(R.string.home_title_recommend_features05),
                loadString(R.string.home_txt_recommend_features05),
                R.drawable.ic_lucky_fake_phone,
                "fakecall"
            ) {ctx -> ctx.startActivity(Intent().setClassName(ctx, "com.cylerix.android.keepsafe.ui.fakephone.FakePhoneActivity")) },
            LuckyItem(
                loadString(R.string.home_title_recommend_features06),
                loadString(R.string.home_txt_recommend_features06),
                R.drawable.ic_lucky_alert,
                "virtualalarm"
            ) {ctx -> ctx.startActivity(Intent().setClassName(ctx, "com.cylerix.android.keepsafe.ui.alert.AlertActivity")) },
            LuckyItem(
                loadString(R.string.home_title_recommend_features07),
                loadString(R.string.home_txt_recommend_features07),
                R.drawable.ic_lucky_app_uninstall,
                "appmgr"
            ) {ctx -> launchMainActivity(ctx, 5) },
            LuckyItem(
                loadString(R.string.home_title_recommend_features08),
                loadString(R.string.home_txt_recommend_features08),
                R.drawable.ic_lucky_battery,
                "batteryprotect"
            ) {ctx -> launchMainActivity(ctx, 8) },
            LuckyItem(
                loadString(R.string.home_title_recommend_features09),
                loadString(R.string.home_txt_recommend_features09),
                R.drawable.ic_lucky_flow,
                "traffic"
            ) {ctx -> launchMainActivity(ctx, 13) }
        )

        /**
         * The pool of entries not yet drawn. It lives in the companion, so all instances in the
         * process share it. It starts empty and is filled on the first draw.
         */
        private val luckyItems = ArrayList<LuckyItem>()

        private fun onUseNowClick(activity: LuckyActivity, view: View) {
            // The action runs with the activity as its context before the activity finishes.
            activity.currentItem?.action?.invoke(activity)
            activity.finish()

            // Finishing does not clear currentItem, so the tag logged here is the entry that was
            // just used.
            val extra = activity.currentItem?.statName ?: ""
            EventTracker.logEvent("lucky_function_use_click", extra)
        }

        private fun onBackClick(activity: LuckyActivity, view: View) {
            activity.finish()
        }

        private fun onChangeClick(activity: LuckyActivity, view: View) {
            // The tag logged is the entry being replaced, because it is read before the new draw.
            val extra = activity.currentItem?.statName ?: ""
            EventTracker.logEvent("lucky_function_change_click", extra)
            // Within one pass of the pool the new entry differs from the old one. Right after a
            // refill, the same entry can come back.
            activity.currentItem = pickRandomItem()
            activity.bindItem(activity.currentItem)
            // Cancelling first makes every tap restart the rotation from its start.
            activity.findViewById<ImageView>(ViewIds.ivChange)?.animation?.cancel()
            activity.findViewById<ImageView>(ViewIds.ivChange)?.startAnimation(
                AnimationUtils.loadAnimation(
                    activity,
                    R.anim.lucky_rotate
                )
            )
        }

        fun getAllItems(): List<LuckyItem> {
            return LUCKY_ITEMS_ARRAY
        }

        // 从剩余列表中随机取出一项，取完后重新填充
        fun pickRandomItem(): LuckyItem {
            // When the pool is empty, it is refilled with all ten entries.
            if (luckyItems.size == 0) {
                luckyItems.addAll(getAllItems())
            }
            // Math.random is in [0,1), so truncation gives an index from 0 to size-1, and the
            // modulo keeps it in range. For example, size 10 and 0.97 give 9.7, which becomes
            // index 9.
            val index = (Math.random() * luckyItems.size).toInt() % luckyItems.size
            return luckyItems.removeAt(index)
        }

        private fun launchMainActivity(context: Context, mode: Int) {
            // MainActivity is addressed by class name, and the mode travels in the
            // "intent_param_mode" extra. For example, the notification entry passes 6.
            val intent = Intent().setClassName(context, "com.cylerix.android.keepsafe.ui.home.MainActivity")
            intent.putExtra("intent_param_mode", mode)
            context.startActivity(intent)
        }

        /**
         * Uses the app-wide context because the companion has no activity when the list is built.
         */
        private fun loadString(stringId: Int): String = AppContextHolder.getInstance().context.resources.getString(stringId)

    }
}
