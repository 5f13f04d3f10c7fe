/*
 * Hosts a small native banner ad with no media view: the constructor inflates the outer layout,
 * and the first getAdView call inflates ly_ad, binds headline, body, icon and call-to-action to
 * the UnifiedNativeAdView and caches it.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.cylerix.android.keepsecure.R
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import kotlinx.android.synthetic.main.layout_native_banner_ad.view.*

/**
 * 普通的小图广告view
 */
class CommonNativeBannerAdView(
        context: Context, attrs: AttributeSet? = null
)
    : FrameLayout(context, attrs) {
    private var adView: UnifiedNativeAdView? = null
    private var inflated = false

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_native_banner_ad, this)
    }

    fun getAdView(): UnifiedNativeAdView? {
        // Later calls skip inflation and binding and return the cached view.
        if (inflated) {
            return adView
        }
        inflated = true
        ly_ad.inflate()
        ad_view.headlineView = ad_headline
        ad_view.bodyView = ad_body
        ad_view.iconView = ad_icon
        ad_view.callToActionView = download_icon
        adView = ad_view
        return adView
    }
}
