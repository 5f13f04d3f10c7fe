/*
 * Lists SubscriptionModel options in a RecyclerView and tracks one selected model. setData and
 * setSelected only store values and return the adapter for chaining, without calling notify. A row
 * click reports the item to the listener, then marks it selected and rebinds all rows.
 */
package com.cylerix.android.keepsafe.ui.vip.vip260

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.android.keepsafe.data.net.model.SubscriptionModel

class VIP260Adapter : RecyclerView.Adapter<VIP260VH>() {
    private var data: List<SubscriptionModel>? = null
    private var selectedModel: SubscriptionModel? = null
    private var listener: ((SubscriptionModel?) -> Unit)? = null

    private fun getDataItem(i: Int): SubscriptionModel? {
        // Returns null for any index outside the list. When data is null the range is 0..-1, which
        // is empty.
        return if (i in 0..(data?.lastIndex ?: -1)) {
            return data?.get(i)
        } else null
    }

    init {
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    /**
     * The position itself is the stable id, so an item's id changes if the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    fun getSelected(): SubscriptionModel? {
        return selectedModel
    }

    fun setSelected(selectedModel: SubscriptionModel?): VIP260Adapter {
        this.selectedModel = selectedModel
        return this
    }

    fun setListener(listener: ((SubscriptionModel?) -> Unit)?): VIP260Adapter {
        this.listener = listener
        // A newly set listener is called at once with the current selection, which may be null.
        this.listener?.invoke(this.selectedModel)
        return this
    }

    fun setData(data: List<SubscriptionModel>?): VIP260Adapter {
        this.data = data
        return this
    }

    override fun onBindViewHolder(holder: VIP260VH, position: Int) {
        val dataItem = getDataItem(position)
        // The highlight uses ==, so SubscriptionModel equality decides which row counts as
        // selected.
        holder.bindData(dataItem, selectedModel == dataItem)
        holder.itemView.setOnClickListener {
            listener?.invoke(dataItem)
            selectedModel = dataItem
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VIP260VH {
        return VIP260VH(parent)
    }
}
