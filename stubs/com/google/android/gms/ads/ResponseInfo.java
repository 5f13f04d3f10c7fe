package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's response info. */
public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return "com.google.ads.mediation.admob.AdMobAdapter";
    }
}
