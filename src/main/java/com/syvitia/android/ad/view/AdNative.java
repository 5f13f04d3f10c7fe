/*
 * Renders one AdMob unified native ad into a host container and reports that it was shown. The
 * optional setters are called before show. show clears the container, inflates the given layout
 * and picks the small or medium template view. It then applies styling only for the view_native
 * layout and rounds the icon. Finally it hands the view to ICallback, binds the ad and reports the
 * show.
 */
package com.syvitia.android.ad.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.view.nativetemplates.NativeTemplateStyle;
import com.syvitia.android.ad.view.nativetemplates.TemplateView;
import com.syvitia.android.ad.view.show.ShowAdView;
import com.cylerix.android.keepsecure.R;

import java.util.UUID;

public class AdNative {
    public UnifiedNativeAd nativeAd;
    //  1 显示小模板，其他值显示中模板
    private int templateType = 1;
    private ViewGroup container;

    //  自定义样式
    private int backgroundColor;
    private int textColor;
    /**
     * When set, this style is used as is and the two colour fields are ignored.
     */
    private NativeTemplateStyle style;

    public AdNative(int templateType, ViewGroup container, UnifiedNativeAd nativeAd) {
        this.templateType = templateType;
        this.container = container;
        this.nativeAd = nativeAd;
    }

    /**
     * 设置可选颜色
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * 设置可选文字颜色
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * 设置模板样式
     */
    public void setStyle(NativeTemplateStyle style) {
        this.style = style;
    }

    /**
     * Show native ad.
     *
     * @param layoutId  the layout id
     * @param index     the icon round size
     * @param adid      the adid
     * @param adType    the ad type
     * @param posterId  the poster id
     * @param adPosCode the ad pos code
     * @param callback  the callback
     */
    public void show(@LayoutRes int layoutId, int index, UUID adid, int adType, String posterId, String adPosCode, final ICallback callback) {
        container.removeAllViews();

        Context context = container.getContext();
        View inflate = View.inflate(context, layoutId, container);

        TemplateView small = inflate.findViewById(R.id.my_template_small);
        TemplateView medium = inflate.findViewById(R.id.my_template_medium);
        // The inflated layout must contain both template ids; otherwise the method returns with
        // nothing bound and no show reported.
        if (small == null || medium == null) {
            return;
        }
        TemplateView adView;
        if (templateType == 1) {
            small.setVisibility(View.VISIBLE);
            medium.setVisibility(View.GONE);
            adView = small;
        } else {
            small.setVisibility(View.GONE);
            medium.setVisibility(View.VISIBLE);
            adView = medium;
        }

        if (adView == null) {
            return;
        }

        // Only the view_native layout is styled here; any other layout keeps the look its
        // templates already have.
        if (R.layout.view_native == layoutId) {
            //设置原生的背景  和文字颜色
            ColorDrawable background = this.backgroundColor == 0 ? null : new ColorDrawable(container.getResources().getColor(this.backgroundColor));
            if (background != null) {
                background.mutate();
            }
            // Example: textColor 0 leaves all text colours to the template; a non-zero id is
            // resolved once and used for primary, secondary and tertiary text.
            int textColor = this.textColor == 0 ? 0 : container.getResources().getColor(this.textColor);
            if (style != null) {
                adView.setStyles(style);
            } else {
                NativeTemplateStyle nativeTemplateStyle;
                NativeTemplateStyle.Builder builder = new NativeTemplateStyle.Builder();
                if (background != null) {
                    builder.withMainBackgroundColor(background);
                    builder.withPrimaryTextBackgroundColor(background);
                    builder.withSecondaryTextBackgroundColor(background);
                    builder.withTertiaryTextBackgroundColor(background);
                }
                if (this.textColor != 0) {
                    builder.withPrimaryTextTypefaceColor(textColor);
                    builder.withSecondaryTextTypefaceColor(textColor);
                    builder.withTertiaryTextTypefaceColor(textColor);
                }

                nativeTemplateStyle = builder.build();
                adView.setStyles(nativeTemplateStyle);
            }
        }
        //  设置图标圆角
        adView.setIconRoundSize(index);

        // The callback runs before setNativeAd, so it receives the template with style and icon
        // rounding applied but the ad not yet bound.
        if (callback != null) {
            callback.onAdReady(adView, nativeAd);
        }
        adView.setNativeAd(nativeAd);
        //   上报原生广告展示
        SelfAdInfo info = new SelfAdInfo();
        info.setPoster_id(posterId);
        info.app_ad_position = adPosCode;
        ShowAdView.reportShow(context, adType, adid, info, adView);
    }

    /**
     * The interface Callback.
     */
    public interface ICallback {
        /**
         * On ad ready.
         *
         * @param view the view
         * @param nativeAd the native ad
         */
        void onAdReady(TemplateView view, UnifiedNativeAd nativeAd);
    }
}
