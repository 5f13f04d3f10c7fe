package app.ads.interstitial

import android.view.View
import com.pelrivik.android.base.utils.CommonUtil

/**
 * A click listener from a lambda; a second tap within 500 ms (CommonUtil.isFastClick) is ignored.
 */
class LambdaClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        if (CommonUtil.isFastClick()) {
            return
        }
        action(v)
    }
}
