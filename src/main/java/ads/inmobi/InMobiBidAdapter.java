/*
 * Runs client-side bids for InMobi placements. c2sBid picks a loader by ad type and runs it on the
 * TaskExecutor. Each loader builds an InMobi banner or interstitial, attaches a fetch listener and
 * calls preload. On fetch success the listener wraps the reported bid in a USD BidResult, stores
 * the preloaded ad object under extra "bidAd", and hands the result to the callback. On fetch
 * failure it passes the SDK message instead. The listeners live in public fields, so each new load
 * of the same kind overwrites the previous listener reference.
 */
package ads.inmobi;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.jalvator.ads.ad.data.OptAdInfoInner;
import com.jalvator.ads.bid.BidLoseReason;

import h.a0.a.bid.BidEventHandler;
import h.a0.a.bid.BidResult;
import sdk.ads.core.base.config.AdBaseConfig;
import sdk.ads.core.base.config.BidLoadCallback;
import sdk.ads.core.util.thread.TaskExecutor;

public class InMobiBidAdapter extends AdBaseConfig {

    /**
     * Replaced by every loadBidBanner call. The listener instance is also set on the banner it was
     * created for.
     */
    public BannerAdEventListener bannerListener;
    /**
     * Written only by loadInterstitialBidOnce, which handles ad type 2.
     */
    public InterstitialAdEventListener interstitialListener;
    /**
     * Written only by loadInterstitialBid, which handles ad type 4. Apart from which field it
     * uses, that loader does the same work as loadInterstitialBidOnce.
     */
    public InterstitialAdEventListener bidInterstitialListener;

    @Override
    public void release(Context context) {
    }

    @Override
    public void c2sBid(Context context, String sdkKey, OptAdInfoInner adData, BidLoadCallback bidLoadCallback) {
        // Type 2 and type 4 both produce an interstitial bid, through separate loaders. Types 1
        // and 8 share the banner path. The loaders run asynchronously, so c2sBid returns before
        // any callback fires.
        if (adData.getAdType() == 2) {
            TaskExecutor.getInstance().execute(() -> {
                loadInterstitialBidOnce(context, adData.getAdId(), bidLoadCallback);
            });
        } else if (adData.getAdType() == 1 || adData.getAdType() == 8) {
            TaskExecutor.getInstance().execute(() -> {
                loadBidBanner(context, adData.getAdId(), adData.getBannerSize(), bidLoadCallback);
            });
        } else if (adData.getAdType() == 4) {
            TaskExecutor.getInstance().execute(() -> {
                loadInterstitialBid(context, adData.getAdId(), bidLoadCallback);
            });
        } else {
            // Any other type fails at once on the calling thread. For example, type 3 reports
            // "InmobiBidConfig executeC2SBid AdType = 3 not supported".
            bidLoadCallback.onBidFailed("InmobiBidConfig executeC2SBid AdType = " + adData.getAdType() + " not supported");
        }
    }

    @Override
    public String getSdkVersion(@NonNull Context context) {
        return "";
    }

