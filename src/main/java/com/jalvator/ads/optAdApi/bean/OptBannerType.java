package com.jalvator.ads.optAdApi.bean;

/**
 * Banner size asked for by OptBanner: a 320x50 banner or a 300x250 medium rectangle.
 */
public enum OptBannerType {
    TYPE_BANNER_320_50,
    TYPE_BANNER_300_250
}
