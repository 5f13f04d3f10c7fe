/*
 * Relays callbacks from a bid-supplied InMobi interstitial to the owning adapter's loadParams,
 * turning each SDK event into a load, show, click, close, reward or revenue report.
 * InMobiRewardAdapter.loadWithBid attaches it to the preloaded instance before calling the preload
 * manager's load, so every callback here follows that call. Unlike the placement-id listener, a
 * successful load reports no eCPM; revenue is reported only once the ad is displayed.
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
 * Event listener for InMobi rewarded ads obtained through bidding.
 */
public class InMobiBidRewardListener extends InterstitialAdEventListener {

    /**
     * Owning adapter; every report goes through its loadParams.
     */
    public final InMobiRewardAdapter adapter;

    /**
     * Ad id used only in log lines.
     */
    public final String adId;

    public InMobiBidRewardListener(InMobiRewardAdapter adapter, String adId) {
        this.adapter = adapter;
        this.adId = adId;
    }

    /**
     * A not-ready instance is reported to the adapter as a load failure with platform code 0.
     */
    @Override
    public void onAdLoadSucceeded(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
        if (!inMobiInterstitial.isReady()) {
            // The SDK gives no status object for this case, so a fixed adapter-level code is
            // passed along with the "not ready" message.
            int  loadError =-9999;
            AdLog.d("third", "[Inmobi] [激励] 加载失败，adId：" + adId + " code：" + loadError + " message：" + "not ready");
            adapter.loadParams.onLoadError(loadError, 0, "not ready");
        } else {
            AdLog.d("third", "[Inmobi] [激励] 加载成功，adId：" + adId);
            adapter.loadParams.onLoaded();
        }
    }

    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        // The platform code is the ordinal of the SDK status-code enum, so it follows that enum's
        // declaration order rather than a numeric code from the SDK.
        AdLog.d("third", "[Inmobi] [激励] 加载失败，adId：" + adId + " code：" + inMobiAdRequestStatus.getStatusCode().ordinal()
                + " message：" + inMobiAdRequestStatus.getMessage());
        adapter.loadParams.onLoadError(-1001, inMobiAdRequestStatus.getStatusCode().ordinal(), inMobiAdRequestStatus.getMessage());
    }

    @Override
    public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
    }

    @Override
    public void onAdDisplayed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
        AdLog.d("third", "[Inmobi] [激励] show成功，adId：" + adId);
        adapter.loadParams.onShown();
        // The same AdBidListener, built from the display-time meta info, feeds both onPaid and
        // onRevenue, in that order.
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
    public void onRewardsUnlocked(@NonNull InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        AdLog.d("third", "[Inmobi] [激励] 获奖，adId：" + adId);
        // The SDK's reward map is ignored; each unlock is reported as a fixed amount of 1.
        adapter.loadParams.onReward(1);
    }
}
