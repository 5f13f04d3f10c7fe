/*
 * Fixed pager of permission pages: the dangerous-permission page always comes first, and the
 * self-starting page is added second only when AutoStartChecker reports support, so there are one
 * or two pages.
 */
package app.pager.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.ads.interstitial.AutoStartChecker
import app.permission.ui.DangerousPermissionFragment
import app.permission.ui.SelfStartingAppFragment

class MainPagerAdapter(
		fm: FragmentManager, lifecycle: Lifecycle
) : FragmentStateAdapter(fm, lifecycle) {
	private val fragments = mutableListOf<Fragment>()

	/**
	 * The list is built once here; a later change in auto-start support does not change the pages.
	 */
	init {
		fragments.add(DangerousPermissionFragment())
		if (AutoStartChecker.isAutoStartSupported()) {
			fragments.add(SelfStartingAppFragment())
		}
	}

	override fun createFragment(position: Int): Fragment {
		return fragments[position]
	}

	override fun getItemCount(): Int {
		return fragments.size
	}
}
