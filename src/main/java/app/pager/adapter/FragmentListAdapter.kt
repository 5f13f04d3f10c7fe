/*
 * Pager adapter over a caller-filled list of fragments: addFragments appends to it, and
 * createFragment returns the stored instance at each position.
 */
package app.pager.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

internal class FragmentListAdapter(
		fragmentManager: FragmentManager, lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {
	private var fragments = ArrayList<Fragment>()

	/**
	 * Does not notify the adapter, so call it before attaching or notify afterwards.
	 */
	fun addFragments(fragmentList: ArrayList<Fragment>) {
		fragments.addAll(fragmentList)
	}

	override fun getItemCount(): Int {
		return fragments.size
	}

	override fun createFragment(position: Int): Fragment {
		return fragments[position]
	}

}
