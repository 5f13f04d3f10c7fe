/*
 * A RelativeLayout that shows a banner ad by handing each call to a BannerAdManager, which it
 * creates in its constructor and passes itself to as the host view. The placement id comes from
 * the AdBannerView placementId attribute when the view is inflated from XML, or from the
 * constructor argument when built in code. The public methods load, show, hide and destroy the ad,
 * and query or configure it, by delegating to that manager. getAdStatus reduces readiness to 0 or
 * -1.
 */
package com.cloud.hisavana.sdk.api.adx;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cloud.hisavana.sdk.R;
import com.cloud.hisavana.sdk.common.listener.AdListener;
import com.cloud.hisavana.sdk.common.request.AdRequest;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.cloud.hisavana.sdk.logging.AdLogger;
import com.cloud.hisavana.sdk.manager.banner.BannerAdManager;

public class TBannerView
        extends RelativeLayout {

    protected final BannerAdManager adController;

    public TBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stays null if the XML does not set placementId, and the manager is then built with null.
        String placementId = null;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AdBannerView);
        // getIndexCount counts only the attributes actually present in the XML, so this loop skips
        // unset ones.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.AdBannerView_placementId) {
                placementId = typedArray.getString(attr);
            }
        }
        // Logs only when the XML set at least one AdBannerView attribute.
        if (typedArray.getIndexCount() > 0) {
            AdLogger.getInstance().log("ssp" ,"placementId=" + placementId);
        }
        // The TypedArray must not be read after recycle, so every read happens above this line.
        typedArray.recycle();
        // The manager receives this view itself as the container it works with.
        this.adController = new BannerAdManager(context, this, placementId);
    }

    public TBannerView(Context context, String placementId) {
        super(context);
        this.adController = new BannerAdManager(context, this, placementId);
    }

    public void loadAd() {
        this.adController.loadAd();
    }

    /**
     * The null check keeps the bid info call from throwing if no manager exists.
     */
    public void applyBidInfo(BidInfo bidInfo) {
        if (null != adController){
            adController.setBidInfo(bidInfo);
        }
    }
    public boolean isReady() {
        return this.adController.isAdLoaded();
    }

    public void hideAd() {
        this.adController.setShowState(false);
    }

    public void showAd() {
        this.adController.setShowState(true);
    }

    public void destroy() {
        this.adController.destroyAd();
    }

    /**
     * For example, with isAdLoaded false the result is -1, and once it is true the result is 0.
     */
    @Deprecated
    public int getAdStatus() {
        if ((null == this.adController) || (!isReady())) {
            return -1;
        }
        return 0;
    }

    public double getBidPrice() {
        return this.adController.getBidPrice();
    }

    public int getFillAdType() {
        return this.adController.getFillAdType();
    }

    public AdRequest getRequest() {
        return this.adController.getAdRequest();
    }

    public void setListener(AdListener listener) {
        if (null == this.adController) {
            return;
        }
        this.adController.setAdListener(listener);
    }

    public void setOfflineAd(boolean isOfflineAd) {
        if (null == this.adController) {
            return;
        }
        this.adController.setOfflineAd(isOfflineAd);
    }

    public void setPlacementId(String placementId){
        if (null == this.adController) {
            return;
        }
        this.adController.setPlacementId(placementId);
    }

    public void setRequest(AdRequest request) {
        this.adController.setAdRequest(request);
    }
}
