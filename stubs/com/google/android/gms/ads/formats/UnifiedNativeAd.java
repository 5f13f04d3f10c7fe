package com.google.android.gms.ads.formats;

/** Stand-in for the Google Mobile Ads SDK's native ad (AdLoader fills a placeholder one). */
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

    /** Called when a native ad view takes the ad: the stand-in counts that as the impression. */
    protected void onImpression() {
    }

    /** Called with each loaded native ad (see AdLoader). */
    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }

    private com.google.android.gms.ads.OnPaidEventListener onPaidEventListener;

    public void setOnPaidEventListener(com.google.android.gms.ads.OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public com.google.android.gms.ads.ResponseInfo getResponseInfo() {
        return new com.google.android.gms.ads.ResponseInfo();
    }
}
