package app.vip.subscription

import com.cylerix.android.keepsafe.data.net.model.SubscriptionModel

/**
 * Orders subscription plans by period code, shortest first (3 month, 4 quarter, 6 year).
 */
class PeriodComparator : Comparator<SubscriptionModel> {
    override fun compare(o1: SubscriptionModel, o2: SubscriptionModel): Int = o1.period.compareTo(o2.period)
}
