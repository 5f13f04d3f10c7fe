/*
 * Lists Security risk entries in one row layout, picking an icon and two strings by the entry's
 * type and passing taps on the row's delete view to an optional listener. convert maps the type
 * codes; while listener is null, taps are dropped.
 */
package app.pager.adapter

import android.content.Context
import android.view.View
import app.ads.interstitial.BaseListAdapter
import app.ads.interstitial.ItemViewHolder
import com.cylerix.android.keepsafe.data.Security
import com.cylerix.android.keepsecure.R

/**
 * <pre>
 *     desc   : 风险列表适配
 * </pre>
 */
class SecurityListAdapter(
		context: Context, list: List<Security>
) : BaseListAdapter<Security>(context, list) {

	var listener: SecurityClickListener? = null

	override fun getItemViewType(position: Int): Int {
		// Every row uses the same layout, and its resource id also serves as the view type.
		return R.layout.item_ingroe
	}

	override fun convert(holder: ItemViewHolder, item: Security, position: Int, isScrolling: Boolean) {
		// These defaults cover any type not matched below, such as 1, which shows icon 1 and the
		// USB strings.
		var iconId: Int = R.drawable.icon_ignore_list_1
		var message: Int = R.string.Safety_USBstarted
		var name: Int = R.string.Safety_USBOpened
		when (item.type) {
			0 -> {
				iconId = R.drawable.icon_ignore_list_6
				name = R.string.Safety_Rooted
				message = R.string.Safety_Content1
			}
			-1 -> {
				iconId = R.drawable.icon_ignore_list_7
				name = R.string.safety_txt_protection_none2
				message = R.string.safety_txt_protection_none
			}
			9 -> {
				iconId = R.drawable.icon_ignore_list_8
				name = R.string.safety_txt_Authorityrisk2
				message = R.string.safety_txt_Authorityrisk1
			}
			10 -> {
				iconId = R.drawable.icon_ignore_list_9
				name = R.string.safety_txt_Authorityrisk4
				message = R.string.safety_txt_gpinstall
			}
			10001 -> {
				iconId = R.drawable.icon_ignore_list_11
				name = R.string.safety_txt_Threatsfiles
				message = R.string.safety_txt_Authorityrisk3
			}
		}
		// The message string goes to tv_title and the name string to tv_bom.
		holder.setText(R.id.tv_title, context.getString(message))
		holder.setText(R.id.tv_bom, context.getString(name))
		holder.setImageResource(R.id.iv_pic, iconId)
		// A new click listener is set on each bind, so a tap reports the item now shown in this
		// row.
		holder.setOnClickListener(R.id.tv_delete) { v: View -> onDeleteClick(item, v) }
	}

	private fun onDeleteClick(item: Security, v: View?) {
		// Does nothing when no listener is set.
		listener?.onItemClick(item)
	}

	interface SecurityClickListener {
		fun onItemClick(security: Security?)
	}

}
