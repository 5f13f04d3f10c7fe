/*
 * Loads network native ads through the Google Mobile Ads AdLoader and shows either that ad or a
 * self-served ad taken from adInfo. startLoad drops the ads kept from the last request and builds
 * a loader from the unit code, the native options and, for style 1, Facebook native banner extras.
 * It also sets a listener that turns open, click, impression and close callbacks into notify
 * calls. Each loaded ad goes to onNativeAdLoaded: the first becomes nativeAd and later ones are
 * queued. The show methods then pick the network or self-served path by load state.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.view.AdNative;
import com.syvitia.android.ad.view.AdSelfNative;
import com.syvitia.android.ad.view.impl.AdMobPlatform;
import com.syvitia.android.ad.view.nativetemplates.NativeTemplateStyle;
import com.cylerix.android.keepsecure.R;

import java.util.LinkedList;
import java.util.UUID;

public class ShowAdViewNative extends ShowAdView {

    private static final String TAG = "ShowAdViewNative";

    private NativeAdOptions adOptions;
    public UnifiedNativeAd nativeAd;
    // Ads loaded after the first one are queued here, each with its own id
    private final LinkedList<UnifiedNativeAd> pendingAds = new LinkedList<>();
    private final LinkedList<UUID> pendingAdIds = new LinkedList<>();

    /**
     * adStyle picks the size of the self-served view, and style 1 adds the Facebook native banner
     * extras to the request.
     */
    private int adStyle = 0;
    /**
     * Values of 1 or less, including the default -1, load a single ad. Only counts above 1 use
     * loadAds.
     */
    private int adCount = -1;

    public ShowAdViewNative(Context context, int adPosition, IGoogleAdmob listener) {
        super(context, adPosition, listener, 3);
    }

    @Override
    protected void startLoad() {
        // A new request replaces the ads kept from the previous one.
        nativeAd = null;
        // Queued ads are destroyed before they are dropped, because clearing the lists would
        // otherwise lose them without releasing them.
        for (UnifiedNativeAd pendingAd : pendingAds) {
            pendingAd.destroy();
        }
        pendingAds.clear();
        pendingAdIds.clear();
        // When configure never supplied options, default options are built once and kept for later
        // requests.
        if (adOptions == null) {
            adOptions = new NativeAdOptions.Builder().build();
        }
        AdLoader.Builder builder = new AdLoader.Builder(context, getUnitCode());
        builder.forUnifiedNativeAd(this::onNativeAdLoaded);
        builder.withAdListener(new AdListener() {
            // The flag lets a click reported just before an open be counted once rather than
            // twice.
            boolean clicked = false;
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e(TAG, "NativeAd onAdFailedToLoad errorCode = " + errorCode);
                ShowAdViewNative.this.reloadOnError(errorCode);
            }

            @Override
            public void onAdOpened() {
                // An open with no click before it still counts as one click. After a click, the
                // open only resets the flag.
                if (!clicked) {
                    notifyClick();
                }
                clicked = false;
                if (listener != null) {
                    listener.onNativeAdOpen(positionId);
                }
            }

            @Override
            public void onAdClicked() {
                clicked = true;
                notifyClick();
            }

            @Override
            public void onAdImpression() {
                clicked = false;
                notifyShow();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                clicked = false;
                notifyClose();
            }
        });
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.build();
        AdRequest.Builder requestBuilder = AdMobPlatform.createRequestBuilder(context);
        // Ad style 1 asks the Facebook adapter for its native banner format
        if (IGGAds.facebookEnabled && adStyle == 1) {
            Bundle extras = new FacebookExtras()
                    .setNativeBanner(true)
                    .build();
            requestBuilder.addNetworkExtrasBundle(FacebookAdapter.class, extras);
        }
        AdRequest adRequest = requestBuilder.build();

        // For example, adCount 3 calls loadAds(request, 3). Each returned ad reaches
        // onNativeAdLoaded: the first becomes nativeAd and the others are queued.
        if (adCount > 1) {
            adLoader.loadAds(adRequest, adCount);
        } else {
            adLoader.loadAd(adRequest);
        }

        reportRequest();
    }

    /**
     * The new style, count and options are stored before loadAd is called.
     */
    public void configure(int adStyle, int adCount, NativeAdOptions options) {
        this.adStyle = adStyle;
        this.adOptions = options;
        this.adCount = adCount;
        loadAd();
    }

    public void onNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
        Log.d(TAG, "NativeAd Loaded");
        // Only the first ad since startLoad becomes nativeAd. Each later ad is queued with a
        // random UUID, and onAdLoaded runs once for every ad either way.
        if (nativeAd == null) {
            nativeAd = unifiedNativeAd;
        } else {
            pendingAds.add(unifiedNativeAd);
            pendingAdIds.add(UUID.randomUUID());
        }
        if (unifiedNativeAd != null) {
            // Paid events carry the ad's own ResponseInfo along with the value into onAdValue.
            unifiedNativeAd.setOnPaidEventListener(adValue -> onPaidEvent(unifiedNativeAd, adValue));
        }
        onAdLoaded();
    }

    public void onPaidEvent(UnifiedNativeAd unifiedNativeAd, AdValue adValue) {
        ResponseInfo responseInfo = unifiedNativeAd.getResponseInfo();
        onAdValue(adValue, responseInfo);
    }

    @Override
    public AdSelfNative createView(Activity activity) {
        // Without self-served ad data or an activity, no view is built and nothing is reported.
        if (adInfo == null || activity == null) {
            return null;
        }
        AdSelfNative adView = new AdSelfNative(activity, adInfo, requestId, listener);
        adView.appAdPosition = appAdPosition;
        adView.channel = adChannel;
        adView.setAdSize(adStyle);

        int layoutId = R.id.layout_reward;
        // The self-served ad is attached to the activity's layout_reward container, so the calling
        // activity needs a view with that id.
        ViewGroup parent = (ViewGroup) activity.findViewById(layoutId);
        adView.setParentLayout(parent);
        adView.showLayout(positionId);
        notifyShow();
        return adView;
    }

    private void showNativeInGroup(ViewGroup adContainer, int size,
                                   int colorPrimaryId, int textColorPrimaryId, NativeTemplateStyle templateStyle,
                                   @LayoutRes int layoutRes, @LayoutRes int adLayoutRes, int showCount, String strFlag,
                                   AdNative.ICallback fCall) {
        // In load state 2 the loaded network ad is drawn with the given colors and template. Any
        // other state falls back to the self-served ad from adInfo.
        if (getLoadState() == 2) {
            // Nothing is shown unless a network ad is held and the container is attached to a
            // context.
            if (this.nativeAd == null || adContainer == null || adContainer.getContext() == null) {
                return;
            }
            AdNative adLayout = new AdNative(size, adContainer, nativeAd);
            adLayout.setBackgroundColor(colorPrimaryId);
            adLayout.setTextColor(textColorPrimaryId);
            adLayout.setStyle(templateStyle);
            adLayout.show(layoutRes, showCount, requestId, positionId, getUnitCode(), strFlag, fCall);
        } else {
            if (adInfo == null) {
                return;
            }
            AdSelfNative adView = new AdSelfNative(adContainer.getContext(), adInfo, requestId, listener);
            // On this path strFlag is used as the view's app ad position.
            adView.appAdPosition = strFlag;
            adView.channel = adChannel;
            adView.setAdSize(size);
            adView.setColorPrimaryId(colorPrimaryId);
            adView.setTextColorPrimaryId(textColorPrimaryId);
            adView.setNativeTemplateStyle(templateStyle);
            adView.setParentLayout(adContainer);
            adView.showAd(positionId, adLayoutRes, showCount);
            notifyShow();
        }
    }

    public void showNativeWithCallback(ViewGroup adContainer, int size,
                                       @LayoutRes int adLayoutRes, @LayoutRes int layoutRes,
                                       int showCount, String strFlag, AdNative.ICallback fCall) {
        // The arguments keep the order of the caller, so this method's adLayoutRes lands in the
        // layoutRes slot and lays out the network ad. Its layoutRes serves the self-served ad, and
        // the colors default to 0 with no template style.
        showNativeInGroup(adContainer, size, 0, 0, null, adLayoutRes, layoutRes, showCount, strFlag, fCall);
    }

    public void showNativeAd(ViewGroup adContainer, int size,
                             @LayoutRes int adLayoutRes, @LayoutRes int layoutRes, int showCount, String strFlag) {
        // The same as showNativeWithCallback, but with no callback.
        showNativeWithCallback(adContainer, size, adLayoutRes, layoutRes, showCount, strFlag, null);
    }

    /** True when a network (Google) native ad was loaded; otherwise the self-served ad is shown. */
    public boolean isGoogleAd() {
        return getLoadState() == 2 && nativeAd != null;
    }
}
