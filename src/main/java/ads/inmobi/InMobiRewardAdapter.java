/*
 * Loads and shows an InMobi interstitial as a rewarded ad by one of two paths: load() creates a
 * fresh instance for a placement id, and loadWithBid() reuses an instance carried in a bid result.
 * Both paths set up the instance on TaskExecutor and hand its callbacks to a listener that reports
 * through loadParams. show() and destroy() work on the instance held in interstitialAd.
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
import sdk.ads.core.platform.adapter.AdRewarded;
import sdk.ads.core.util.thread.TaskExecutor;
import app.config.AppContext;

import java.util.Map;

/**
 * InMobi rewarded ad adapter, backed by {@link InMobiInterstitial}.
 */
public class InMobiRewardAdapter extends AdRewarded<InMobiInterstitial> {

    /**
     * Set only on the bid path; the placement-id path passes its listener straight to the
     * constructor.
     */
    public InterstitialAdEventListener listener;

    /**
     * Assigned inside the executor task, so it stays null, and show returns false, until that task
     * runs.
     */
    public InMobiInterstitial interstitialAd;

    public String adId = "";

    public InMobiRewardAdapter(AdLoadParams loadParams) {
        super(loadParams);
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            // Only the reference is dropped, so later show calls return false.
            interstitialAd = null;
        }
    }

    @Override
    public void load(String adId, Map<String, Object> extras) {
        this.adId = adId;
        AdLog.d("third", "[inmobi] [激励] 开始加载，adId：" + adId);
        TaskExecutor.getInstance().execute(() -> {
            Context context = AppContext.getInstance().getContext();
            interstitialAd = new InMobiInterstitial(context, InMobiUtil.toPlacementId(adId), new InMobiRewardListener(this, adId));
            interstitialAd.load();
        });
    }

    @Override
    public void loadWithBid(String adId, BidResult bidResult) {
        AdLog.d("third", "[inmobi] [激励] 开始加载，adId：" + adId);
        // The extra must be an InMobiInterstitial; otherwise the error is reported synchronously
        // with platform code -1 and nothing is scheduled.
        if (bidResult.getExtra("bidAd") == null || !(bidResult.getExtra("bidAd") instanceof InMobiInterstitial)) {
            AdLog.d("third", "[Inmobi] [激励] 加载失败，adId：" + adId + " code：-2008 message：inmobi load with bid error, load failed");
            loadParams.onLoadError(-2008, -1, "inmobi load with bid error, load failed");
            return;
        }
        // the bid response already carries a preloaded ad instance
        TaskExecutor.getInstance().execute(() -> {
            interstitialAd = (InMobiInterstitial) bidResult.getExtra("bidAd");
            listener = new InMobiBidRewardListener(this, adId);
            // Replacing the listener routes the preloaded ad's callbacks to
            // InMobiBidRewardListener before its load completes.
            interstitialAd.setListener(listener);
            interstitialAd.getPreloadManager().load();
        });
    }

    @Override
    public boolean show(@Nullable Activity activity) {
        AdLog.d("third", "[Inmobi] [激励] 开始调用show，adId：" + adId);
        // Only the presence of an instance is checked here; readiness was reported by the listener
        // at load time.
        if (interstitialAd != null) {
            AdLog.d("third", "[Inmobi] [激励] 开始show，adId：" + adId);
            interstitialAd.show();
            return true;
        }
        return false;
    }
}
