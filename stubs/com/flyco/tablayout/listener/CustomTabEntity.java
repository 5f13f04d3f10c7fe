package com.flyco.tablayout.listener;

/**
 * Stand-in for FlycoTabLayout (not served by Maven Central): one tab's title and icons.
 */
public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
