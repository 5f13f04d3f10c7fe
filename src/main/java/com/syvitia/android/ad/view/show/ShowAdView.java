/*
 * Base of an ad loader that walks the ad units configured for one position in order. Ad network
 * units are loaded through the subclass's startLoad(), and self-hosted units by fetching from the
 * server on a background thread. Each failure calls reloadOnError(), which advances to the next
 * unit; when the units run out, handleLoadFail() falls back to a random splash self ad or tells
 * the listener. Subclasses read the shared state in loading, loaded, loadState, adMode, adUnit and
 * adInfo when showing, and the statistics reports carry one per-instance requestId.
 * reportDelayed() repeats a show report at configured delays.
 */
package com.syvitia.android.ad.view.show;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;
import com.syvitia.android.ad.Contrl;
import com.syvitia.android.ad.IGGAds;
import com.syvitia.android.ad.ServerApi;
import com.syvitia.android.ad.common.SharedprefApi;
import com.syvitia.android.ad.common.UIUtil;
import com.syvitia.android.ad.iron.RegisterAdContainer;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.multi.ad.model.AdHeadParam;
import com.syvitia.android.ad.model.AdPaid;
import com.syvitia.android.ad.model.AdUnit;
import com.syvitia.android.ad.model.AdUnitConfig;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.model.SelfAdConfig;
import com.syvitia.android.ad.model.SelfAdInfo;
import com.syvitia.android.ad.statistics.ADIGGAgent;
import com.syvitia.android.ad.statistics.AgentApi;
import com.syvitia.android.ad.statistics.TagException;
import com.syvitia.android.ad.view.AdInitException;
import com.syvitia.android.ad.view.BaseView;
import com.syvitia.android.ad.view.impl.AdMobPlatform;
import com.syvitia.common.AppUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;


public abstract class ShowAdView {

    /**
     * Fixed by the subclass constructor (the banner passes 1, the interstitial 2) and must match
     * the configured unit type, or construction fails.
     */
    protected final int adType;
    public String appAdPosition;
    protected Context context;
    protected int positionId;
    protected AdUnit adUnit;
    protected IGoogleAdmob listener;

    protected AdChannel adChannel;

    protected SelfAdInfo adInfo;

    /**
     * Created once per instance and sent with the request, fill, click, show, error and paid
     * reports from this instance.
     */
    protected UUID requestId;

    private boolean loaded = false;
    private boolean loading = false;
    private int unitIndex = -1;//when -1 begin with the first one
    /**
     * Stays -1 until the first successful load.
     */
    private int loadState = -1;
    private AdUnitConfig unitConfig;

    /**
     * 0 while a self-hosted unit is used; loadAd sets 1 for a network unit, and each network retry
     * in reloadOnError steps it up to at most 3. It is passed to onAdmobPreLoaded.
     */
    public int adMode = 1;

    protected ShowAdView(final Context context, final int positionId, final IGoogleAdmob listener, int adType) {
        this(context, positionId, null, listener, adType);
    }

    protected ShowAdView(final Context context, final int positionId, final AdChannel adChannel, final IGoogleAdmob listener,
            final int adType) {
        super();
        this.listener = listener;
        this.context = context;
        this.positionId = positionId;
        this.adType = adType;
        this.adChannel = adChannel;
        this.requestId = UUID.randomUUID();
        // handleInitFail always throws AdInitException, so construction stops at the first failing
        // check and later checks never run.
        if (!IGGAds.getInstance().isInitialized()) {
            handleInitFail("ShowAdView init Fail", -10001);
        }

        // The assignment inside the condition keeps the config for nextUnit and isIronSource.
        if ((this.unitConfig = Contrl.getAdUnitConfig(context, positionId)) == null) {
            handleInitFail("ShowAdView Config is null. unitId = " + positionId, -10002);
        } else if (unitConfig.getType() != adType) {
            handleInitFail("ShowAdView Config.type error. unitId = " + positionId + " type = " + unitConfig.getType()
                    + " orgType = " + adType, -10003);
        } else if (isIronSource() && !RegisterAdContainer.isInitialized()) {
            // iron not init
            handleInitFail("ShowAdView iron not inited", -10001);
        }

    }

