/*
 * Relays events of a plainly loaded interstitial to the owning adapter's loadParams. On a ready
 * load with a positive bid, it reports eCPM before onLoaded. A load that completes while the ad is
 * not ready becomes error -9999, and an SDK load failure becomes -1001 with the status ordinal. A
 * display reports shown, paid and revenue with one AdBidListener. Fetch callbacks only log.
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

public class InMobiInterstitialLoadListener extends InterstitialAdEventListener {
    public final InMobiInterstitialAdapter adapter;
    public final String adId;

    public InMobiInterstitialLoadListener(InMobiInterstitialAdapter adapter, String adId) {
        this.adapter = adapter;
        this.adId = adId;
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial ad,
                               InMobiAdRequestStatus status) {
        AdLog.d("third", "[Inmobi] [插页] 加载失败，adId：" + adId + " code：-9999 message：" + status.getMessage());
        // The sub-code is the ordinal of the SDK status-code enum.
        adapter.loadParams.onLoadError(-1001, status.getStatusCode().ordinal(), status.getMessage());
    }

    @Override
    public void onAdLoadSucceeded(@NonNull InMobiInterstitial ad, @NonNull AdMetaInfo adMetaInfo) {
        if (ad.isReady()) {
            double adBid = adMetaInfo.getBid();
            // A bid of 0 or less skips onEcpm, but the load still counts as successful. For
            // example, a bid of 1.25 gives onEcpm(1.25), then onLoaded.
            if (adBid > 0) {
                adapter.loadParams.onEcpm(adBid);
            }
            AdLog.d("third", "[Inmobi] [插页] 加载成功，adId：" + adId);
            adapter.loadParams.onLoaded();
        } else {
            AdLog.d("third", "[Inmobi] [插页] 加载失败，adId：" + adId + " code：-9999 message：not ready");
            adapter.loadParams.onLoadError(-9999, 0, "not ready");
        }
    }

    @Override
    public void onAdFetchFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
        // Fetch outcomes are only logged. Loading is judged by the onAdLoad callbacks above.
        AdLog.d("third", "onAdFetchFailed");
    }

    @Override
    public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
        AdLog.d("third", "onAdFetchSuccessful");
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
        // Builds one AdBidListener from the display-time AdMetaInfo and reports it as both paid
        // and revenue.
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
        super.onRewardsUnlocked(inMobiInterstitial, map);
    }
}
