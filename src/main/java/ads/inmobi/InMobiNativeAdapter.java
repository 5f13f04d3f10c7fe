/*
 * Loads and renders one InMobi native ad. loadAd posts to the main thread to create the ad with a
 * fresh NativeAdListener and a video listener, then starts the load. The listener forwards load,
 * impression, click and full-screen events to the inherited AdInstance callbacks. It also keeps
 * the AdMetaInfo from the successful load, so the impression can report impression and revenue.
 * show hands the ad to a new InMobiNativeRenderer, and release destroys the ad and drops both
 * references. loadWithBid does nothing.
 */
package ads.inmobi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.ads.listeners.VideoEventListener;
import com.jalvator.ads.admanager.log.AdLog;
import com.jalvator.ads.optActualAd.nativeadrender.NativeAdView;

import sdk.ads.core.base.bid.AdBidListener;
import h.a0.a.bid.BidResult;
import sdk.ads.core.platform.adapter.AdInstance;
import sdk.ads.core.platform.adapter.NativeAdLoadParams;
import app.config.AppContext;

import java.util.Map;

public class InMobiNativeAdapter extends AdInstance<InMobiNative> {

    /**
     * Everything posted through this handler runs on the main looper's thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public String adId = "";
    public InMobiNative nativeAd;
    public VideoEventListener videoListener;

    public InMobiNativeAdapter(NativeAdLoadParams adLoadParams) {
        super(adLoadParams);
    }

    @Override
    public void release() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        videoListener = null;
    }

    @Override
    public void loadWithBid(String adId, BidResult bidResult) {
    }

    @Override
    public void loadAd(String adId, Map<String, Object> serverExtras) {
        this.adId = adId;
        AdLog.d("third", "[inmobi] [原生] 开始加载，adId：" + adId);
        // Creating the ad and starting its load both happen on the main thread. loadAd itself
        // returns immediately.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Context context = AppContext.getInstance().getContext();
                // Each load gets a new listener, so lastAdInfo from an earlier load never carries
                // over.
                nativeAd = new InMobiNative(context, InMobiUtil.toPlacementId(adId), new NativeAdListener());
                // Every override only calls super, so video events cause no reporting.
                videoListener = new VideoEventListener() {
                    @Override
                    public void onVideoSkipped(InMobiNative inMobiNative) {
                        super.onVideoSkipped(inMobiNative);
                    }

                    @Override
                    public void onVideoCompleted(InMobiNative inMobiNative) {
                        super.onVideoCompleted(inMobiNative);
                    }

                    @Override
                    public void onAudioStateChanged(InMobiNative inMobiNative, boolean audioState) {
                        super.onAudioStateChanged(inMobiNative, audioState);
                    }
                };
                nativeAd.setVideoEventListener(videoListener);
                nativeAd.load();
            }
        });
    }

    @Override
    public boolean show(NativeAdView adView) {
        AdLog.d("third", "[Inmobi] [原生] 开始调用show，adId：" + adId);
        // nativeAd is assigned as soon as the load is posted, so a non-null value does not mean
        // the load has finished.
        if (adView != null && adView.getContext() != null && nativeAd != null) {
            AdLog.d("third", "[Inmobi] [原生] 开始show，adId：" + adId);
            // A new renderer is made on each show call. The renderer keeps only the ad, not this
            // adapter.
            InMobiNativeRenderer inMobiAdRenderer = new InMobiNativeRenderer(nativeAd, InMobiNativeAdapter.this);
            return inMobiAdRenderer.renderNativeAd(adView);
        }
        return false;
    }

    public final class NativeAdListener extends NativeAdEventListener {

        /**
         * Stays null until onAdLoadSucceeded runs. onAdImpressed needs it to report impression and
         * revenue.
         */
        public AdMetaInfo lastAdInfo;

        @Override
        public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            AdLog.d("third", "[Inmobi] [原生] 加载失败，adId：" + adId + " code：" + inMobiAdRequestStatus.getStatusCode().ordinal() + " message：" + inMobiAdRequestStatus.getMessage());
            InMobiNativeAdapter.this.onLoadFailed(-1001, inMobiAdRequestStatus.getStatusCode().ordinal(), inMobiAdRequestStatus.getMessage());
        }

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative, @NonNull AdMetaInfo adMetaInfo) {
            double adBid = adMetaInfo.getBid();
            // Only a positive bid is reported. A bid of 0 still leads to onLoadSucceeded.
            if (adBid > 0) {
                reportBid(adBid);
            }
            AdLog.d("third", "[Inmobi] [原生] 加载成功，adId：" + adId);
            InMobiNativeAdapter.this.onLoadSucceeded();
            // This is stored after the success callback has returned.
            lastAdInfo = adMetaInfo;
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiNative inMobiNative, @NonNull AdMetaInfo adMetaInfo) {
        }

        @Override
        public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
        }

        @Override
        public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
            // Calls the inherited onFullScreenShown.
            onFullScreenShown();
        }

        @Override
        public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
            AdLog.d("third", "[Inmobi] [原生] 关闭，adId：" + adId);
            InMobiNativeAdapter.this.onAdClosed();
        }

        @Override
        public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
        }

        @Override
        public void onAdImpressed(@NonNull InMobiNative inMobiNative) {
            AdLog.d("third", "[Inmobi] [原生] show成功，adId：" + adId);
            InMobiNativeAdapter.this.onAdShown();
            // Without recorded load info, the impression is still reported through onAdShown, but
            // without impression or revenue data.
            if (lastAdInfo != null) {
                // The same AdBidListener goes to both reportImpression and reportRevenue.
                AdBidListener adBidListener = InMobiUtil.toAdBid(lastAdInfo, 3);
                reportImpression(adBidListener);
                reportRevenue(adBidListener);
            }
        }

        @Override
        public void onAdClicked(@NonNull InMobiNative inMobiNative) {
            AdLog.d("third", "[Inmobi] [原生] 点击，adId：" + adId);
            InMobiNativeAdapter.this.onAdClicked();
        }

        @Override
        public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {
        }
    }

}
