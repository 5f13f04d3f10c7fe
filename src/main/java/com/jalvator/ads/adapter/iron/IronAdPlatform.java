/*
 * Runs ironSource in demand-only interstitial mode. initPlatform installs one Dispatcher as the
 * SDK-wide listener and then starts the SDK with the app key. Callers register a listener per ad
 * id in interstitialListeners and mark loaded ad ids in loadedAdIds. The Dispatcher looks up each
 * callback's ad id and forwards it. Both collections are thread-safe and shared by every load on
 * this platform.
 */
package com.jalvator.ads.adapter.iron;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.jalvator.ads.optActualAd.impl.AbstractAdPlatform;

import ads.ironsource.IronSourceAdFactory;
import app.config.AppContext;
import sdk.ads.core.common.init.InitError;
import sdk.ads.core.common.init.InitListener;
import sdk.ads.core.platform.factory.AdFactoryBase;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ironSource (platform 7) in demand-only mode: one SDK-wide interstitial listener hands each
 * callback to the listener registered for that ad id.
 */
@Keep
public class IronAdPlatform extends AbstractAdPlatform {
    /**
     * Passed to initISDemandOnly; fixed at construction.
     */
    public final String appKey;
    /**
     * Synchronized set, so adds, checks and removes from different threads do not corrupt it.
     */
    public final Set<String> loadedAdIds = Collections.synchronizedSet(new HashSet<String>());
    /**
     * One listener per ad id; putting a second listener for the same id replaces the first, so
     * only the latest one receives callbacks.
     */
    public final Map<String, ISDemandOnlyInterstitialListener> interstitialListeners = new ConcurrentHashMap<>();

    public IronAdPlatform(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public Class<? extends AdFactoryBase> getShowAdapterClass() {
        return IronSourceAdFactory.class;
    }

    @Override
    public void initPlatform(@NonNull InitListener listener) {
        try {
            // The dispatcher is installed before init, so callbacks raised during or right after
            // init already find it; only the interstitial unit is initialised.
            IronSource.setISDemandOnlyInterstitialListener(new Dispatcher());
            IronSource.initISDemandOnly(AppContext.getInstance().getContext(), appKey, IronSource.AD_UNIT.INTERSTITIAL);
            // Success is reported as soon as both calls return, without waiting for any SDK
            // callback.
            listener.onInitSuccess(getAdPlatformId());
        } catch (Throwable e) {
            listener.onInitFailure(getAdPlatformId(), InitError.create(getAdPlatformId() + " init fail:" + e.getMessage()));
        }
    }

    @Override
    public int getAdPlatformId() {
        return 7;
    }

    public void addLoadedAdId(String adId) {
        loadedAdIds.add(adId);
    }

    public boolean hasLoadedAdId(String adId) {
        return loadedAdIds.contains(adId);
    }

    public void removeLoadedAdId(String adId) {
        loadedAdIds.remove(adId);
    }

    public void addInterstitialListener(String adId, ISDemandOnlyInterstitialListener listener) {
        interstitialListeners.put(adId, listener);
    }

    public void removeInterstitialListener(String adId) {
        interstitialListeners.remove(adId);
    }

    /** Routes the SDK-wide callbacks by ad id. */
    private final class Dispatcher implements ISDemandOnlyInterstitialListener {
        @Override
        public void onInterstitialAdReady(String adId) {
            // A callback for an ad id with no registered listener, for example after
            // removeInterstitialListener, is dropped.
            ISDemandOnlyInterstitialListener l = interstitialListeners.get(adId);
            if (l != null) l.onInterstitialAdReady(adId);
        }

        @Override
        public void onInterstitialAdLoadFailed(String adId, IronSourceError error) {
            ISDemandOnlyInterstitialListener l = interstitialListeners.get(adId);
            if (l != null) l.onInterstitialAdLoadFailed(adId, error);
        }

        @Override
        public void onInterstitialAdOpened(String adId) {
            ISDemandOnlyInterstitialListener l = interstitialListeners.get(adId);
            if (l != null) l.onInterstitialAdOpened(adId);
        }

        @Override
        public void onInterstitialAdClosed(String adId) {
            ISDemandOnlyInterstitialListener l = interstitialListeners.get(adId);
            if (l != null) l.onInterstitialAdClosed(adId);
        }

        @Override
        public void onInterstitialAdShowFailed(String adId, IronSourceError error) {
            ISDemandOnlyInterstitialListener l = interstitialListeners.get(adId);
            if (l != null) l.onInterstitialAdShowFailed(adId, error);
        }

        @Override
        public void onInterstitialAdClicked(String adId) {
            ISDemandOnlyInterstitialListener l = interstitialListeners.get(adId);
            if (l != null) l.onInterstitialAdClicked(adId);
        }
    }
}
