/*
 * Screen for the auto junk clean feature, with two swipeable tabs (settings and report) and a
 * bottom VIP button. initData builds parallel lists of titles and fragments, adds the tabs,
 * connects the ViewPager2 adapter and the tab mediator, and can open on the report tab through an
 * intent extra. setupListeners logs views of the report page and hooks up the VIP button. onResume
 * shows or hides that button depending on VIP status. The settings fragment is kept in a field so
 * that permission grants sent to this activity reach the same instance the pager shows.
 */
package com.cylerix.android.keepsafe.ui.vip

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.pager.adapter.FragmentListAdapter
import app.ads.interstitial.NetworkUtils
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.keepsecure.R
import com.google.android.material.tabs.TabLayoutMediator
import kotlinx.android.synthetic.main.activity_auto_junk_file.*

class AutoJunkFileActivity : BaseActivity(), View.OnClickListener {

    override fun initData(savedInstanceState: Bundle?) {
        trackEvent("AutoClean_Setting_Show")
        trackEvent("Sum_AutoClean_Use")
        trackEvent("AutoClean_CleanSettingTab_Show")
        initTitleBar()
        initPay.setBackgroundColor(resources.getColor(R.color.gradient_blue_start))
        titleBar.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))
        titleBar.setSubPageTitle(R.string.Subscribe_AutoJunkfile)
        // titles and fragments must stay in the same order, index 0 for settings and 1 for report,
        // because the mediator, the page callback and the pager-index extra all rely on these
        // positions.
        titles = ArrayList()
        titles?.add(getString(R.string.Subscribe_Setting))
        titles?.add(getString(R.string.Subscribe_Report))
        fragments = ArrayList()
        // Kept in a field so onPermissionsGranted can forward grants to this exact instance.
        setFragment = AutoJunkFileSetFragment()
        fragments?.add(setFragment!!)
        fragments?.add(AutoJunkFileReportFragment())

        // attach() below rebuilds the tabs from the adapter, and its labels also come from titles,
        // so the final labels match the ones set here.
        tabLayout.addTab(
            tabLayout.newTab().also {
                it.text = titles!![0]
            }
        )
        tabLayout.addTab(
            tabLayout.newTab().also {
                it.text = titles!![1]
            }
        )

        viewPager.adapter = FragmentListAdapter(supportFragmentManager, lifecycle).apply {
            addFragments(fragments!!)
        }
        // With only two pages, a limit of 2 keeps both fragments alive while swiping.
        viewPager.offscreenPageLimit = 2
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = titles!![position]
        }.attach()

        // Only the value 1 selects the report tab; a missing extra reads as 0, and 0 or any other
        // value keeps the settings tab.
        val pagerIndex = intent.getIntExtra(EX_DEF_PAGER_INDEX, 0)
        if (pagerIndex == 1) {
            viewPager.currentItem = 1
        }
    }

    private var titles: ArrayList<String>? = null
    private var fragments: ArrayList<Fragment>? = null
    private var setFragment: AutoJunkFileSetFragment? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_auto_junk_file
    }

    override fun initView() {
    }
    override fun onPostInit() {}

    override fun setupListeners() {
        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Only position 1, the report page, logs an event.
                if (position == 1) {
                    trackEvent("AutoClean_Report_Show")
                }
            }
        })
        tv_vip?.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_vip -> {
                trackEvent("AutoClean_BottomVip_Click")
                trackEvent("VIP_Pop_Show_FromAutoClean")
                trackEvent("AutoClean_GoVIP_Click")
                VipActivity.startVipActivity(this)
            }
            else -> {
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Visibility changes only when it differs from the target, so BottomVip_Show is logged
        // once each time the button goes from hidden to visible, not on every resume.
        if (NetworkUtils.isVip()) {
            if (tv_vip?.visibility != View.GONE) {
                tv_vip?.visibility = View.GONE
            }
        } else {
            if (tv_vip?.visibility != View.VISIBLE) {
                trackEvent("AutoClean_BottomVip_Show")
                tv_vip?.visibility = View.VISIBLE
            }
        }
    }

    // The settings fragment handles the storage permission result itself.
    override fun onPermissionsGranted(requestCode: Int, grantPermissions: MutableList<String>) {
        super.onPermissionsGranted(requestCode, grantPermissions)
        // setFragment stays null until initData runs, and in that case the safe call skips the
        // forwarding.
        setFragment?.onPermissionsGranted(requestCode, grantPermissions)
    }

    companion object {
        /**
         * Intent extra read in initData; a value of 1 opens the report tab.
         */
        const val EX_DEF_PAGER_INDEX = "EX_DEF_PAGER_INDEX"
    }
}
