package com.jalvator.ads.optAdApi.ad;

/**
 * Placement wrapper whose ad is drawn into a container (banner, native, mixed).
 */
public interface IOptAdRender extends IOptAd {
}
