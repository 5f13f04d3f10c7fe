/*
 * Loads and shows one AdMob interstitial. load posts the build and the request to the main looper;
 * the ad is stored at once, and isLoaded tells show whether it has filled. Paid events are passed
 * on with ad type 2. The listener is built with shownOnOpen, so the show is reported when the ad
 * opens rather than at the impression.
 */
package ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;
import com.jalvator.ads.admanager.log.AdLog;

import h.a0.a.bid.BidResult;
import sdk.ads.core.platform.adapter.AdLoadParams;
import sdk.ads.core.platform.adapter.BaseInterstitialAdapter;
import app.config.AppContext;

import java.util.Map;

/**
 * AdMob interstitial adapter: the ad is built and loaded on the main looper; show returns false
 * until the load has filled.
 */
public class AdmobInterstitial extends BaseInterstitialAdapter<InterstitialAd> {
    public InterstitialAd interstitialAd;
    public String adId = "";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdmobInterstitial(AdLoadParams params) {
        super(params);
    }

    @Override
    public void load(String adId, Map<String, Object> extras) {
        this.adId = adId;
        mainHandler.post(() -> {
            AdLog.d("third", "[Admob] [插屏] 开始加载，adId：" + this.adId);
            Context context = AppContext.getInstance().getContext();
            InterstitialAd ad = new InterstitialAd(context);
            ad.setAdUnitId(this.adId);
            ad.setOnPaidEventListener(AdmobHelper.paidListener(loadParams, 2));
            // The subclass only adds a log line on fill, then defers to ParamsAdListener, which
            // reports onLoaded.
            ad.setAdListener(new AdmobHelper.ParamsAdListener(loadParams, "AdMob onAdFailedToLoad adId = " + this.adId, true) {
                @Override
                public void onAdLoaded() {
                    AdLog.d("third", "[Admob] [插屏] 加载成功，adId：" + AdmobInterstitial.this.adId);
                    super.onAdLoaded();
                }
            });
            interstitialAd = ad;
            ad.loadAd(AdmobHelper.createRequestBuilder(context).build());
        });
    }

    @Override
    public void loadWithBid(String adId, BidResult bid) {
    }

    @Override
    public boolean show(Activity activity) {
        // Both checks are needed: the field is set before the request finishes, so a non-null ad
        // does not by itself mean it has filled.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        // Only the reference is dropped; show then returns false until a new load.
        interstitialAd = null;
    }
}
