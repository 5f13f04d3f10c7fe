/*
 * Serves a caller-supplied list of fragments to a ViewPager2 as pages, with the page count
 * following the list size.
 */
package com.cylerix.android.keepsafe.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class RankingPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fragmentManager, lifecycle) {

    private val mFragments: MutableList<Fragment> = ArrayList()

    /**
     * Returns the stored instance, so the position must be below the list size.
     */
    override fun createFragment(position: Int): Fragment = mFragments[position]

    override fun getItemCount() = mFragments.size

    /**
     * Appends to the existing pages, so repeated calls grow the pager rather than replacing it.
     */
    fun setFragments(fragments: ArrayList<Fragment>) {
        mFragments.addAll(fragments)
    }

}
