/*
 * A RelativeLayout that shows a splash ad. setupAdView adds a full-size child RelativeLayout and
 * hands that child, not this view, to a SplashAdManager. Every public method then delegates to the
 * manager. The XML constructors read no attributes and create the manager with an empty placement
 * id, which setPlacementId can replace later. destroy calls ResourceUtil.release before the
 * manager's own teardown.
 */
package com.cloud.hisavana.sdk.api.adx;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cloud.hisavana.sdk.common.listener.AdListener;
import com.cloud.hisavana.sdk.common.listener.SkipListener;
import com.cloud.hisavana.sdk.common.request.AdRequest;
import com.cloud.hisavana.sdk.data.bean.response.BidInfo;
import com.cloud.hisavana.sdk.manager.splash.SplashAdManager;
import com.cloud.sdk.commonutil.util.ResourceUtil;

public class TSplashView
        extends RelativeLayout {
    protected SplashAdManager adController = null;
    private RelativeLayout container = null;


    public TSplashView(Context context, String placementId) {
        super(context, null);
        setupAdView(context, placementId);
    }

    public TSplashView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TSplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // No styled attributes are read here, so the id is the empty string rather than null.
        String placementId = "";
        setupAdView(context ,placementId);
    }

    /**
     * Runs once per constructor and assigns both fields, so the manager always has a container
     * attached to this view.
     */
    private void setupAdView(final Context context ,String placementId){
        this.container = new RelativeLayout(getContext());
        // MATCH_PARENT in both directions makes the container fill the whole splash view.
        addView(this.container, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.adController = new SplashAdManager(context,this.container ,placementId);
    }

    public void loadAd() {
        this.adController.loadAd();
    }
    public void applyBidInfo(BidInfo bidInfo) {
        if (null != adController){
            adController.setBidInfo(bidInfo);
        }
    }


    /**
     * Returns false instead of throwing when no manager has been assigned.
     */
    public boolean isReady() {
        if (null != this.adController) {
            return this.adController.isAdReady();
        }
        return false;
    }

    public void hideAd() {
        this.adController.setShowState(false);
    }

    public void showAd() {
        this.adController.setShowState(true);
    }

    public void destroy() {
        // The static ResourceUtil release comes before the manager is destroyed.
        ResourceUtil.release();
        this.adController.destroyAd();
    }

    @Deprecated
    public int getAdStatus() {
        // For example, with isAdReady false the result is -1, and once it is true the result is 0.
        if ((null == this.adController) || (!isReady())) {
            return -1;
        }
        return 0;
    }

    public double getBidPrice() {
        // The bid price comes from the manager's getAdPrice.
        return this.adController.getAdPrice();
    }

    public int getFillAdType() {
        return this.adController.getFillAdType();
    }

    public AdRequest getRequest() {
        return this.adController.getAdRequest();
    }

    public void setListener(AdListener listener) {
        this.adController.setAdListener(listener);
    }

    public void setOfflineAd(boolean isOfflineAd) {
        if (null == this.adController) {
            return;
        }
        this.adController.setOfflineAd(isOfflineAd);
    }

    public void setSkipListener(SkipListener listener) {
        this.adController.setSkipListener(listener);
    }

    public void setPlacementId(String placementId) {
        this.adController.setPlacementId(placementId);

    }

    public void setRequest(AdRequest request) {
        this.adController.setAdRequest(request);
    }




}
