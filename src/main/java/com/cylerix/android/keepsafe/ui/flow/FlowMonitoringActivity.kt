/*
 * Shows mobile or Wi-Fi traffic totals for a day page and a month page in a two-tab pager, with a
 * radar and ripple animation while totals load. initView builds the tabs, pager and both
 * fragments, and initListeners starts the radar and ripple views. onFlowLoaded and onFlowRefreshed
 * store the day and month totals in dayFlow and monthFlow. They then either write the current
 * page's total into the header or show the empty state when both totals are zero. Picking a
 * traffic source in the popup resets both totals to -1 and switches both fragments to that source.
 */
package com.cylerix.android.keepsafe.ui.flow

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.cylerix.android.keepsafe.adapter.RankingPagerAdapter
import com.cylerix.android.keepsafe.data.FlowType
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsafe.util.ADFrom
import com.cylerix.android.keepsafe.util.ADLoadTiming
import com.cylerix.android.keepsafe.util.AdManager
import com.cylerix.android.keepsafe.widget.EmptyView
import com.cylerix.android.keepsafe.widget.FlowTypePop
import com.cylerix.android.keepsafe.widget.ObjectRippleView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.pelrivik.android.base.utils.CommonUtil
import app.storage.FileUtil
import app.storage.KeyValueStore
import com.cylerix.android.keepsafe.ViewIds
import app.device.DisplayInfo
import com.cylerix.android.keepsecure.R

/**
 * Hosts a day page and a month page, and switches the traffic source (mobile or Wi-Fi) through
 * FlowTypePop.
 */
class FlowMonitoringActivity : BaseActivity(), FlowTypePop.OnFlowTypePopCallBack {

    private var tabTitles: ArrayList<String>? = null
    private var scanAnimator: ObjectAnimator? = null
    private var radarAnimation: Animation? = null
    private var titleView: TextView? = null
    private var flowTypePopup: FlowTypePop? = null
    private var fragments: ArrayList<Fragment>? = null
    private var flowFragment: RankDailyFragment? = null
    private var rankFragment: RankMonthlyFragment? = null

    /**
     * Totals in bytes for the day and the month. -1 means not known yet, and updateFlowText shows
     * blank text for it.
     */
    private var dayFlow = -1L
    private var monthFlow = -1L

    override fun getLayoutId(): Int {
        return R.layout.activity_flow_monitoring
    }

    private fun stopScanAnimation() {
        scanAnimator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
    }

    /**
     * One popup is created on first use and reused afterwards, and it is only shown when not
     * already showing, so repeated taps never open a second one.
     */
    private fun showFlowTypePopup() {
        trackEvent("DataMonitoring_Switch_Click")
        if (flowTypePopup == null) {
            flowTypePopup = FlowTypePop(this, this)
        }
        if (flowTypePopup?.isShowing == false) {
            flowTypePopup?.showAtEnd()
        }
    }

    override fun initListeners() {
        setupRippleAnimation()
    }

