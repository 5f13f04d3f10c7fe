/*
 * Shows a self-served image banner. showIn inflates the banner layout into this view, makes it the
 * only child of the given container and loads the banner image with Glide. It then wires image
 * clicks to open the ad link and starts impression checks. Closing hides the view, reports the
 * impression and marks it destroyed.
 */
package com.syvitia.android.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdImage;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.cylerix.android.keepsecure.R;

import java.util.UUID;

/**
 * 图片自广告
 */

public class AdSelfBanner extends BaseView {

    public AdSelfBanner(Context context, SelfAdInfo selfAdInfo, UUID adid, IGoogleAdmob adAdmob) {
        super(context, selfAdInfo, adid, adAdmob);
    }

    public AdSelfBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LifeListener getLifeListener() {
        // Returns no lifecycle listener; the banner holds no player or timer to pause or release.
        return null;
    }

    @Override
    public boolean close() {
        setVisibility(View.GONE);
        reportImpression();
        destroyed = true;
        return true;
    }

    /**
     * Show in.
     *
     * @param layoutTemp the layout temp
     */
    public void showIn(ViewGroup layoutTemp) {
        Context context = UIUtil.getValidContext(getContext());
        if (context == null) {
            return;
        }
        //  获取控件
        View root = inflate(context, R.layout.view_banner, this);
        frameLayout = root.findViewById(R.id.av_img);

        // The image stays hidden until a banner item is found, so ad info without one leaves an
        // empty banner in the container.
        frameLayout.setVisibility(GONE);
        layoutTemp.removeAllViews();
        layoutTemp.addView(this);
        layoutTemp.setVisibility(View.VISIBLE);

        if (adInfo != null) {
            SelfAdImage bannerItem = adInfo.getBannerItem();
            if (bannerItem != null) {
                // The image address is the banner item's URL joined to the base taken from the
                // splash response.
                String url = UIUtil.joinUrl(Contrl.getSplashResponse(context), bannerItem.getUrl());

                Glide.with(context).load(url).into((ImageView) frameLayout);

                frameLayout.setVisibility(VISIBLE);
                frameLayout.setOnClickListener(this::onBannerClick);
            }
            //  计时上报曝光
            scheduleImpressionChecks(this);
        }
    }

    /**
     * 点击广告
     */
    public void onBannerClick(View view) {
        openLink(1);
    }

}
