/*
 * Fills a NativeAdView from a loaded InMobi native ad. It adds a new icon ImageView filled by
 * Picasso, then sets the title, description and call-to-action text. It then adds the ad's primary
 * view, sized to the screen width minus 32 dp, and wires the call-to-action click to the ad's
 * click report and landing page. Any Throwable thrown along the way is printed and the method
 * returns false, and views already added stay in place.
 */
package ads.inmobi;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.inmobi.ads.InMobiNative;
import com.jalvator.ads.optActualAd.nativeadrender.NativeAdView;
import com.squareup.picasso.Picasso;

import app.device.CommonUtils;
import sdk.ads.core.platform.adapter.AdInstance;
import sdk.ads.core.base.render.BaseNativeRenderer;

public class InMobiNativeRenderer extends BaseNativeRenderer<InMobiNative> {

    public InMobiNativeRenderer(InMobiNative nativeAd, AdInstance adapter) {
        // Only the ad is stored; the adapter argument is not kept.
        this.ad = nativeAd;
    }

    public boolean renderNativeAd(NativeAdView adView) {
        final InMobiNative nativeAd = ad;
        if (nativeAd == null) {
            return false;
        }
        try {
            //1.icon图标
            final RelativeLayout adIconView = adView.getAdIconView();
            final RelativeLayout.LayoutParams logoLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            logoLayout.addRule(RelativeLayout.END_OF);
            final ImageView mAdIconImageView = new ImageView(adView.getContext());
            // Each call adds a further ImageView to the icon container, so rendering twice into
            // the same view leaves two icons.
            adIconView.addView(mAdIconImageView, logoLayout);
            // Picasso loads the icon asynchronously, so it can appear after this method has
            // returned true.
            Picasso.get().load(nativeAd.getAdIconUrl()).into(mAdIconImageView);
            //2.标题
            adView.setTitle(nativeAd.getAdTitle());
            //3.描述
            adView.setDesc(nativeAd.getAdDescription());
            //4.calltoAction文案
            adView.setcallToActionViewText(nativeAd.getAdCtaText());
            //5.主视图，宽度为屏幕宽度减去32dp
            RelativeLayout mediaView = adView.getMediaView();
            DisplayMetrics displayMetrics = adView.getResources().getDisplayMetrics();
            // The width is in pixels. For example, if CommonUtils.dpToPx(32.0F) returns 96 on a
            // 1080-pixel-wide screen, the primary view is asked for 984 pixels.
            View mediaContent = nativeAd.getPrimaryViewOfWidth(adView.getContext(), mediaView, adView, displayMetrics.widthPixels - CommonUtils.dpToPx(32.0F));
            mediaView.addView(mediaContent);
            //6.点击calltoAction时上报点击并打开落地页
            adView.getCallToActionView().setOnClickListener(view -> {
                // Only the call-to-action view gets this handler. Taps on other parts of the ad
                // view are not wired here.
                nativeAd.reportAdClickAndOpenLandingPage();
            });
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