    override fun initView(savedInstanceState: Bundle?) {
        trackEvent("Sum_networkflow_Use")
        KeyValueStore.getInstance().putBoolean("is_first_to_app_flow", false)
        trackEvent("DataMonitoring_Scanning_Show")
        setupToolbar()
        contentLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.gradient_blue_start))
        titleBar.setBackgroundColorResource(ContextCompat.getColor(this, R.color.gradient_blue_start))
        titleBar.setSubPageTitle(R.string.DataMonitoring)
        tabTitles = ArrayList()
        tabTitles?.add(getString(R.string.DataMonitoring_Day))
        tabTitles?.add(getString(R.string.DataMonitoring_Month))

        val tabLayout = findViewById<TabLayout>(ViewIds.tabLayout)
        val viewPager = findViewById<ViewPager2>(ViewIds.viewPager)
        tabLayout.addTab(
            tabLayout.newTab().setText(this.tabTitles!![0])
        )
        tabLayout.addTab(
            tabLayout.newTab().setText(this.tabTitles!![1])
        )

        val flowAdapter = RankingPagerAdapter(
            supportFragmentManager,
            lifecycle
        )
        // List order sets page order: position 0 is the daily fragment and position 1 is the
        // monthly one. updateFlowText and the page callback rely on this order.
        fragments = ArrayList()
        flowFragment = RankDailyFragment()
        rankFragment = RankMonthlyFragment()
        flowFragment?.let { fragments?.add(it) }
        rankFragment?.let { fragments?.add(it) }
        fragments?.let { flowAdapter.setFragments(it) }
        viewPager.adapter = flowAdapter
        // A limit of 2 keeps both pages created, so both fragments load their data without the
        // user visiting the month tab.
        viewPager.offscreenPageLimit = 2
        // The mediator takes its tab labels from tabTitles by position, so that list must keep the
        // same order as fragments.
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
            tab.text = this@FlowMonitoringActivity.tabTitles!![position]
        }.attach()
    }

    /**
     * Both the title text and the arrow open the traffic-source popup. titleView is kept so
     * onFlowTypeSelected can later change its icon and text.
     */
    private fun addTitleView() {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_flow_title, null)
        titleView = view.findViewById(R.id.tv_flow_title)

        val iv = view.findViewById<ImageView>(R.id.iv_arrow)
        iv?.setOnClickListener {
            showFlowTypePopup()
        }
        titleView?.setOnClickListener {
            showFlowTypePopup()
        }
        val lp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        titleBar.rightParentView.addView(view, lp)
    }

    private fun setupRippleAnimation() {
        trackEvent("Homepage_networkflow_enter")
        KeyValueStore.getInstance().putBoolean("already_open_flow", true)
        radarAnimation =
            AnimationUtils.loadAnimation(applicationContext, R.anim.radar_anim_n)
        val lin = LinearInterpolator()
        radarAnimation?.interpolator = lin
        // The linear interpolator makes the radar animation run at a constant speed instead of
        // easing in and out.
        findViewById<ImageView>(ViewIds.iv_circle).startAnimation(radarAnimation)
        // The ripple starts from an 82 dp radius converted to pixels for the current display.
        findViewById<ObjectRippleView>(ViewIds.object_rippleview)?.setInitialRadius(DisplayInfo.dp2px(82f))
        findViewById<ObjectRippleView>(ViewIds.object_rippleview)?.setColor(ContextCompat.getColor(this, R.color.white))
        findViewById<ObjectRippleView>(ViewIds.object_rippleview)?.start()

        AdManager.loadAd(ADLoadTiming.EnterFeature, ADFrom.PLACE_DAILY_NB)
    }

    private fun startScanAnimation() {
        addTitleView()

        // The radar is stopped before the overlay slides away, since the result replaces the
        // scanning state.
        radarAnimation?.cancel()
        // Moving up by the full screen height, while fading from 1 to 0 over 1000 ms, carries the
        // scan overlay fully off screen as it disappears.
        val translateY = DisplayInfo.getScreenHeight().toFloat()
        val translationYValuesHolder = PropertyValuesHolder.ofFloat("translationY", 0f, -translateY)
        val alphaValuesHolder = PropertyValuesHolder.ofFloat("alpha", 1f, 0f)
        scanAnimator = ObjectAnimator.ofPropertyValuesHolder(
            findViewById<RelativeLayout>(ViewIds.rl_scan_flow),
            translationYValuesHolder, alphaValuesHolder
        )
        scanAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // No view changes are made once the activity is finishing.
                if (this@FlowMonitoringActivity.isFinishing) {
                    return
                }

                trackEvent("DataMonitoring_ScanningResult_Show")
                val rlScanFlow = findViewById<RelativeLayout>(ViewIds.rl_scan_flow)
                rlScanFlow?.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        scanAnimator?.interpolator = LinearInterpolator()
        scanAnimator?.duration = 1000
        scanAnimator?.start()
    }

    /**
     * isShow true hides the header, tabs and pager and shows the empty view, and false does the
     * reverse. The event is tracked on both calls.
     */
    private fun showEmptyState(isShow: Boolean) {
        trackEvent("DataMonitoring_None_Show")
        findViewById<RelativeLayout>(ViewIds.rl_top)?.visibility = if (isShow) View.GONE else View.VISIBLE
        findViewById<TabLayout>(ViewIds.tabLayout)?.visibility = if (isShow) View.GONE else View.VISIBLE
        findViewById<ViewPager2>(ViewIds.viewPager)?.visibility = if (isShow) View.GONE else View.VISIBLE
        findViewById<EmptyView>(ViewIds.empty_view)?.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * A zero total only triggers the empty state when the other total is also zero. For example,
     * if day=0 arrives while monthFlow is still -1, nothing changes. If month=0 arrives later,
     * dayFlow is 0 and the empty state appears.
     */
    fun onFlowLoaded(day: Long?, month: Long?) {
        day?.let {
            if (it > 0) {
                startScanAnimation()
                dayFlow = it
                // The header shows the total for the page now selected, not necessarily the one
                // just received. scan=true cancels the running scan animation.
                updateFlowText(findViewById<ViewPager2>(ViewIds.viewPager)?.currentItem ?: 0, true)
            } else if (0L == it) {
                startScanAnimation()
                dayFlow = it
                if (0L == monthFlow) {
                    showEmptyState(true)
                }
            }
        }

        month?.let {
            if (it > 0) {
                monthFlow = it
                // The fallback of 1 only applies when the pager is not found. Otherwise, on the
                // day page, receiving the month total still redraws the day value.
                updateFlowText(findViewById<ViewPager2>(ViewIds.viewPager)?.currentItem ?: 1, true)
            } else if (0L == it) {
                monthFlow = it
                if (0L == dayFlow) {
                    showEmptyState(true)
                }
            }
        }
    }

    /**
     * Works like onFlowLoaded but without the scan animation. It first clears the empty state, so
     * the new totals decide it again.
     */
    fun onFlowRefreshed(day: Long?, month: Long?) {
        showEmptyState(false)

        day?.let {
            if (it > 0) {
                dayFlow = it
                updateFlowText(findViewById<ViewPager2>(ViewIds.viewPager)?.currentItem ?: 0, false)
            } else if (0L == it) {
                dayFlow = it
                if (0L == monthFlow) {
                    showEmptyState(true)
                }
            }
        }

        month?.let {
            if (it > 0) {
                monthFlow = it
                updateFlowText(findViewById<ViewPager2>(ViewIds.viewPager)?.currentItem ?: 1, false)
            } else if (0L == it) {
                monthFlow = it
                if (0L == dayFlow) {
                    showEmptyState(true)
                }
            }
        }
    }

    // Hides the loading state once both pages have finished loading.
    fun reloadFragments() {
        // The two fragments expose their loaded state through differently named properties. Both
        // must be true, so a missing fragment keeps the dialog open.
        if (flowFragment?.isDataLoaded == true &&
            rankFragment?.loaded == true) {
            dismissLoadingDialog()
            showEmptyState(false)
        }
    }

    override fun onStop() {
        super.onStop()

        // Animations are only cancelled when the activity is finishing. Simply moving to the
        // background leaves them as they are.
        if (isFinishing) {
            radarAnimation?.cancel()
            stopScanAnimation()
        }
    }

    override fun onFlowTypeSelected(bean: FlowType) {
        // Resetting to -1 blanks the header until new totals arrive. It also keeps a stale zero
        // from the old source from triggering the empty state.
        dayFlow = -1L
        monthFlow = -1L

        titleView?.setCompoundDrawables(CommonUtil.getDrawableCompat(this, bean.resId1), null, null, null)
        titleView?.setText(bean.name)

        // The source is decided by the chosen item's icon resource. Anything other than the mobile
        // icon is treated as Wi-Fi.
        val isMobile = bean.resId == R.drawable.flow_ic_mobile2
        trackEvent(if (isMobile) "DataMonitoring_Mobile_Click" else "DataMonitoring_WiFi_Click")
        // The loading dialog is only shown for Wi-Fi when a fragment reports false. A null
        // fragment gives null, which does not match false.
        if (!isMobile && (flowFragment?.isDataLoaded == false ||
                    rankFragment?.loaded == false)) {
            showLoadingDialog()
        }

        flowFragment?.setMobileMode(isMobile)
        rankFragment?.setMobile(isMobile)
    }

    private fun updateFlowText(position: Int, scan: Boolean) {
        // Position 0 selects the day total and any other position selects the month total.
        val value = if (position == 0) dayFlow else monthFlow
        // A total still at -1 (not loaded) shows blank rather than a size.
        findViewById<TextView>(ViewIds.tv_flow)?.text = if (value >= 0) FileUtil.formatSize(value, "%.2f") else ""
        findViewById<TextView>(ViewIds.tv_unit)?.text = if (value >= 0) FileUtil.getSizeUnit(value) else ""
        if (scan) {
            stopScanAnimation()
        }
    }

    /**
     * Switching pages redraws the header with that page's total. scan=false leaves the scan
     * animation alone.
     */
    override fun registerListeners() {
        findViewById<ViewPager2>(ViewIds.viewPager)?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                trackEvent(if (position == 0) "DataMonitoring_Day_Show" else "DataMonitoring_Month_Show")
                updateFlowText(position, false)
            }
        })
    }
}
