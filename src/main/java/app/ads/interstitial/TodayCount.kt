/*
 * Holds a nullable day string and a nullable count. The properties are private, so they are read
 * through explicit getters.
 */
package app.ads.interstitial

data class TodayCount constructor(private var today: String?,
                                  private var count: Int?) {
    fun getCount(): Int? {
        return count
    }

    fun getToday(): String? {
        return today
    }

    /**
     * Two instances are equal when both fields match, and null matches null. For example, two
     * instances with a null day and count 3 are equal and have the same hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TodayCount) return false

        if (today != other.today) return false
        if (count != other.count) return false

        return true
    }

    override fun hashCode(): Int {
        var result = today?.hashCode() ?: 0
        result = 31 * result + (count?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "TodayCount(today=$today, count=$count)"
    }

}
