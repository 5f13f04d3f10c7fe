/*
 * Holds the PubNative app token for platform id 2 and starts HyBid by posting an InitRunnable to
 * the main thread, which finishes through InitialisationCallback.
 */
package com.jalvator.ads.adapter.pubnative;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;

import sdk.ads.core.common.init.InitError;
import sdk.ads.core.common.init.InitListener;
import sdk.ads.core.adapter.pubnative.PubNativeShowAdapter;
import sdk.ads.core.platform.factory.AdFactoryBase;

@Keep
public class PubNativeAdPlatform extends AbstractAdPlatform {
    public final String TAG = PubNativeAdPlatform.class.getSimpleName();

    public String appToken = "";
    /**
     * Bound to the main looper, so the posted setup always runs on the main thread no matter which
     * thread calls initPlatform.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public PubNativeAdPlatform(String appToken) {
        this.appToken = appToken;
    }

    @Override
    public Class<? extends AdFactoryBase> getShowAdapterClass() {
        return PubNativeShowAdapter.class;
    }

    @Override
    public void initPlatform(@NonNull final InitListener listener) {
        try {
            // The catch only covers posting; anything thrown later inside InitRunnable runs
            // outside this try block and is not turned into a failure here.
            handler.post(new InitRunnable(PubNativeAdPlatform.this, listener));
        } catch (Throwable e) {
            e.printStackTrace();
            listener.onInitFailure(getAdPlatformId(), InitError.create(getAdPlatformId() + " init fail:" + e.getMessage()));
        }
    }

    @Override
    public int getAdPlatformId() {
        return 2;
    }

}
