// Stand-in for the Google Mobile Ads SDK (outside ad service): initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the Google Mobile Ads SDK's entry: initialising does nothing (no network). */
public class MobileAds {
    public static void initialize(Context context) {
    }
}
