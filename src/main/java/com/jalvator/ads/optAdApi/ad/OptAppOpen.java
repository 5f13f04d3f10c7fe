/*
 * Exposes app-open ads through the IOptAd interface by delegating every call to one
 * AppOpenPlacement, built from the scene passed to the constructor. The wrapper adds only a fixed
 * type code and a guard in loadAd that reports a failure instead of loading while the SDK is not
 * initialized. Readiness is queried per scene through isReady, and display goes through show with
 * an Activity, which returns nothing here.
 */
package com.jalvator.ads.optAdApi.ad;

import android.app.Activity;

import com.jalvator.ads.optAdApi.OptAdSdk;
import com.jalvator.ads.optAdApi.bean.OptAdError;
import com.jalvator.ads.optAdApi.bean.OptAdErrorEnum;
import com.jalvator.ads.optAdApi.bean.OptAdInfo;
import com.jalvator.ads.optAdApi.bean.OptStatus;
import com.jalvator.ads.optAdApi.listener.OptAdLoadListener;
import com.jalvator.ads.optAdApi.listener.OptAdShowListener;

import ads.appopen.cache.AppOpenPlacement;

public class OptAppOpen implements IOptAd {
    public final AppOpenPlacement optAppOpenMgr;

    public OptAppOpen(String scene) {
        optAppOpenMgr = new AppOpenPlacement(scene);
    }

    @Override
    public int getAdType() {
        // Fixed type code; each wrapper in this package returns a different value (1 to 8), so
        // callers can tell formats apart through IOptAd alone.
        return 5;
    }

    @Override
    public void stopAutoLoad() {
        optAppOpenMgr.release();
    }

    @Override
    public void destroy() {
        optAppOpenMgr.destroy();
    }

    @Override
    public boolean isLoadComplete() {
        return optAppOpenMgr.isLoaded();
    }

    @Override
    public OptAdInfo isReady() {
        // The no-argument form just queries the scene named "default".
        return isReady("default");
    }

    @Override
    public OptAdInfo isReady(String scene) {
        return optAppOpenMgr.getAdInfo(scene);
    }

    @Override
    public void shouldShow(String scene) {
        optAppOpenMgr.reportEvent(scene);
    }

    @Override
    public void loadAd(boolean ignoreCache, OptAdLoadListener loadListener) {
        // On the uninitialized path the listener receives STATUS_FAILED, a null second argument
        // and an ERROR_LOAD_NO_SDK_INIT error, and the placement is never asked to load; with a
        // null listener the call does nothing.
        if (!OptAdSdk.checkInitialize()) {
            if (loadListener != null) {
                loadListener.onAdLoadEnd(OptStatus.STATUS_FAILED, null, new OptAdError(OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getCode(), 0, OptAdErrorEnum.ERROR_LOAD_NO_SDK_INIT.getMsg()));
            }
            return;
        }
        optAppOpenMgr.load(ignoreCache, loadListener);
    }

    public void show(final Activity activity, final String scene, OptAdShowListener showListener) {
        optAppOpenMgr.show(activity, scene, showListener);
    }

}
