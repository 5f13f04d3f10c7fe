package com.jalvator.ads.optAdApi.ad;

import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;

/**
 * What every ad placement wrapper offers: load, readiness, the should-show report and teardown.
 */
public interface IOptAd {
    int getAdType();

    void stopAutoLoad();

    void destroy();

    boolean isLoadComplete();

    OptAdInfo isReady();

    OptAdInfo isReady(String scene);

    void shouldShow(String scene);

    void loadAd(boolean ignoreCache, OptAdLoadListener loadListener);
}
