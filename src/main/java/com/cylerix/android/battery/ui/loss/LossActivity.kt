/*
 * Shows battery-consumption records in a two-page pager: the recent-record page and the history
 * page. initViews fills the shared fragment list, points the adapter at it, and gives the tab
 * strip one titled tab per page in the same order.
 */
package com.cylerix.android.battery.ui.loss

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.cylerix.android.keepsafe.ui.base.BaseActivity
import com.cylerix.android.battery.R
import app.battery.ui.loss.HistoryRecordFragment
import kotlinx.android.synthetic.main.activity_loss.*

class LossActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_loss
    }

    override fun initViews(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.gradient_blue_start)
        titleBar.setSubPageTitle(R.string.BatteryProtection_Consume)
        titleBar.setBackgroundColorResource(resources.getColor(R.color.gradient_blue_start))
        fragments.add(NewRecordFragment())
        fragments.add(HistoryRecordFragment())

        // The adapter is created after the list is filled because getItem and getCount read the
        // list directly.
        pagerAdapter = LossPagerAdapter(supportFragmentManager)
        view_pager?.adapter = pagerAdapter

        val title = arrayOf(getString(R.string.BatteryProtection_Consume_RecentRecord_Title), getString(R.string.BatteryProtection_Consume_HistoryRecord_Title))
        tab_layout?.setupWithViewPager(view_pager)
        // setupWithViewPager builds tabs from the adapter's page titles, which this adapter
        // doesn't override. Those tabs are dropped and replaced with ones titled from string
        // resources, indexed like the fragment list.
        tab_layout?.removeAllTabs()
        tab_layout?.addTab(tab_layout.newTab().also {
            it.text = title[0]
        })

        tab_layout?.addTab(tab_layout.newTab().also {
            it.text = title[1]
        })
    }

    override fun initListeners() {}

    override fun initData() {}

    override fun initObservers() {}

    private var pagerAdapter: LossPagerAdapter? = null
    private val fragments: MutableList<Fragment> = ArrayList()
    // With this behavior only the visible page's fragment reaches resumed state. A null manager
    // throws here.
    inner class LossPagerAdapter(manager: FragmentManager?) : FragmentPagerAdapter(manager!!, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }
}
