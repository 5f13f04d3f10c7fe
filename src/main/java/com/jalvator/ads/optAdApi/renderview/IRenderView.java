package com.jalvator.ads.optAdApi.renderview;

/**
 * What a show call hands back: the ad instance now on screen.
 */
public interface IRenderView {
    void destroy();
}
