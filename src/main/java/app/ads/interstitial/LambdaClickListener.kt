package app.ads.interstitial

import android.view.View

/**
 * A click listener from a lambda; a second tap on it within 500 ms is ignored.
 */
class LambdaClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    private var lastClickTime = 0L

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime in 0..499) {
            return
        }
        lastClickTime = now
        action(v)
    }
}
