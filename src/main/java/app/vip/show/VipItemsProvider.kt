/*
 * Builds the fixed list of eight VIP feature rows, each pairing a drawable with a string resource,
 * in display order.
 */
package app.vip.show

import com.cylerix.android.keepsecure.R

object VipItemsProvider {

    @JvmStatic
    fun buildItems(): List<VipShowData> {
        // A new list is built on each call, so a caller can change its copy without affecting
        // later calls.
        val result = ArrayList<VipShowData>()
        result.add(
                VipShowData(R.drawable.icon_vip_item_1, R.string.Subscribe_NoAD)
        )
        result.add(
                VipShowData(R.drawable.icon_vip_item_2, R.string.Sidebar_SafeDetection)
        )
        result.add(
                VipShowData(R.drawable.icon_vip_item_3, R.string.Sidebar_AutoJunkfile)
        )
        result.add(
                VipShowData(R.drawable.icon_vip_item_4, R.string.applock_txt_title)
        )

        result.add(
                VipShowData(R.drawable.icon_vip_item_5, R.string.Camerasearch_title_test)
        )
        result.add(
                VipShowData(R.drawable.icon_vip_item_6, R.string.home_txt_album)
        )
        result.add(
                VipShowData(R.drawable.icon_vip_item_7, R.string.home_intruder_snaps)
        )
        result.add(
                VipShowData(R.drawable.icon_vip_item_8, R.string.pwned_txt_1)
        )
        return result
    }
}
