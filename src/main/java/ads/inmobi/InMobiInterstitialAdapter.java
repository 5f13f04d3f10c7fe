/*
 * Loads and shows one InMobi interstitial, either by a plain load or from a bid result. The plain
 * path, load, builds a new ad with InMobiInterstitialLoadListener. The bid path, loadWithBid,
 * takes the ad preloaded by InMobiBidAdapter, switches it to InMobiBidInterstitialListener and
 * completes its load. Both paths run on the TaskExecutor and store the ad in interstitial, which
 * show later uses. The listeners report results through the inherited loadParams.
 */
package ads.inmobi;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.jalvator.ads.admanager.log.AdLog;

import h.a0.a.bid.BidResult;
import sdk.ads.core.platform.adapter.AdLoadParams;
import sdk.ads.core.platform.adapter.BaseInterstitialAdapter;
import app.config.AppContext;
import sdk.ads.core.util.thread.TaskExecutor;

import java.util.Map;

public class InMobiInterstitialAdapter extends BaseInterstitialAdapter<InMobiInterstitial> {
    public InMobiInterstitial interstitial;
    public InterstitialAdEventListener listener;
    /**
     * Stays empty until a load call, and is used only in log lines and listener construction.
     */
    public String adId = "";

    public InMobiInterstitialAdapter(AdLoadParams adLoadParams) {
        super(adLoadParams);
    }

    @Override
    public void load(String adId, Map<String, Object> serverExtras) {
        this.adId = adId;
        AdLog.d("third", "[inmobi] [插页] 开始加载，adId：" + adId);
        TaskExecutor.getInstance().execute(() -> {
            // Uses the application context from the AppContext singleton, not an Activity.
            Context context = AppContext.getInstance().getContext();
            // The listener is given at construction, so it receives this ad's load callbacks.
            interstitial = new InMobiInterstitial(context, InMobiUtil.toPlacementId(adId), new InMobiInterstitialLoadListener(InMobiInterstitialAdapter.this, adId));
            interstitial.load();
        });
    }

    @Override
    public void loadWithBid(String adId, BidResult bidResult) {
        this.adId = adId;
        AdLog.d("third", "[inmobi] [插页] 开始加载，adId：" + adId);
        // A missing extra, or one that is not an InMobiInterstitial (such as a banner), takes the
        // error branch.
        if (bidResult.getExtra("bidAd") != null && bidResult.getExtra("bidAd") instanceof InMobiInterstitial) {
            TaskExecutor.getInstance().execute(() -> {
                interstitial = (InMobiInterstitial) bidResult.getExtra("bidAd");
                listener = new InMobiBidInterstitialListener(InMobiInterstitialAdapter.this, adId);
                // Replaces the fetch listener set by InMobiBidAdapter, so later load, display and
                // click events reach this adapter.
                interstitial.setListener(listener);
                // Loads through the preload manager to finish the ad whose bid was already
                // fetched, instead of starting a new request.
                interstitial.getPreloadManager().load();
            });
        } else {
            AdLog.d("third", "[Inmobi] [插页] 加载失败，adId：" + adId + " code：-2008 message：inmobi load with bid error, load failed");
            // This error goes out synchronously on the calling thread, with code -2008 and
            // sub-code -1.
            loadParams.onLoadError(-2008, -1, "inmobi load with bid error, load failed");
        }
    }

    @Override
    public void destroy() {
        // destroy only drops the references; it makes no SDK call on the ad.
        if (interstitial != null) {
            interstitial = null;
        }
        listener = null;
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        AdLog.d("third", "[Inmobi] [插页] 开始调用show，adId：" + adId);
        if (interstitial != null) {
            AdLog.d("third", "[Inmobi] [插页] 开始show，adId：" + adId);
            // The result only means an ad object exists and show was queued. Whether the ad
            // actually displayed arrives later through onAdDisplayed.
            TaskExecutor.getInstance().execute(() -> interstitial.show());
            return true;
        }
        return false;
    }
}
