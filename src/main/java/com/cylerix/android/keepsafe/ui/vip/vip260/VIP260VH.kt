package com.cylerix.android.keepsafe.ui.vip.vip260

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads.interstitial.UserLevelManager
import com.cylerix.android.keepsafe.data.net.model.SubscriptionModel
import com.cylerix.android.keepsecure.R

/**
 * One plan row of the VIP page: period, price and saving ("HOT" for the recommended plan); the
 * selected plan's row is marked selected.
 */
class VIP260VH(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_vip_subscription, parent, false)) {

    private val period: TextView = itemView.findViewById(R.id.tv_period)
    private val price: TextView = itemView.findViewById(R.id.tv_price)
    private val save: TextView = itemView.findViewById(R.id.tv_save)

    fun bindData(model: SubscriptionModel?, selected: Boolean) {
        itemView.isSelected = selected
        if (model == null) return
        period.setText(UserLevelManager.getSubscriptionTextRes(model.period))
        price.text = model.country_price?.discount_price
        save.text = if (model.recommend) "HOT" else model.country_price?.save?.let { "-$it" }
    }
}
