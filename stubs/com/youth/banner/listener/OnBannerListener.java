package com.youth.banner.listener;

/** Stand-in for the com.youth.banner carousel library (not served by the registry here): only the members the ad views use. */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