    /**
     * Go to next configurable unitId
     */
    private AdUnit nextUnit() {
        if (unitConfig == null)
            return null;

        ArrayList<AdUnit> unitIdArrayList = unitConfig.getThirdAdInfo();
        if (unitIdArrayList == null || unitIdArrayList.isEmpty()) {
            return null;
        }

        // unitIndex starts at -1, so the first call yields index 0; with three units the calls
        // return units 0, 1 and 2 and then null, and the index keeps growing after that.
        int index = ++unitIndex;
        if (index < 0) {
            index = 0;
        }
        if (index < unitIdArrayList.size()) {
            return unitIdArrayList.get(index);
        }
        return null;
    }

    public void setChannel(AdChannel adChannel) {
        this.adChannel = adChannel;
    }

    /**
     * Set the additional fileds.
     */
    protected void fillAdInfo(SelfAdInfo adInfo) {
        if (adInfo != null) {
            adInfo.app_ad_position = appAdPosition;
            adInfo.adChannel = adChannel;
        }
    }

    public String getUnitCode() {
        return adUnit != null ? adUnit.getCode() : null;
    }

    public int getLoadState() {
        return loadState;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isInterstitialUnit() {
        // Key 2 marks an ad network unit, as in loadAd.
        return adUnit != null && adUnit.getKey() == 2;
    }

    protected boolean isIronSource() {
        return unitConfig != null && "IronSource".equalsIgnoreCase(unitConfig.getThirdAdSource());
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadSelfAd() {
        // Called on the worker thread from loadAsync; only the first returned entry is shown.
        SelfAdConfig selfAdConfig = ServerApi.fetchSelfAdConfig(context, adType, positionId, 1, requestId);
        if (selfAdConfig != null) {
            List<SelfAdInfo> selfAdList = selfAdConfig.getData();
            if (selfAdList != null && selfAdList.size() != 0) {
                showSelfAd(selfAdList.get(0));
                return;
            }
        }
        // An empty or missing result counts as a failure: retryLoad runs on the main thread and
        // moves to the next unit.
        new Handler(Looper.getMainLooper()).post(this::retryLoad);
    }

    public void notifyLoaded() {
        if (listener != null) {
            listener.loadAdSuccess(adType, positionId);
        }
    }

    /**
     * Retry the loading.
     */
    public void retryLoad() {
        // -1 is the error code reported if no further unit exists.
        reloadOnError(-1);
    }

    protected void loadAd() {
        // The flags are reset before any check, so a failure path leaves loaded false.
        loading = true;
        loaded = false;
        if (unitConfig == null) {
            handleInitFail("loadAdmob Config positionId Fail unitid = " + positionId, -10004);
            return;
        }

        // Check if the network condition appicable to load Ad.
        if (!UIUtil.hasNetworkConnection(context)) {
            handleLoadFail(-3, "NetWorkError");
            return;
        }

        // Obtain the next unit.
        if (adUnit == null) {
            adUnit = nextUnit();
            Log.d("ShowAdView", "type = " + adType + " loadAd UnitId: " + getUnitCode());
        }
        if (adUnit == null) {
            handleLoadFail(-2, "loadAd currentUnitId = null unitid = " + positionId);
            return;
        }

        // key 2: ad network unit, key 1: self-hosted ad
        int consumerType = adUnit.getKey();
        if (consumerType == 2) {
            adMode = 1;
            adInfo = null;
            startLoad();
        } else if (consumerType == 1) {
            adMode = 0;
            loadAsync();
        }
    }

    protected void loadAsync() {
        // Set before the thread starts, so isLoading() is already true while the fetch runs.
        loading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadSelfAd();
            }
        }).start();
    }

    protected abstract void startLoad();

    public abstract BaseView createView(Activity activity);

    protected void notifyShow() {
        if (listener != null) {
            listener.onShowAd(adType, positionId);
        }
    }

    protected void notifyClick() {
        if (listener != null) {
            listener.onClickedAd(adType, positionId);
        }
        AgentApi.reportAdClick(context, positionId, AgentApi.flagTrue, buildAdInfo(), requestId);
    }

    protected void notifyClose() {
        if (listener != null) {
            listener.close(adType, positionId);
        }

        AgentApi.reportAdClose(context, positionId, AgentApi.flagTrue, null);
    }

    protected void onAdLoaded() {
        // Sets the loaded state before notifying, so a listener reacting to success sees
        // isLoaded() true and loadState 2.
        markLoaded(2);

        notifyPreloaded();

        AgentApi.reportAdFill(context, positionId, AgentApi.flagTrue, buildAdInfo(), requestId);
    }

    protected void notifyPreloaded() {
        if (listener != null) {
            listener.loadAdSuccess(adType, positionId);
            if (adUnit != null) {
                listener.onAdmobPreLoaded(adType, getUnitCode(), adMode);
            }
        }
    }

    protected void reportRequest() {
        AgentApi.reportAdReq(context, positionId, AgentApi.flagTrue, buildAdInfo(), requestId);
    }

    /**
     * Marks the ad as loaded; loadState 2 is an ad network ad, 1 a self-hosted ad.
     */
    protected void markLoaded(int loadState) {
        loaded = true;
        loading = false;
        this.loadState = loadState;
        System.currentTimeMillis();
    }

    protected SelfAdInfo buildAdInfo() {
        // A fresh object on each call, carrying the current unit code as poster id plus the
        // position name and channel.
        SelfAdInfo adInfo = new SelfAdInfo();
        adInfo.setPoster_id(getUnitCode());
        fillAdInfo(adInfo);
        return adInfo;
    }

    private void showSelfAd(SelfAdInfo selfAdInfo) {
        // Runs on the worker thread when reached from loadSelfAd, so the listener callback is
        // posted to the main looper; a subclass's setAdInfo hook runs on the calling thread.
        markLoaded(1);
        fillAdInfo(selfAdInfo);
        setAdInfo(selfAdInfo);
        new Handler(Looper.getMainLooper()).post(this::notifyLoaded);
    }

    protected void setAdInfo(SelfAdInfo adInfo) {
        this.adInfo = adInfo;
    }

    protected void reloadOnError(int error) {
        // Without a config or a current unit there is nothing to advance from, so the failure is
        // final.
        if (unitConfig == null || adUnit == null) {
            handleLoadFail(error, "4-ShowAdView loadAdFail error = " + error + " posId = " + positionId);
            // report
            AgentApi.reportAdReqError(context, buildAdInfo(), positionId, String.valueOf(error), AgentApi.flagTrue,
                    requestId);
            return;
        }

        if (!UIUtil.hasNetworkConnection(context)) {
            handleLoadFail(-3, "NetWorkError");
            return;
        }

        adUnit = nextUnit();

        if (adUnit != null) {
            int consumerType = adUnit.getKey();
            if (consumerType == 2) {
                // step to the next request mode
                switch (adMode) {
                case 0:
                    adMode = 1;
                    break;
                case 1:
                    adMode = 2;
                    break;
                case 2:
                    adMode = 3;
                    break;
                }
                // Clears a self ad kept from an earlier attempt, since the createView methods use
                // adInfo != null to choose the self ad.
                adInfo = null;
                startLoad();
            } else if (consumerType == 1) {
                // adMode is left unchanged for a self-hosted retry.
                loadAsync();
            }
        } else {
            handleLoadFail(error, "6-ShowAdView loadAdFail error = " + error + " posId = " + positionId);
            // report
            AgentApi.reportAdReqError(context, buildAdInfo(), positionId, String.valueOf(error), AgentApi.flagTrue,
                    requestId);
        }
    }

    public Context getContext() {
        return context;
    }

    private void handleLoadFail(int error, String message) {
        // A random splash self ad stands in for the failed load; when one exists the listener gets
        // a success instead of loadAdFail and nothing is reported.
        SelfAdInfo selfAdInfo = Contrl.pickRandomSplashAd(context, String.valueOf(adType));
        if (selfAdInfo != null) {
            showSelfAd(selfAdInfo);
            return;
        }

        loading = false;
        Log.d("ShowAdView", "setLoadAdFail = " + message);
        if (listener != null) {
            listener.loadAdFail(adType, positionId, error);
        }
        // Network loss (-3) is passed to the listener but not reported as a tag exception.
        if (error != -3) {
            reportTag(message, String.valueOf(error));
        }
    }

    private void handleInitFail(String message, int errorCode) {
        // Reports both a tag exception and an init-failed event before throwing; adUnit is still
        // null during construction, so these reports carry no unit code.
        loading = false;
        Log.d("ShowAdView", "setInitFail = " + message);
        String initErrorCode = String.valueOf(errorCode);
        reportTag(message, initErrorCode);
        AgentApi.reportInitFailed(context, buildAdInfo(), positionId, initErrorCode, AgentApi.flagTrue, requestId);
        AdInitException exception = new AdInitException(message);
        exception.errorCode = errorCode;
        throw exception;
    }

    private void reportTag(String message, String initErrorCode) {
        TagException exception = new TagException();
        if (!TextUtils.isEmpty(initErrorCode)) {
            exception.initErrorCode = initErrorCode;
        }
        AdHeadParam adHeadParam = IGGAds.getInstance().getAdHeadParam();
        if (adHeadParam != null) {
            exception.adAppId = adHeadParam.getAd_app_id();
        }
        exception.adType = adType;
        exception.adPosition = getUnitCode();
        exception.message = message;
        exception.setEventChannel(AdChannel.getEventChannel(adChannel));
        ADIGGAgent.getInstance().report(exception);
    }

    public void setListener(IGoogleAdmob listener) {
        this.listener = listener;
    }

    protected void onAdValue(AdValue value, ResponseInfo responseInfo) {
        // Converts the AdMob paid event; reportPaid drops a null result.
        AdPaid adPaid = AdMobPlatform.createPaidInfo(value, responseInfo);
        reportPaid(adPaid);
    }

    protected void reportPaid(AdPaid adPaid) {
        if (adPaid != null) {
            AgentApi.reportPaid(context, positionId, AgentApi.flagTrue, buildAdInfo(), requestId, adPaid);
        }
    }

    protected void reportWithCheck(Context context, SelfAdInfo adInfo, Callable<Boolean> checkFlag) {
        // Uses this instance's position and requestId with the caller's visibility check.
        reportDelayed(context, positionId, requestId, adInfo, checkFlag);
    }

    public static void reportShow(Context context, int position, UUID requestId, SelfAdInfo adInfo, View view) {
        if (context == null) {
            return;
        }

        if (view != null) {
            // The check runs when each delayed report fires, so a view detached by then suppresses
            // that report.
            reportDelayed(context, position, requestId, adInfo, () -> ViewCompat.isAttachedToWindow(view));
        } else {
            reportDelayed(context,position, requestId, adInfo, (Callable<Boolean>)null);
        }
    }

    /**
     * Start the timer, it would fire report event after configured timeline.
     * @param context The context who fire.
     */
    public static void reportDelayed(Context context, int position, UUID requestId, SelfAdInfo adInfo, Callable<Boolean> check) {
        if (context == null) {
            return;
        }
        Context appCtx = AppUtil.getAppContext(context);
        Handler handler = new Handler(Looper.getMainLooper());
        // show once.
        AgentApi.reportAdShow(appCtx, position, AgentApi.flagTrue, 0L, adInfo, requestId);

        // start timer
        List<Integer> reportPoints = SharedprefApi.getShowReportDelays(appCtx);
        // Each configured delay, in milliseconds for postDelayed, schedules one more report tagged
        // with that delay: with delays 1000 and 5000 the show is reported at 0, about 1 s and
        // about 5 s.
        for (Integer timePoint : reportPoints) {
            Runnable reportDelayed = () -> {
                try {
                    // A null check always reports; an exception from the check skips that report
                    // silently.
                    if (check == null || check.call()) {
                        AgentApi.reportAdShow(appCtx, position, AgentApi.flagTrue, timePoint.intValue(), adInfo,
                                requestId);
                    }
                } catch (Exception e) {
                }
            };
            handler.postDelayed(reportDelayed, timePoint);
        }
    }
}
