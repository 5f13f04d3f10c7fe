/*
 * Hosts a large-image native ad with no icon: the constructor inflates layout_native_ad2, and the
 * first getAdView call inflates ly_ad, binds media, headline, body and call-to-action to the
 * UnifiedNativeAdView, with no icon view, and caches it.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.cylerix.android.keepsecure.R
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import kotlinx.android.synthetic.main.layout_native_ad2.view.*

/**
 * 普通的大图广告view
 */
class CommonNativeNoIconAdView(
        context: Context, attrs: AttributeSet? = null
)
    : FrameLayout(context, attrs) {
    private var adView: UnifiedNativeAdView? = null
    private var inflated = false

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_native_ad2, this)
    }

    fun getAdView(): UnifiedNativeAdView? {
        if (inflated) {
            return adView
        }
        inflated = true
        ly_ad.inflate()
        // CENTER_CROP fills the media area and crops the overflow, so the image leaves no gaps.
        ad_media.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
        ad_view.mediaView = ad_media
        ad_view.headlineView = ad_headline
        ad_view.bodyView = ad_body
        ad_view.callToActionView = download_icon
        adView = ad_view
        return adView
    }
}
