/*
 * Loads one AdMob native ad on the main thread and renders it into a native template. load stores
 * the id and posts the request to the main looper, where the loaded ad is kept in nativeAd and its
 * paid events are passed on with ad type 3. Load, failure, impression and click go through
 * ParamsAdListener, but the close is swallowed. destroy releases the ad, after which render does
 * nothing.
 */
package ads.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.jalvator.ads.admanager.log.AdLog;

import h.a0.a.bid.BidResult;
import sdk.ads.core.platform.adapter.AdInstance;
import sdk.ads.core.platform.adapter.NativeAdLoadParams;
import app.config.AppContext;
import com.syvitia.android.ad.view.nativetemplates.TemplateView;

import java.util.Map;

/**
 * AdMob native adapter: keeps the loaded UnifiedNativeAd until destroy; the load start is
 * reported before the request.
 */
public class AdmobAdInstance extends AdInstance<UnifiedNativeAd> {
    public UnifiedNativeAd nativeAd;
    public String adId = "";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdmobAdInstance(NativeAdLoadParams params) {
        super(params);
    }

    @Override
    public void load(String adId, Map<String, Object> extras) {
        this.adId = adId;
        // The request runs on the main looper. The runnable reads this.adId when it runs, so a
        // second load made before it runs uses the newer id.
        mainHandler.post(() -> {
            AdLog.d("third", "[Admob] [原生] 开始加载，adId：" + this.adId);
            Context context = AppContext.getInstance().getContext();
            // Reported inside the posted runnable, just before the loader is built.
            loadParams.onLoadStarted();
            AdLoader loader = new AdLoader.Builder(context, this.adId)
                    .forUnifiedNativeAd(ad -> {
                        nativeAd = ad;
                        ad.setOnPaidEventListener(AdmobHelper.paidListener(loadParams, 3));
                    })
                    .withAdListener(new AdmobHelper.ParamsAdListener(loadParams, "AdMob native onAdFailedToLoad adId = " + this.adId, false) {
                        // Overridden empty, so a native ad's close never reaches the load params.
                        @Override
                        public void onAdClosed() {
                        }
                    })
                    .build();
            loader.loadAd(AdmobHelper.createRequestBuilder(context).build());
        });
    }

    @Override
    public void loadWithBid(String adId, BidResult bid) {
    }

    /** The ad's headline, body and call to action in the native ad template. */
    @Override
    public void render(ViewGroup container) {
        if (nativeAd == null) {
            return;
        }
        // Each call adds a new template, and any existing children of the container are kept.
        TemplateView template = new TemplateView(container.getContext());
        template.setNativeAd(nativeAd);
        container.addView(template);
    }

    @Override
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }
}
