/*
 * Shows two pages in a ViewPager under a TabLayout: ModeFragment first and ModeChangeFragment
 * second. Fragment instances are created once in initView and handed to the adapter from the
 * fragments list. Tab titles are added by hand in the same order as the list.
 */
package com.cylerix.android.battery.ui.mode

import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.battery.R
import com.google.android.material.tabs.TabLayout

import app.battery.ui.mode.ModeChangeFragment

class ModeActivity : BaseActivity() {
    private var pagerAdapter: ModePagerAdapter? = null
    private val fragments = mutableListOf<Fragment>()
    override fun getLayoutId(): Int {
        return R.layout.activity_mode
    }



    override fun initView(bundle: Bundle?) {
        initTitleBar()
        titleBar.setSubPageTitle(R.string.BatteryProtection_Mode_PageTitle)
        // The list must be filled before the adapter is attached, because getCount and getItem
        // read it directly.
        fragments.add(ModeFragment())
        fragments.add(ModeChangeFragment())
        pagerAdapter = ModePagerAdapter(supportFragmentManager)
        val view_pager = findViewById<ViewPager>(R.id.view_pager)
        view_pager?.adapter = pagerAdapter
        val tabName = arrayOf(
            getString(R.string.BatteryProtection_Mode_PageTitle),
            getString(R.string.BatteryProtection_Mode_Switch)
        )
        findViewById<TabLayout>(R.id.tab_layout)?.setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))
        // setupWithViewPager is followed by clearing the tabs because the adapter supplies no page
        // titles. The two titled tabs are then added in index order.
        findViewById<TabLayout>(R.id.tab_layout)?.removeAllTabs()
        findViewById<TabLayout>(R.id.tab_layout)?.run {
            addTab(this@ModeActivity.findViewById<TabLayout>(R.id.tab_layout).newTab().apply {
                text = tabName[0]
            })

        }
        findViewById<TabLayout>(R.id.tab_layout)?.run {
            addTab(this@ModeActivity.findViewById<TabLayout>(R.id.tab_layout).newTab().apply {
                text = tabName[1]
            })
        }
    }

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun afterInit() {

    }

    /**
     * fm!! throws if no manager is passed. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT moves only the
     * page being shown to the resumed state.
     */
    inner class ModePagerAdapter(fm: FragmentManager?) :
        FragmentPagerAdapter(fm!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = fragments.size
        override fun getItem(position: Int) = fragments[position]
    }
}
