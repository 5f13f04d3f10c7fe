package com.google.android.gms.ads.formats;

/** Stand-in for the Google Mobile Ads SDK's native ad options (no options are read). */
public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
