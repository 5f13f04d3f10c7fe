/*
 * Bridges ad requests from a WebView game page to the ad SDK and reports each ad event back to the
 * page as JavaScript. loadAd and showOrLoadAd parse the string ids and post a task to the main
 * looper. That task calls the SDK with a channel from buildChannel and a per-request listener.
 * Each request carries a JsModel that is serialized into a GC.adCallback(...) call for every event
 * it reports. An optional timeout is a delayed main-looper message: a listener callback cancels
 * it, and once it fires the model is marked timed out and later events for it are dropped.
 */
package com.cylerix.android.keepsafe.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.model.AdChannel;
import com.syvitia.android.ad.model.IGoogleAdmob;
import com.syvitia.android.ad.view.AdSelfRewarded;
import com.syvitia.android.gamecenter.model.AppInitModel;
import com.syvitia.android.gamecenter.web.WebUtil;
import com.syvitia.android.gamecenter.web.model.JsAdParam;
import com.syvitia.android.gamecenter.web.model.JsModel;
import com.syvitia.common.MLog;

public class InitGameHelper {

    /**
     * Static and shared by every instance; when true, buildChannel leaves app_id and app_key
     * unassigned on the channel.
     */
    public static boolean useDebugAppKeys;

    /**
     * Taken from the AppInitModel at construction; the activity and container are passed to the
     * SDK show calls, and webView receives the JavaScript callbacks.
     */
    public Activity activity;
    public WebView webView;
    public ViewGroup adContainer;

    /**
     * Requests that still have a timeout message queued, keyed by parsed ad id; loadAd stores a
     * model here only when param.timeout is positive, and removePending drops it.
     */
    private final SparseArray<JsModel> pendingModels = new SparseArray<>();

    private final Gson gson = new Gson();
    /**
     * Ad unit ids for which buildChannel returns null instead of a channel.
     */
    private String exemptIdFirst;
    private String exemptIdSecond;
    /**
     * Chooses between the two app keys in buildChannel when debug keys are off.
     */
    private boolean useGlobalAppKey;

    /**
     * Turns an SDK load failure code into the string sent to the page as event data; for example
     * -2 gives "30002", 2 gives "30012", and any code outside -3..3 gives "30000".
     */
    static String mapLoadError(int code) {
        switch (code) {
            case -3:
                return String.valueOf(30003);
            case -2:
                return String.valueOf(30002);
            case -1:
                return String.valueOf(30001);
            case 0:
                return String.valueOf(30010);
            case 1:
                return String.valueOf(30011);
            case 2:
                return String.valueOf(30012);
            case 3:
                return String.valueOf(30013);
            default:
                return String.valueOf(30000);
        }
    }

    /**
     * Same scheme for init failures: -10001..-10005 map in order to "30021".."30025", so -10003
     * gives "30023", and any other code gives "30020".
     */
    static String mapInitError(int code) {
        switch (code) {
            case -10005:
                return String.valueOf(30025);
            case -10004:
                return String.valueOf(30024);
            case -10003:
                return String.valueOf(30023);
            case -10002:
                return String.valueOf(30022);
            case -10001:
                return String.valueOf(30021);
            default:
                return String.valueOf(30020);
        }
    }

    /**
     * Copies each setting from the model once, so reassigning the model's fields later has no
     * effect here.
     */
    public InitGameHelper(AppInitModel model) {
        this.activity = model.activity;
        this.webView = model.webView;
        this.adContainer = model.adContainer;
        this.exemptIdFirst = model.exemptIdFirst;
        this.exemptIdSecond = model.exemptIdSecond;
        this.useGlobalAppKey = model.useGlobalAppKey;
    }

