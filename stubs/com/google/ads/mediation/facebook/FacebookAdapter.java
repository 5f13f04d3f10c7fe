package com.google.ads.mediation.facebook;

/** Stand-in for the AdMob Facebook mediation adapter; only its class is named, as the extras key. */
public class FacebookAdapter {
}
