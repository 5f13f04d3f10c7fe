// Stand-in for the HiSavana ad SDK (outside ad service): a placeholder banner; a click opens its landing page.
package com.cloud.hisavana.sdk.manager.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.cloud.hisavana.sdk.data.bean.response.AdsDTO;
import com.cloud.hisavana.sdk.manager.PlaceholderAdManager;

/**
 * Stand-in for the HiSavana ad SDK's banner ad manager: the placeholder ad of PlaceholderAdManager;
 * a click on it opens the SDK's landing page on the stand-in ad's click URL.
 */
public class BannerAdManager extends PlaceholderAdManager {

    public BannerAdManager(Context context, ViewGroup container, String placementId) {
        super(context, container, placementId);
    }

    @Override
    protected View.OnClickListener placeholderClick() {
        return v -> openLanding();
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public double getBidPrice() {
        return bidPrice();
    }

    /** As the SDK does on an ad click: its landing page with the clicked ad. */
    private void openLanding() {
        AdsDTO ad = new AdsDTO();
        ad.setClickUrl("https://landing.example/ad?placement=" + placementId);
        Intent intent = new Intent();
        intent.setClassName(context, "com.cloud.hisavana.sdk.common.activity.TAdExposureActivity");
        intent.putExtra("tag_ad_bean", ad);
        intent.putExtra("isAdClick", true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
