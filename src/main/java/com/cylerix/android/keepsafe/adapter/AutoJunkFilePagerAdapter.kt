/*
 * Serves a caller-supplied list of fragments to a ViewPager2, one page per fragment, with the page
 * count following the list size.
 */
package com.cylerix.android.keepsafe.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

class AutoJunkFilePagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) :
    FragmentStateAdapter(fragmentManager, lifecycle) {

    private var mFragments = ArrayList<Fragment>()

    /**
     * Returns the stored instance rather than a new one, so the position must be below the list
     * size.
     */
    override fun createFragment(position: Int): Fragment {
        return mFragments[position]
    }

    override fun getItemCount(): Int {
        return mFragments.size
    }

    /**
     * Appends to the existing list, so a second call adds pages after the earlier ones.
     */
    fun setFragments(fragments: ArrayList<Fragment>) {
        mFragments.addAll(fragments)
    }
}
