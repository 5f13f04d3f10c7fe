package sdk.ads.core.platform.factory;

import android.app.Application;

import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.bid.BidLoseReason;

import com.jalvator.ads.optActualAd.impl.AdsAppOpen;
import com.jalvator.ads.optActualAd.impl.AdsBanner;

import sdk.ads.core.base.config.AdBaseConfig;
import sdk.ads.core.platform.adapter.AdInstance;
import sdk.ads.core.platform.adapter.AdLoadParams;
import sdk.ads.core.platform.adapter.NativeAdLoadParams;
import sdk.ads.core.platform.adapter.AdRewarded;
import sdk.ads.core.platform.adapter.BaseInterstitialAdapter;

/**
 * Per-network factory: set-up at app start, the bidding config, and the win, loss and billing
 * notice URLs of server-side bids (null when the network builds none).
 */
public abstract class AdFactoryBase {
    private AdBaseConfig config;
    private boolean configBuilt;

    /** Set-up of the network at app start. */
    public void init(Application application) {
    }

    /** The network's bidding config class, or null when it does not bid. */
    public Class<? extends AdBaseConfig> getConfigClass() {
        return null;
    }

    /** One bidding config per factory, built on first use; null when there is none. */
    public synchronized AdBaseConfig getConfig() {
        if (!configBuilt) {
            configBuilt = true;
            Class<? extends AdBaseConfig> type = getConfigClass();
            if (type != null) {
                try {
                    config = type.getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    config = null;
                }
            }
        }
        return config;
    }

    // Adapters of the formats the network serves; null for a format it does not.
    public BaseInterstitialAdapter<?> createInterstitial(AdLoadParams params) {
        return null;
    }

    public AdRewarded<?> createRewarded(AdLoadParams params) {
        return null;
    }

    public AdsBanner<?> createBanner(AdLoadParams params) {
        return null;
    }

    public AdsAppOpen<?> createAppOpen(AdLoadParams params) {
        return null;
    }

    public AdInstance<?> createNative(NativeAdLoadParams params) {
        return null;
    }

    public String getWinNotice(String url, OptAdInfoInner adInfo, double price) {
        return null;
    }

    public String getLossNotice(String url, OptAdInfoInner adInfo, double price, BidLoseReason reason) {
        return null;
    }

    public String getBidNotice(String url, OptAdInfoInner adInfo, double price) {
        return null;
    }
}
