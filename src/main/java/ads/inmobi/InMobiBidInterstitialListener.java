/*
 * Relays lifecycle events of an interstitial won through bidding to the owning adapter's
 * loadParams, logging each one. A load failure becomes error -1001 carrying the SDK status
 * ordinal. A load that completes without the ad being ready becomes -9999. A display reports
 * shown, then paid, then revenue. Unlike InMobiInterstitialLoadListener, it reports no eCPM on
 * load. The fetch, display-failed, will-display and left-application callbacks do nothing.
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

public class InMobiBidInterstitialListener extends InterstitialAdEventListener {
    /**
     * The adapter's loadParams receives every event. The adapter attaches this listener in
     * loadWithBid.
     */
    public final InMobiInterstitialAdapter adapter;
    public final String adId;

    public InMobiBidInterstitialListener(InMobiInterstitialAdapter adapter, String adId) {
        this.adapter = adapter;
        this.adId = adId;
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial ad,
                               InMobiAdRequestStatus status) {
        AdLog.d("third", "[Inmobi] [插页] 加载失败，adId：" + adId + " code：" + status.getStatusCode().ordinal() + " message：" + status.getMessage());
        // The second code is the ordinal of the status-code enum, so its value depends on that
        // enum's declaration order.
        adapter.loadParams.onLoadError(-1001, status.getStatusCode().ordinal(), status.getMessage());
    }

    @Override
    public void onAdLoadSucceeded(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo adMetaInfo) {
        // The SDK can signal a finished load while the ad is still not ready. That case is
        // reported as an error rather than as loaded.
        if (ad.isReady()) {
            AdLog.d("third", "[Inmobi] [插页] 加载成功，adId：" + adId);
            adapter.loadParams.onLoaded();
        } else {
            AdLog.d("third", "[Inmobi] [插页] 加载失败，adId：" + adId + " code：-9999 message：not ready");
            adapter.loadParams.onLoadError(-9999, 0, "not ready");
        }
    }

    @Override
    public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
    }

    @Override
    public void onAdDisplayFailed(@NonNull InMobiInterstitial inMobiInterstitial) {
    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
    }

    @Override
    public void onAdDisplayed(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo inMobiAd) {
        AdLog.d("third", "[Inmobi] [插页] show成功，adId：" + adId);
        adapter.loadParams.onShown();
        // The same AdBidListener object is passed to both onPaid and onRevenue, in that order,
        // after onShown.
        AdBidListener adBid = InMobiUtil.toAdBid(inMobiAd, 2);
        adapter.loadParams.onPaid(adBid);
        adapter.loadParams.onRevenue(adBid);
    }

    @Override
    public void onAdDismissed(@NonNull InMobiInterstitial ad) {
        AdLog.d("third", "[Inmobi] [插页] 关闭，adId：" + adId);
        adapter.loadParams.onClosed();
    }

    @Override
    public void onAdClicked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> param) {
        AdLog.d("third", "[Inmobi] [插页] 点击，adId：" + adId);
        adapter.loadParams.onClick();
    }

    @Override
    public void onUserLeftApplication(@NonNull InMobiInterstitial inMobiInterstitial) {
    }

    @Override
    public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        // Only defers to the base listener; rewards are not forwarded to loadParams.
        super.onRewardsUnlocked(inMobiInterstitial, map);
    }
}
