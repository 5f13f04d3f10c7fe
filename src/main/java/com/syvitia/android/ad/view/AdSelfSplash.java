/*
 * A splash ad view that keeps all of AdSelfSplashView's behaviour except what happens on close.
 * onClosed removes the view from layoutReward and hides that container when it is present, then
 * finishes the activity when one is set.
 */
package com.syvitia.android.ad.view;

import android.content.Context;
import android.util.AttributeSet;

import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdInfo;

import java.util.UUID;

public class AdSelfSplash extends AdSelfSplashView {
    public AdSelfSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSelfSplash(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AdSelfSplash(Context context, SelfAdInfo adInfo, UUID adUuid, IGoogleAdmob admobListener) {
        super(context, adInfo, adUuid, admobListener);
    }

    @Override
    protected void onClosed() {
        if (layoutReward != null) {
            layoutReward.removeView(this);
            layoutReward.setVisibility(GONE);
        }

        if(activity !=null){
            activity.finish();
        }
    }
}
