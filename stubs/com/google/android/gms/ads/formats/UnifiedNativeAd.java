package com.google.android.gms.ads.formats;

/** Stand-in for the Google Mobile Ads SDK's native ad (never filled by this stand-in). */
public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getAdvertiser();

    public abstract Image getIcon();

    /** An ad image. */
    public abstract static class Image {
        public abstract android.graphics.drawable.Drawable getDrawable();
    }

    public void destroy() {
    }
}
