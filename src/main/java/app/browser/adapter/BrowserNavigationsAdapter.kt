/*
 * Supplies the rows of a list of BroswerNavigations items: BaseAdapter calls onCreateViewHolder to
 * build a BrowserNavigationsHolder from the parent's context, then onBindViewHolder to hand that
 * holder the item at a position.
 */
package app.browser.adapter

import android.view.ViewGroup
import com.cylerix.android.browser.adapter.holder.BrowserNavigationsHolder
import com.cylerix.android.browser.net.model.BroswerNavigations
import app.base.ui.adapter.BaseAdapter

class BrowserNavigationsAdapter: BaseAdapter<BroswerNavigations, BrowserNavigationsHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): BrowserNavigationsHolder {
        return BrowserNavigationsHolder(parent?.context)
    }

    override fun onBindViewHolder(
        holder: BrowserNavigationsHolder?,
        item: BroswerNavigations?,
        position: Int
    ) {
        holder?.bind(item)
    }

}