    public final void loadInterstitialBid(final Context context, String adId, final BidLoadCallback callback) {
        // No listener is passed at construction. The fetch listener is attached below, before
        // preload starts.
        final InMobiInterstitial adInterstitial = new InMobiInterstitial(context, InMobiUtil.toPlacementId(adId), null);
        bidInterstitialListener = new InterstitialAdEventListener() {

            @Override
            public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                double bid = adMetaInfo.getBid();
                // The bid from AdMetaInfo is passed through unchanged and labelled "USD". The win
                // and loss handlers are empty, so auction outcomes trigger nothing here.
                BidResult bidResult = new BidResult(bid, "USD", "", new BidEventHandler() {
                    @Override
                    public void onBidWon(OptAdInfoInner adInfo, OptAdInfoInner realAdInfo) {

                    }

                    @Override
                    public void onBidLost(OptAdInfoInner adInfo, OptAdInfoInner realAdInfo, BidLoseReason loseReason) {

                    }
                });
                // InMobiInterstitialAdapter.loadWithBid reads this "bidAd" extra back. It accepts
                // the extra only if it is an InMobiInterstitial, and then finishes loading that
                // same object.
                bidResult.putExtra("bidAd", adInterstitial);
                // With a null callback the fetch still happens, but its result is dropped.
                if (callback != null) {
                    callback.onBidLoaded(bidResult);
                }
            }

            @Override
            public void onAdFetchFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                if (callback != null) {
                    callback.onBidFailed(inMobiAdRequestStatus.getMessage());
                }
            }
        };
        // The listener must be in place before preload, or the fetch callbacks that deliver the
        // bid would not reach it.
        adInterstitial.setListener(bidInterstitialListener);
        adInterstitial.getPreloadManager().preload();
    }

    public final void loadBidBanner(final Context context, String adId, int bannerSize, final BidLoadCallback callback) {
        final InMobiBanner inMobiBanner = new InMobiBanner(context, InMobiUtil.toPlacementId(adId));
        // Sets the banner's layout params in pixels before the fetch starts.
        applyBannerSize(context, bannerSize, inMobiBanner);
        inMobiBanner.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
        bannerListener = new BannerAdEventListener() {

            @Override
            public void onAdFetchSuccessful(@NonNull InMobiBanner inMobiBanner, @NonNull AdMetaInfo adMetaInfo) {
                double bid = adMetaInfo.getBid();
                BidResult bidResult = new BidResult(bid, "USD", "", new BidEventHandler() {
                    @Override
                    public void onBidWon(OptAdInfoInner adInfo, OptAdInfoInner realAdInfo) {

                    }

                    @Override
                    public void onBidLost(OptAdInfoInner adInfo, OptAdInfoInner realAdInfo, BidLoseReason loseReason) {

                    }
                });
                // Here the extra holds an InMobiBanner rather than an interstitial.
                bidResult.putExtra("bidAd", inMobiBanner);
                if (callback != null) {
                    callback.onBidLoaded(bidResult);
                }
            }

            @Override
            public void onAdFetchFailed(@NonNull InMobiBanner inMobiBanner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                if (callback != null) {
                    callback.onBidFailed(inMobiAdRequestStatus.getMessage());
                }
            }
        };
        inMobiBanner.setListener(bannerListener);
        inMobiBanner.getPreloadManager().preload();
    }

    public final void loadInterstitialBidOnce(final Context context, String adId, final BidLoadCallback callback) {
        final InMobiInterstitial adInterstitial = new InMobiInterstitial(context, InMobiUtil.toPlacementId(adId), null);
        interstitialListener = new InterstitialAdEventListener() {

            @Override
            public void onAdFetchSuccessful(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull AdMetaInfo adMetaInfo) {
                double bid = adMetaInfo.getBid();
                BidResult bidResult = new BidResult(bid, "USD", "", new BidEventHandler() {
                    @Override
                    public void onBidWon(OptAdInfoInner adInfo, OptAdInfoInner realAdInfo) {

                    }

                    @Override
                    public void onBidLost(OptAdInfoInner adInfo, OptAdInfoInner realAdInfo, BidLoseReason loseReason) {

                    }
                });
                bidResult.putExtra("bidAd", adInterstitial);
                if (callback != null) {
                    callback.onBidLoaded(bidResult);
                }
            }

            @Override
            public void onAdFetchFailed(@NonNull InMobiInterstitial inMobiInterstitial, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
                if (callback != null) {
                    callback.onBidFailed(inMobiAdRequestStatus.getMessage());
                }
            }
        };
        adInterstitial.setListener(interstitialListener);
        // Only preloads. Completing the load is left to whoever consumes the BidResult.
        adInterstitial.getPreloadManager().preload();
    }

    /**
     * Converts the dp size to pixel layout params. For example, bannerSize 1001 at density 2.0
     * gives 640x100 px, and any other value gives 300x250 dp, or 600x500 px.
     */
    public final void applyBannerSize(Context context, int bannerSize, InMobiBanner adView) {
        int[] size = getBannerSize(bannerSize);
        int width = size[0];
        int height = size[1];
        int widthPx = dpToPx(context, width);
        int heightPx = dpToPx(context, height);
        adView.setLayoutParams(new ViewGroup.LayoutParams(widthPx, heightPx));
    }

    public final int dpToPx(Context context, int dp) {
        // The result is rounded to the nearest pixel. For example, 250 dp at density 2.625 is
        // 656.25, which becomes 656, and 50 dp at density 1.5 becomes 75.
        float pixels = dp * context.getResources().getDisplayMetrics().density;
        pixels = Math.round(pixels);
        return (int) (pixels);
    }

    /**
     * Only 1001 selects 320x50. Every other value, including 0 and negatives, falls back to
     * 300x250. Each call returns a fresh two-element array, with width at index 0 and height at
     * index 1.
     */
    public int[] getBannerSize(int bannerSize) {
        int[] size = new int[2];
        if (bannerSize == 1001) {
            size[0] = 320;
            size[1] = 50;
        } else {
            size[0] = 300;
            size[1] = 250;
        }
        return size;
    }
}