    /**
     * Returns 0 when value is null or not a whole number, so "12" gives 12 and "ab" gives 0 after
     * printing the stack trace; callers cannot tell an unparsable id from id 0.
     */
    private static int parseIntSafe(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private AdChannel buildChannel(String gameId, String cpPosition, String adUnitId) {
        // A null or empty id never matches, so only a non-empty id equal to one of the exempt ids
        // yields a null channel, which is then handed to the SDK as is.
        if (!TextUtils.isEmpty(adUnitId) && (adUnitId.equals(exemptIdFirst) || adUnitId.equals(exemptIdSecond))) {
            return null;
        }
        AdChannel channel = new AdChannel();
        channel.game_id = gameId;
        channel.game_cp_ad_position = cpPosition;
        // With debug keys on, app_id and app_key are not assigned here at all.
        if (!useDebugAppKeys) {
            if (useGlobalAppKey) {
                channel.app_id = 0;
                channel.app_key = "YOUR_GLOBAL_APP_KEY";
            } else {
                channel.app_id = 0;
                channel.app_key = "YOUR_APP_KEY";
            }
        }
        return channel;
    }

    /**
     * Builds the per-request listener; every callback closes over the same jsModel, so the page
     * can match each event to its request. showAfterLoad is true when the request came through
     * showOrLoadAd.
     */
    private IGoogleAdmob createAdListener(final JsModel jsModel, final boolean showAfterLoad) {
        return new IGoogleAdmob() {
            @Override
            public void onAdmobPreLoaded(int adType, String unitCode, int adMode) {
            }

            // Init and load outcomes, clicks, shows and close clear the pending timeout before
            // reporting; closeRewarded and onUserEarnedReward report without clearing it.
            @Override
            public void initAdFail(int position, int adType, int code) {
                removePending(jsModel);
                callJsEvent(jsModel, "loadFailed", mapInitError(code));
            }

            @Override
            public void loadAdSuccess(int position, int adType) {
                removePending(jsModel);
                callJsEvent(jsModel, "loaded", null);
                // Showing is skipped once the timeout has fired, because the page has already
                // received the timeout event for this request.
                if (showAfterLoad && !jsModel.isTimeout) {
                    MLog.log("InitGameHelper", "show after loaded: " + jsModel.adUnitId);
                    // Goes through postAdTask, so the show runs in a later main-looper turn rather
                    // than inside this callback.
                    postAdTask(jsModel.adType, jsModel.adUnitId, jsModel.cpUnitId, jsModel.gameId);
                }
            }

            @Override
            public void loadAdFail(int position, int adType, int code) {
                removePending(jsModel);
                callJsEvent(jsModel, "loadFailed", mapLoadError(code));
            }

            @Override
            public void closeRewarded(AdSelfRewarded adSelfRewarded, boolean isFullReward) {
                callJsEvent(jsModel, "closed", null);
            }

            @Override
            public void onNativeAdOpen(int i) {
            }

            @Override
            public void onClickedAd(int position, int adType) {
                removePending(jsModel);
                callJsEvent(jsModel, "clicked", null);
            }

            @Override
            public void onShowAd(int position, int adType) {
                removePending(jsModel);
                callJsEvent(jsModel, "showed", null);
            }

            @Override
            public void onUserEarnedReward(int position, int adType, int rewardCount) {
                callJsEvent(jsModel, "reward", null);
            }

            @Override
            public void close(int position, int adType) {
                removePending(jsModel);
                callJsEvent(jsModel, "closed", null);
            }
        };
    }

    /**
     * Bound to the main looper, so LoadAdTask, ShowAdTask and timeout messages all run on the main
     * thread; a message with what 100 is the timeout for the JsModel in obj.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100 && msg.obj instanceof JsModel) {
                JsModel jsModel = (JsModel) msg.obj;
                // Set before reporting, so callJsEvent lets this timeout event through and then
                // blocks every later event for the same model.
                jsModel.isTimeout = true;
                callJsEvent(jsModel, "timeout", null);
            }
        }
    };

    private void removePending(JsModel jsModel) {
        if (jsModel != null) {
            // removeMessages with an object matches by identity, so only the timeout posted for
            // this exact model is cancelled.
            handler.removeMessages(100, jsModel);
            pendingModels.remove(jsModel.unitId);
        }
    }

    private void postAdTask(int adType, String key, String cpUnitId, String gameId) {
        // An empty ad unit id means nothing is posted.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        handler.post(new ShowAdTask(this, key, adType, gameId, cpUnitId));
    }

    /**
     * Runs on the main looper via ShowAdTask. adType 2 goes to the interstitial show call and 4 to
     * the rewarded show call inside adContainer; any other type makes no call.
     */
    public void showAdByType(String idStr, int adType, String gameId, String cpUnitId) {
        int adId = parseIntSafe(idStr);
        if (adType == 2) {
            AdUtils.getInstance().showInterstitialByNameWithChannel(adId, null, buildChannel(gameId, cpUnitId, idStr));
        } else if (adType != 4) {
        } else {
            AdUtils.getInstance().showRewardInActivity(activity, adContainer, adId, null, buildChannel(gameId, cpUnitId, idStr));
        }
    }

    private void callJsEvent(JsModel jsModel, String event, String data) {
        if (jsModel == null) {
            return;
        }
        // After a timeout, only the timeout event itself may reach the page; any other event is
        // logged and dropped.
        if (jsModel.isTimeout && !"timeout".equals(event)) {
            MLog.log("InitGameHelper", "callJSEvent [" + event + "] is timeout: " + jsModel.adUnitId);
            return;
        }
        // The event and data are written onto the shared model before serializing, so the JSON
        // carries the latest event and overwrites the previous data, null included; with default
        // Gson a null data field is left out of the JSON.
        jsModel.event = event;
        jsModel.data = data;
        // Gson emits a JSON object literal, so it can be inlined as the argument of the page's
        // GC.adCallback function.
        String url = "GC.adCallback(" + this.gson.toJson(jsModel) + ")";
        WebUtil.evaluateJS(this.webView, url);
    }

    /**
     * Shows at once when the SDK reports the ad loaded; otherwise it loads with showAfterLoad
     * true, so loadAdSuccess shows it. An unparsable id is checked as id 0.
     */
    public void showOrLoadAd(JsAdParam param) {
        if (param == null) {
            return;
        }
        int adId = parseIntSafe(param.adUnitId);
        boolean isLoaded = AdUtils.getInstance().isAdLoaded(adId);
        if (isLoaded) {
            postAdTask(parseIntSafe(param.adType), param.adUnitId, param.cpUnitId, param.gameId);
        } else {
            loadAd(param, true);
        }
    }

    public void loadAd(JsAdParam param, boolean showAfterLoad) {
        if (param == null) {
            return;
        }
        int adId = parseIntSafe(param.adUnitId);
        int adType = parseIntSafe(param.adType);
        // A fresh model for each request; the listener and the timeout message both hold onto this
        // instance.
        JsModel jsModel = new JsModel(adType, param.gameId, param.cpUnitId, param.adUnitId, adId);
        // An earlier request for the same ad id loses its queued timeout, so it can no longer time
        // out, though its listener still reports events.
        JsModel pending = pendingModels.get(adId);
        if (pending != null) {
            removePending(pending);
        }
        // The timeout is in seconds, so 5 queues the timeout message 5000 ms later; zero or a
        // negative value means no timeout and no pending entry.
        if (param.timeout > 0) {
            pendingModels.put(adId, jsModel);
            Handler handler = this.handler;
            handler.sendMessageDelayed(handler.obtainMessage(100, jsModel), param.timeout * 1000);
        }
        // The SDK call is posted rather than made here, so it always runs on the main looper
        // whatever thread calls loadAd.
        this.handler.post(new LoadAdTask(this, adType, adId, param, jsModel, showAfterLoad));
    }

    /**
     * Called by LoadAdTask. adType 2 uses the interstitial call and 4 the rewarded call, each with
     * a new listener; other types make no call, which leaves any queued timeout to fire.
     */
    public void dispatchAd(int adType, int adId, JsAdParam param, JsModel jsModel, boolean showAfterLoad) {
        if (adType == 2) {
            AdUtils.getInstance().showInterstitialWithChannel(activity, adId, buildChannel(param.gameId, param.cpUnitId, param.adUnitId), createAdListener(jsModel, showAfterLoad));
        } else if (adType != 4) {
        } else {
            AdUtils.getInstance().showRewardWithChannel(activity, adId, buildChannel(param.gameId, param.cpUnitId, param.adUnitId), createAdListener(jsModel, showAfterLoad));
        }
    }

    /** Shows an ad on the main looper (see postAdTask). */
    private static class ShowAdTask implements Runnable {
        /**
         * Holds the parsed type and the raw id string that showAdByType needs.
         */
        private final InitGameHelper helper;
        private final String key;
        private final int adType;
        private final String gameId;
        private final String cpUnitId;

        ShowAdTask(InitGameHelper helper, String key, int adType, String gameId, String cpUnitId) {
            this.helper = helper;
            this.key = key;
            this.adType = adType;
            this.gameId = gameId;
            this.cpUnitId = cpUnitId;
        }

        @Override
        public void run() {
            helper.showAdByType(key, adType, gameId, cpUnitId);
        }
    }

    /** Loads an ad on the main looper (see loadAd). */
    private static class LoadAdTask implements Runnable {
        /**
         * Holds everything dispatchAd needs, captured when loadAd ran.
         */
        private final InitGameHelper helper;
        private final int adType;
        private final int adId;
        private final JsAdParam param;
        private final JsModel jsModel;
        private final boolean showAfterLoad;

        LoadAdTask(InitGameHelper helper, int adType, int adId, JsAdParam param, JsModel jsModel, boolean showAfterLoad) {
            this.helper = helper;
            this.adType = adType;
            this.adId = adId;
            this.param = param;
            this.jsModel = jsModel;
            this.showAfterLoad = showAfterLoad;
        }

        @Override
        public void run() {
            helper.dispatchAd(adType, adId, param, jsModel, showAfterLoad);
        }
    }
}
