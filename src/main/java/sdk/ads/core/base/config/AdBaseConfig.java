package sdk.ads.core.base.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalvator.ads.ad.data.AdnData;
import com.jalvator.ads.ad.data.OptAdInfoInner;

import app.ads.config.RemoteConfigManager;

/**
 * Bidding side of an ad platform: client-side bids and the buyer id for server-side ones.
 */
public abstract class AdBaseConfig {

    /** Asks the platform for a price on this instance; answers through callback. */
    public abstract void c2sBid(Context context, String sdkKey, OptAdInfoInner adData, BidLoadCallback callback);

    public abstract void release(Context context);

    public abstract String getSdkVersion(@NonNull Context context);

    /** Buyer id for a server-side bid; null leaves the instance out of it. */
    public String getBuyerUid(Context context) {
        return null;
    }

    /** Starts a client-side bid with the platform's configured sdk key, else the placement key. */
    public void loadBid(Context context, String placementKey, OptAdInfoInner adData, BidLoadCallback callback) {
        AdnData adn = RemoteConfigManager.getInstance().getAdnData(adData.getPlatformId());
        String sdkKey = adn != null && adn.getSdkKey() != null ? adn.getSdkKey() : placementKey;
        c2sBid(context, sdkKey, adData, callback);
    }
}
