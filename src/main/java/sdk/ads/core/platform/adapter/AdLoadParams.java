/*
 * Callbacks an adapter fires as its ad is loaded, shown, clicked, closed and paid for. Every
 * method except onReward is abstract, so every implementer must handle each of those stages.
 */
package sdk.ads.core.platform.adapter;

import androidx.annotation.Nullable;

import sdk.ads.core.base.bid.AdBidListener;

/**
 * Callbacks a network adapter reports through, implemented by the SDK's ad instance (ActualAd).
 */
public abstract class AdLoadParams {

    public abstract void onLoaded();

    public abstract void onLoadError(int errorCode, int subErrorCode, String errorMsg);

    public abstract void onShowRequest();

    public abstract void onShown();

    public abstract void onShowError(int errorCode, int subErrorCode, String errorMsg);

    public abstract void onClick();

    public abstract void onClosed();

    public abstract void onPaid(AdBidListener adBidListener);

    /**
     * Unlike onPaid's listener, this one is marked nullable.
     */
    public abstract void onRevenue(@Nullable AdBidListener adBidListener);

    public abstract void onEcpm(double price);

    /**
     * Empty by default, so only formats that grant a reward need to override it.
     */
    public void onReward(int rewardAmount) {
    }
}
