/*
 * Turns InMobi interstitial callbacks for a placement-id load into adapter reports on loadParams.
 * It is created by InMobiRewardAdapter.load and passed to the instance constructor. A ready load
 * reports the bid as eCPM when it is positive and then signals loaded. A display reports shown,
 * paid and revenue in turn, and rewards, clicks and dismissals are passed on one for one.
 */
package ads.inmobi;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.jalvator.ads.admanager.log.AdLog;

import sdk.ads.core.base.bid.AdBidListener;

import java.util.Map;

/**
 * Event listener for InMobi rewarded ads loaded by placement id.
 */
public class InMobiRewardListener extends InterstitialAdEventListener {

    /**
     * Owning adapter whose loadParams receives every report.
     */
    public final InMobiRewardAdapter adapter;

    /**
     * Ad id used only in log lines.
     */
    public final String adId;

    public InMobiRewardListener(InMobiRewardAdapter adapter, String adId) {
        this.adapter = adapter;
        this.adId = adId;
    }

    @Override
    public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
        // An instance that fires load success without being ready is reported as error -9999 with
        // platform code 0, and onLoaded is not called.
        if (!inMobiInterstitial.isReady()) {
            AdLog.d("third", "[Inmobi] [激励] 加载失败，adId：" + adId + " code：-9999 message：not ready");
            adapter.loadParams.onLoadError(-9999, 0, "not ready");
        } else {
            double nativePrice = adMetaInfo.getBid();
            // A non-positive bid skips the eCPM report; for example, getBid() of 0.0 leads only to
            // onLoaded, while 1.25 calls onEcpm(1.25) first.
            if (nativePrice > 0) {
                adapter.loadParams.onEcpm(nativePrice);
            }
            AdLog.d("third", "[Inmobi] [激励] 加载成功，adId：" + adId);
            adapter.loadParams.onLoaded();
        }
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        AdLog.d("third", "[Inmobi] [激励] 加载失败，adId：" + adId + " code：-9999 message：" + inMobiAdRequestStatus.getMessage());
        // The platform code is the status-code enum's ordinal, so it shifts if the SDK reorders
        // that enum.
        adapter.loadParams.onLoadError(-1001, inMobiAdRequestStatus.getStatusCode().ordinal(), inMobiAdRequestStatus.getMessage());
    }

    @Override
    public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
    }

    @Override
    public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
        AdLog.d("third", "[Inmobi] [激励] show成功，adId：" + adId);
        adapter.loadParams.onShown();
        // Revenue data is built from the displayed ad's meta info, so it is reported only after an
        // impression. The paid value is reported before the revenue.
        AdBidListener nativeBidListener = InMobiUtil.toAdBid(adMetaInfo, 4);
        adapter.loadParams.onPaid(nativeBidListener);
        adapter.loadParams.onRevenue(nativeBidListener);
    }

    @Override
    public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onAdDismissed(@NonNull InMobiInterstitial inMobiInterstitial) {
        AdLog.d("third", "[Inmobi] [激励] 关闭，adId：" + adId);
        adapter.loadParams.onClosed();
    }

    @Override
    public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        AdLog.d("third", "[Inmobi] [激励] 点击，adId：" + adId);
        adapter.loadParams.onClick();
    }

    @Override
    public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {

    }

    @Override
    public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull Map<Object, Object> map) {
        // The reward map is ignored; every unlock counts as a reward of 1, and no log line is
        // written.
        adapter.loadParams.onReward(1);
    }
}
