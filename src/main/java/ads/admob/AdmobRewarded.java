/*
 * Loads and shows one AdMob rewarded ad. load posts to the main looper, where the ad is created,
 * stored in rewardedAd and requested with its own load callback, so load success and failure go
 * straight to the params without ParamsAdListener. show registers a per-show callback that reports
 * the open as the show, along with the reward amount, the close and show failures. Paid events are
 * passed on with ad type 4.
 */
package ads.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.jalvator.ads.admanager.log.AdLog;

import h.a0.a.bid.BidResult;
import sdk.ads.core.platform.adapter.AdLoadParams;
import sdk.ads.core.platform.adapter.AdRewarded;
import app.config.AppContext;

import java.util.Map;

/**
 * AdMob rewarded adapter: the earned reward's amount is passed on before the close.
 */
public class AdmobRewarded extends AdRewarded<RewardedAd> {
    public RewardedAd rewardedAd;
    public String adId = "";
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AdmobRewarded(AdLoadParams params) {
        super(params);
    }

    @Override
    public void load(String adId, Map<String, Object> extras) {
        this.adId = adId;
        mainHandler.post(() -> {
            AdLog.d("third", "[Admob] [激励] 开始加载，adId：" + this.adId);
            Context context = AppContext.getInstance().getContext();
            RewardedAd ad = new RewardedAd(context, this.adId);
            ad.setOnPaidEventListener(AdmobHelper.paidListener(loadParams, 4));
            rewardedAd = ad;
            ad.loadAd(AdmobHelper.createRequestBuilder(context).build(), new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    loadParams.onLoaded();
                }

                @Override
                public void onRewardedAdFailedToLoad(int errorCode) {
                    // Load failures use code -1001 together with AdMob's error code, as in the
                    // other AdMob adapters.
                    loadParams.onLoadError(-1001, errorCode, "AdMob onRewardedAdFailedToLoad adId = " + AdmobRewarded.this.adId);
                }
            });
        });
    }

    @Override
    public void loadWithBid(String adId, BidResult bid) {
    }

    @Override
    public boolean show(Activity activity) {
        // Returns false without showing when the ad is missing or unfilled, or when there is no
        // activity. The show callback is registered only when all three checks pass.
        if (rewardedAd == null || activity == null || !rewardedAd.isLoaded()) {
            return false;
        }
        rewardedAd.show(activity, new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                loadParams.onShown();
            }

            @Override
            public void onUserEarnedReward(RewardItem item) {
                // The amount comes from AdMob's RewardItem; for example, an ad unit granting 10
                // coins passes 10.
                loadParams.onReward(item.getAmount());
            }

            @Override
            public void onRewardedAdClosed() {
                loadParams.onClosed();
            }

            @Override
            public void onRewardedAdFailedToShow(int errorCode) {
                // Show failures use code -4001, distinct from the -1001 used for load failures.
                loadParams.onShowError(-4001, errorCode, "AdMob onRewardedAdFailedToShow adId = " + adId);
            }
        });
        // true only means the show was started; a later failure still arrives through
        // onRewardedAdFailedToShow.
        return true;
    }

    @Override
    public void destroy() {
        // Only the reference is dropped, so show returns false until another load.
        rewardedAd = null;
    }
}
