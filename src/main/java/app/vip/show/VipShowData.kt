/*
 * Holds one VIP feature row: icon drawable id and name string id.
 */
package app.vip.show

data class VipShowData(val iconRes: Int, val nameRes: Int) {
    override fun toString(): String {
        return "VipShowData(icon=$iconRes, name=$nameRes)"
    }
}
