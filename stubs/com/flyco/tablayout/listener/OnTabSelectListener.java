package com.flyco.tablayout.listener;

/**
 * Stand-in for FlycoTabLayout (not served by Maven Central): tab click callbacks.
 */
public interface OnTabSelectListener {
    void onTabSelect(int position);

    void onTabReselect(int position);
}
