/*
 * Builds a one-row native ad layout in code and binds it to a Google Mobile Ads
 * UnifiedNativeAdView. The constructor creates the icon, two text rows and a button, and registers
 * them as the headline, body, icon and call-to-action assets. setStyles applies colours, and
 * setNativeAd copies the ad's texts and icon into those views and then hands the ad to the ad
 * view. Callers that need the ad view itself get it from getNativeAdView.
 */
package com.syvitia.android.ad.view.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

/**
 * A native ad template: icon, headline, body and call to action inside a UnifiedNativeAdView,
 * filled from the ad by setNativeAd and coloured by setStyles.
 */
public class TemplateView extends LinearLayout {
    private final UnifiedNativeAdView nativeAdView;
    private final ImageView iconView;
    private final TextView primaryView;
    private final TextView secondaryView;
    private final Button callToActionView;
    private NativeTemplateStyle styles;
    private int iconRoundSize;

    public TemplateView(Context context) {
        this(context, null);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The asset views are placed inside this ad view before they are registered with it, so
        // every registered asset is one of its descendants.
        nativeAdView = new UnifiedNativeAdView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(HORIZONTAL);
        iconView = new ImageView(context);
        primaryView = new TextView(context);
        secondaryView = new TextView(context);
        callToActionView = new Button(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.addView(primaryView);
        texts.addView(secondaryView);
        content.addView(iconView);
        // Zero width with weight 1 gives the text column whatever width the icon and button leave,
        // so a long headline wraps instead of pushing the button off the row.
        content.addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        content.addView(callToActionView);
        nativeAdView.addView(content);
        // These registrations tell the SDK which child shows which asset; a view left unregistered
        // gets no ad click handling.
        nativeAdView.setHeadlineView(primaryView);
        nativeAdView.setBodyView(secondaryView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setCallToActionView(callToActionView);
        addView(nativeAdView);
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
        // A null style is stored but applies nothing, so colours set earlier stay on the views.
        if (styles == null) {
            return;
        }
        if (styles.mainBackgroundColor != null) {
            setBackground(styles.mainBackgroundColor);
        }
        if (styles.primaryTextBackgroundColor != null) {
            primaryView.setBackground(styles.primaryTextBackgroundColor);
        }
        if (styles.secondaryTextBackgroundColor != null) {
            secondaryView.setBackground(styles.secondaryTextBackgroundColor);
        }
        // 0 means unset, so only a non-zero colour replaces the TextView's default.
        if (styles.primaryTextTypefaceColor != 0) {
            primaryView.setTextColor(styles.primaryTextTypefaceColor);
        }
        if (styles.secondaryTextTypefaceColor != 0) {
            secondaryView.setTextColor(styles.secondaryTextTypefaceColor);
        }
    }

    /** Corner radius of the icon, in px. */
    public void setIconRoundSize(int iconRoundSize) {
        this.iconRoundSize = iconRoundSize;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        // A null ad leaves the previous ad's texts and binding untouched.
        if (nativeAd == null) {
            return;
        }
        primaryView.setText(nativeAd.getHeadline());
        secondaryView.setText(nativeAd.getBody());
        callToActionView.setText(nativeAd.getCallToAction());
        // An ad without an icon keeps whatever image the icon view already shows, which may be a
        // previous ad's.
        if (nativeAd.getIcon() != null) {
            iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        // The ad is bound last, after the asset views already hold this ad's content.
        nativeAdView.setNativeAd(nativeAd);
    }

    public UnifiedNativeAdView getNativeAdView() {
        return nativeAdView;
    }
}
