package app.vip.show

/**
 * Page that hosts a VIP view: the view calls onClose when the page should close (purchase done,
 * close tapped or the view has nothing to offer).
 */
interface VipCallback {
    fun onClose()
}
