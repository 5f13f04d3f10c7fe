/*
 * Loads one AdMob banner view on the main thread and moves it into the container given to show.
 * The view is created, configured and stored in adView inside the posted runnable. So show returns
 * false until that runnable has run, but can return true before the ad fills. Paid events are
 * passed on with ad type 1; load, failure, click and close go through ParamsAdListener.
 */
package ads.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.impl.AdsBanner;

import h.a0.a.bid.BidResult;
import sdk.ads.core.platform.adapter.AdLoadParams;
import app.config.AppContext;

import java.util.Map;

/**
 * AdMob banner adapter: size 1002 is the medium rectangle, any other size the standard banner.
 * The impression, not the attach, reports the show.
 */
public class AdmobBanner extends AdsBanner<AdView> {
    public AdView adView;
    public String adId = "";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdmobBanner(AdLoadParams params) {
        super(params);
    }

    @Override
    public void load(String adId, int size, Map<String, Object> extras) {
        this.adId = adId;
        mainHandler.post(() -> {
            AdLog.d("third", "[Admob] [Banner] 开始加载，adId：" + this.adId);
            Context context = AppContext.getInstance().getContext();
            AdView view = new AdView(context);
            // For example, size 1002 gives the 300x250 medium rectangle, while 0, 50 or any other
            // value gives the 320x50 banner.
            view.setAdSize(size == 1002 ? AdSize.MEDIUM_RECTANGLE : AdSize.BANNER);
            view.setAdUnitId(this.adId);
            view.setOnPaidEventListener(AdmobHelper.paidListener(loadParams, 1));
            view.setAdListener(new AdmobHelper.ParamsAdListener(loadParams, "AdMob banner onAdFailedToLoad adId = " + this.adId, false));
            // Stored before loadAd, so show can attach the view while the request is still
            // pending.
            adView = view;
            view.loadAd(AdmobHelper.createRequestBuilder(context).build());
        });
    }

    @Override
    public void loadWithBid(String adId, int size, BidResult bid, Map<String, Object> extras) {
    }

    @Override
    public boolean show(ViewGroup container) {
        if (adView == null || container == null) {
            return false;
        }
        // Clears the container first so that it holds only this banner.
        container.removeAllViews();
        // A view can have only one parent, so it is detached from any previous container first;
        // addView would throw IllegalStateException otherwise.
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        container.addView(adView);
        return true;
    }

    @Override
    public void destroy() {
        // After destroy, show returns false until another load's runnable has run.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }
}
