/*
 * Builds the pages for a ViewPager2: the dangerous-permissions page always, and the self-starting
 * apps page only when the auto-start check passes. The list is fixed once construction ends, so
 * the pager has one or two pages.
 */
package com.cylerix.android.keepsafe.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.cylerix.android.keepsafe.ui.permission.DangerousPermissionsAppFragment
import com.cylerix.android.keepsafe.ui.permission.SelfStartingAppFragment
import app.ads.interstitial.AutoStartChecker

class DangerousPermissionsPagerAdapter(fm: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fm, lifecycle) {

    private val mFragments: MutableList<Fragment> = ArrayList()

    /**
     * Order matters: position 0 is always the dangerous-permissions page, and position 1 exists
     * only when auto-start is supported.
     */
    init {
        mFragments.add(DangerousPermissionsAppFragment())
        if (AutoStartChecker.isAutoStartSupported()) {
            mFragments.add(SelfStartingAppFragment())
        }
    }

    /**
     * Returns the fragment built in init instead of creating a new one.
     */
    override fun createFragment(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getItemCount(): Int {
        return mFragments.size
    }
}
