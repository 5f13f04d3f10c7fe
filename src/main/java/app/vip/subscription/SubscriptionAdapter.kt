package app.vip.subscription

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.interstitial.UserLevelManager
import com.cylerix.android.keepsafe.data.net.model.SubscriptionModel
import com.cylerix.android.keepsecure.R

/**
 * The VIP page's plan list: one row per plan (period, price, saving); a tap selects the plan and
 * tells the selection listener.
 */
class SubscriptionAdapter : RecyclerView.Adapter<SubscriptionAdapter.Holder>() {

    private var subscriptions: List<SubscriptionModel> = emptyList()
    private var selectedModel: SubscriptionModel? = null
    private var selectionListener: ((SubscriptionModel?) -> Unit)? = null

    fun setSubscriptions(list: List<SubscriptionModel>?) {
        subscriptions = list ?: emptyList()
        notifyDataSetChanged()
    }

    fun setSelectedModel(model: SubscriptionModel?) {
        selectedModel = model
        notifyDataSetChanged()
    }

    fun getSelectedModel(): SubscriptionModel? = selectedModel

    fun setSelectionListener(listener: (SubscriptionModel?) -> Unit) {
        selectionListener = listener
    }

    override fun getItemCount(): Int = subscriptions.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_vip_subscription, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val model = subscriptions[position]
        holder.period.setText(UserLevelManager.getSubscriptionTextRes(model.period))
        holder.price.text = model.country_price?.discount_price
        holder.save.text = if (model.recommend) "HOT" else model.country_price?.save?.let { "-$it" }
        holder.itemView.isSelected = model == selectedModel
        holder.itemView.setOnClickListener {
            selectedModel = model
            notifyDataSetChanged()
            selectionListener?.invoke(model)
        }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val period: TextView = view.findViewById(R.id.tv_period)
        val price: TextView = view.findViewById(R.id.tv_price)
        val save: TextView = view.findViewById(R.id.tv_save)
    }
}
