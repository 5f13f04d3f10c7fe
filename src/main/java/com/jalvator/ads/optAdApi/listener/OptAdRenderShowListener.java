package com.jalvator.ads.optAdApi.listener;

import com.jalvator.ads.optAdApi.bean.OptAdInfo;

/**
 * Show listener of ads rendered into a container (banner, native, mixed), which can refresh in place.
 */
public interface OptAdRenderShowListener extends OptAdShowListener {

    void onAdRefresh(OptAdInfo adInfo);

    void onAdDelayReady();
}
