/*
 * Banner loader. setAdSize() stores the size and starts the unit walk, and startLoad() creates an
 * IronSource or AdMob banner for the current network unit, routing its callbacks into the shared
 * load, click, paid and close handling. setAdInfo() preloads the image of a self-hosted banner,
 * and createView() shows only a self-hosted banner inside the activity's R.id.layout_reward
 * container.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.common.MediaPreloadUtils;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.AdPaid;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdImage;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.view.AdSelfBanner;
import com.syvitia.android.ad.view.BaseView;
import com.syvitia.android.ad.view.impl.AdMobBanner;
import com.syvitia.android.ad.view.impl.AdsBanner;
import com.syvitia.android.ad.view.impl.IAdsAction;
import com.syvitia.android.ad.view.impl.IronBanner;
import com.cylerix.android.keepsecure.R;

public class ShowAdViewBanner extends ShowAdView {

    /**
     * Used when no size is set; setAdSize replaces it and is also what triggers loadAd.
     */
    private AdSize adSize = AdSize.LARGE_BANNER;

    public ShowAdViewBanner(Context context, int positionId, AdChannel adChannel, IGoogleAdmob listener) {
        super(context, positionId, adChannel, listener, 1);
    }

    /**
     * Sets the size of the banner ad and starts loading.
     *
     * @param adSize A standard AdSize like AdSize.BANNER.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        loadAd();
    }
    /**
     * Start the loading.
     */
    @Override
    protected void startLoad() {
        AdsBanner banner;
        IAdsAction action = new IAdsAction() {
            @Override
            public void onFailed(int errorCode) {
                Log.e("ShowAdViewBanner", "BannerAd Load Fail, errorCode = " + errorCode);
                // Moves on to the next configured unit, or ends the walk if none is left.
                reloadOnError(errorCode);
            }

            @Override
            public void onLoaded() {
                onAdLoaded();
            }

            @Override
            public void onClicked() {
                notifyClick();
            }

            @Override
            public void onPaid(AdPaid adPaid) {
                reportPaid(adPaid);
            }

            @Override
            public void onOpened() {
                notifyShow();
            }

            @Override
            public void onClosed() {
                notifyClose();
            }

            @Override
            public void onShowFailed(int errorCode) {
            }
        };
        // The source comes from the position's config, so every unit of a position uses the same
        // network.
        if (isIronSource()) {
            banner = new IronBanner(action);
        } else {
            banner = new AdMobBanner(action);
        }
        banner.setAdSize(adSize);
        banner.load(context, getUnitCode());
        // The request is reported after load() is called, with the current unit code.
        reportRequest();
    }

    /**
     * The association between the gAd and the self configured ad.
     */
    @Override
    protected void setAdInfo(SelfAdInfo adInfo) {
        super.setAdInfo(adInfo);
        // Picks the banner item for the current adSize, so setAdSize must come before a self ad is
        // set for the matching image to be chosen.
        adInfo.initBannerAdListItem(adSize);

        SelfAdImage adImage = adInfo.getBannerItem();
        if (adImage != null) {
            String url = adImage.getUrl();
            Context ctx = context;
            String response = Contrl.getSplashResponse(ctx);
            // The image URL is prefixed with the value from getSplashResponse before preloading.
            url = response + url;
            MediaPreloadUtils.preloadImage(ctx, url);
        }
    }

    @Override
    public BaseView createView(Activity context) {
        // adInfo is non-null only after a self-hosted load, so a network banner gets no view here
        // and null is returned.
        if (this.adInfo != null) {
            fillAdInfo(adInfo);
            AdSelfBanner bannerView = new AdSelfBanner(context, adInfo, requestId, listener);
            bannerView.position = positionId;
            bannerView.lastUrl = appAdPosition;
            bannerView.channel = adChannel;
            ViewGroup showAdContainer = context.findViewById(R.id.layout_reward);
            bannerView.showIn(showAdContainer);
            this.notifyShow();
            return bannerView;
        }

        return null;
    }
}
