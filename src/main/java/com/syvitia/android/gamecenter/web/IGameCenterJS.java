/*
 * Bridges a game-center web page and the native app. Page script calls the @JavascriptInterface
 * methods, and results go back as GC.* script calls posted through WebUtil. Construction stores
 * the page settings and, if GameCenter.callBack is set, hands it the activity, WebView and ad
 * container. Ad requests then go to that callback, and close, auth and new-page requests go to the
 * IGameCenterListener. Payments use PayCenter's Google client: items from its repair callback are
 * acknowledged before a purchase starts, and pay outcomes are mapped to numeric codes sent to
 * GC.payCallback. The WebView calls interface methods on a background thread, so outgoing script
 * calls are posted to the main looper.
 */
package com.syvitia.android.gamecenter.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvitia.android.gamecenter.GameCallBack;
import com.syvitia.android.gamecenter.GameCenter;
import com.syvitia.android.gamecenter.model.AppInitModel;
import com.syvitia.android.gamecenter.utils.DeviceUtils;
import com.syvitia.android.gamecenter.utils.GCSharedPref;
import com.syvitia.android.gamecenter.utils.JsonUtil;
import com.syvitia.android.gamecenter.utils.LogUtil;
import com.syvitia.android.gamecenter.web.model.ClientInfo;
import com.syvitia.android.gamecenter.web.model.JsAdParam;
import com.syvitia.android.gamecenter.web.model.JsModel;
import com.syvitia.android.gamecenter.web.model.JsPayParam;
import com.syvitia.android.gamecenter.web.model.WebViewOptions;
import com.syvitia.common.BuildCfg;
import com.syvitia.common.MLog;
import com.syvitia.paysdk.PayCenter;
import com.syvitia.paysdk.base.IPayClient;
import com.syvitia.paysdk.base.IPayListener;
import com.syvitia.paysdk.base.PayCall;
import com.syvitia.paysdk.base.PayCompany;
import com.syvitia.paysdk.base.PayParam;
import com.syvitia.paysdk.core.model.GoogleAckModel;
import com.syvitia.paysdk.core.model.PayCenterData;
import com.syvitia.paysdk.core.model.RepairData;
import com.syvitia.paysdk.core.model.RepairDataItem;
import com.syvitia.paysdk.util.OnRepairCallBack;

import java.util.List;

public class IGameCenterJS {
    /**
     * Static, so it is shared by every instance; it is read only in the constructor when
     * AppInitModel is built, so it has to be set before an instance is made.
     */
    public static boolean isDebug;

    private Activity activity;
    private String appId;
    private String channel;
    private String language;
    private final boolean isPortrait;
    private final boolean isLandscape;
    /**
     * Receives close, third-party auth and new-page requests; every use is null-checked, so a null
     * listener turns those bridge calls into no-ops.
     */
    private IGameCenterListener listener;
    private WebView webView;
    private int mode;
    private boolean allowBack;
    private boolean allowClose;
    private boolean allowShare;

    /**
     * One Gson instance handles all parsing of page arguments and serializing of callback
     * payloads.
     */
    private final Gson gson = new Gson();

    public IGameCenterJS(Activity activity, FrameLayout vContent, WebView webView, String appId, String channel, String language, boolean isPortrait, boolean isLandscape, int mode, boolean allowBack, boolean allowClose, boolean allowShare, IGameCenterListener listener) {
        new SparseArray<>();
        // Ad timeout handler; it is created but not kept
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Only messages with what 100 are handled. The JsModel is marked timed out before
                // the timeout event is sent, so callAdEvent will drop any later event for that
                // model.
                if (message.what == 100) {
                    Object obj = message.obj;
                    if (obj instanceof JsModel) {
                        JsModel model = (JsModel) obj;
                        model.isTimeout = true;
                        MLog.d("IGameCenterJS", "timeout: " + model.adUnitId);
                        callAdEvent(model, "timeout", null);
                    }
                }
            }
        };
        this.activity = activity;
        this.appId = appId;
        this.channel = channel;
        this.language = language;
        this.isPortrait = isPortrait;
        this.isLandscape = isLandscape;
        this.listener = listener;
        this.webView = webView;
        this.mode = mode;
        this.allowBack = allowBack;
        this.allowClose = allowClose;
        this.allowShare = allowShare;
        // Skipped entirely when no GameCallBack is registered; isDebug is whatever the static held
        // at construction time.
        if (GameCenter.callBack != null) {
            AppInitModel appInitModel = new AppInitModel();
            appInitModel.activity = activity;
            appInitModel.webView = webView;
            appInitModel.adContainer = vContent;
            appInitModel.channel = channel;
            appInitModel.language = language;
            appInitModel.isDebug = isDebug;
            GameCenter.callBack.onAppInit(appInitModel);
        }
    }

    /**
     * Passes the page-supplied string to GameCallBack.onUrl unchanged; without a registered
     * callback only the log line runs.
     */
    @JavascriptInterface
    public void authReceive(String exParam) {
        MLog.d("IGameCenterJS", "authReceive," + exParam);
        if (GameCenter.callBack != null) {
            MLog.d("IGameCenterJS", "authReceive,回调");
            GameCenter.callBack.onUrl(exParam);
        }
    }

    /**
     * No-argument form; it reports a null confirm callback to the listener, unlike the
     * one-argument overload further down.
     */
    @JavascriptInterface
    public void closeWebview() {
        MLog.d("IGameCenterJS", "closeWebview");
        if (listener != null) {
            listener.onWebviewClose(webView, null);
        }
    }

    /**
     * openStore treats the data string as a package name; an empty string makes it return without
     * launching anything.
     */
    @JavascriptInterface
    public void downloadApp(String data) {
        MLog.d("IGameCenterJS", "downloadApp");
        openStore(activity, data);
    }

    /**
     * Builds a new ClientInfo from the stored settings on each call and returns its JSON to the
     * page synchronously.
     */
    @JavascriptInterface
    public String getClientInfo() {
        ClientInfo clientInfo = new ClientInfo(activity, appId, isPortrait, isLandscape, channel, language, mode, allowBack, allowClose, allowShare);
        String clientInfoStr = clientInfo.toJson();
        if (BuildCfg.DEBUG) {
            MLog.d("IGameCenterJS", "getClientInfo: " + clientInfoStr);
        }
        return clientInfoStr;
    }

    @JavascriptInterface
    public String getData(String key) {
        // Read through GameCenter.getSharedString with an empty string passed as the default, and
        // returned to the page synchronously.
        String value = GameCenter.getSharedString(activity, key, "");
        if (BuildCfg.DEBUG) {
            MLog.d("IGameCenterJS", "getData: " + key + ": " + value);
        }
        return value;
    }

    @JavascriptInterface
    public void loadAd(String param) {
        MLog.d("IGameCenterJS", "loadAd");
        GameCallBack callBack = GameCenter.callBack;
        if (callBack != null) {
            //预加载广告
            JsAdParam adParam = gson.fromJson(param, JsAdParam.class);
            callBack.onAdResult(adParam, false);
        }
    }

    @JavascriptInterface
    public void openWebview(String url, String jsonPropertys, String options) {
        MLog.d("IGameCenterJS", "openWebview,options为:" + options);
        if (listener != null) {
            // Options are parsed only when non-empty. A parse error is caught and printed, and the
            // listener still gets the url and properties, with null options.
            WebViewOptions webViewOptions = null;
            try {
                if (!TextUtils.isEmpty(options)) {
                    webViewOptions = gson.fromJson(options, WebViewOptions.class);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            listener.onOpenWebview(url, jsonPropertys, webViewOptions);
        }
    }

    @JavascriptInterface
    public void pay(String param) {
        MLog.d("IGameCenterJS", "pay");
        //修复订单
        final IPayClient payClient = PayCenter.instance.getClient(PayCompany.GOOGLE.getId());
        if (payClient == null) {
            // no pay channel registered: the pay call itself reports the failure to the page
            startPurchase(gson.fromJson(param, JsPayParam.class));
            return;
        }
        payClient.setRepairCallback(new OnRepairCallBack() {
            @Override
            public void onRepairSuccess(RepairData itemList) {
                List<RepairDataItem> dataItemList = itemList.getRepairDataItems();
                LogUtil.d("IGameCenterJS", "补单数量为:" + dataItemList.size());
                // Each repaired item's GoogleAckModel is acknowledged, in list order, before the
                // new purchase is started.
                for (RepairDataItem item : dataItemList) {
                    payClient.acknowledge(item.getGoogleAckModel());
                }
                //发起购买
                startPurchase(gson.fromJson(param, JsPayParam.class));
            }

            @Override
            public void onRepairError(int errorCode) {
                // Only error code 1 is reported to the page, as an error event with data 30045.
                // Other codes send nothing and start no purchase.
                if (1 == errorCode) {
                    JsPayParam jsParam = gson.fromJson(param, JsPayParam.class);
                    jsParam.event = "error";
                    jsParam.data = String.valueOf(30045);
                    callPayResult(jsParam);
                }
            }
        });
    }

    @JavascriptInterface
    public void setData(String key, String value) {
        MLog.d("IGameCenterJS", "setData，key为" + key + ";value为:" + value);
        // Written via GCSharedPref.putString; the key and value are logged in full on every call.
        GCSharedPref.putString(activity, key, value);
    }

    @JavascriptInterface
    public void showAd(String param) {
        MLog.d("IGameCenterJS", "showAd");
        GameCallBack callBack = GameCenter.callBack;
        if (callBack != null) {
            // Parsed into JsAdParam and handed to GameCallBack.onAd; with no callback registered
            // the call does nothing.
            JsAdParam adParam = gson.fromJson(param, JsAdParam.class);
            callBack.onAd(adParam);
        }
    }

    @JavascriptInterface
    public void thirdOAuth(String name) {
        MLog.d("IGameCenterJS", "thirdOAuth");
        if (listener != null) {
            // Passes this bridge to the listener so the auth outcome can later be sent back
            // through notifyThirdOAuth.
            listener.onThirdOAuth(name, this);
        }
    }

    /**
     * Picks a store. It uses the device's own store when the brand matches the channel for one of
     * four vendors, else the Play Store app if installed, else a browser on the Play web page.
     * Example: a Xiaomi device with channel "xiaomi" goes to launchMarket; the same device with
     * channel "google" takes the Play branch.
     */
    private static void openStore(Context activity, String packageName) {
        if (TextUtils.isEmpty(packageName)) return;

        try {
            if ((DeviceUtils.isHuawei() && "huawei".equals(DeviceUtils.getChannel(activity))) ||
                    (DeviceUtils.isOppo() && "oppo".equals(DeviceUtils.getChannel(activity))) ||
                    (DeviceUtils.isXiaomi() && "xiaomi".equals(DeviceUtils.getChannel(activity))) ||
                    (DeviceUtils.isSamsung() && "samsung".equals(DeviceUtils.getChannel(activity)))) {

                // When canResolveIntent is false, launchMarket returns without starting anything
                // and without throwing, so the browser fallback in the catch block does not run.
                launchMarket(activity, packageName);
            } else {
                if (DeviceUtils.isAppInstalled(activity, "com.android.vending")) {
                    MLog.d("IGameCenterJS", "google play 已安装");
                    Intent iGooglePlay = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    // Pinning the package sends the market URI to the Play Store app rather than
                    // to any other app that handles market links.
                    iGooglePlay.setPackage("com.android.vending");
                    iGooglePlay.addFlags(268435456);
                    activity.startActivity(iGooglePlay);
                } else {
                    MLog.d("IGameCenterJS", "调用google play 未安装 调用浏览器");
                    Intent iBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                    iBrowser.addFlags(268435456);
                    activity.startActivity(iBrowser);
                }
            }
        } catch (Exception e) {
            // Any failure above, including in launchMarket, first retries with the stock browser's
            // explicit class. If that also throws, a plain VIEW intent is tried, and an exception
            // there propagates to the caller.
            MLog.e("IGameCenterJS", "调用google play 错误: " + e.getMessage());
            //使用浏览器
            try {
                Intent iBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                iBrowser.addFlags(268435456);
                MLog.d("IGameCenterJS", "parse url ： https://play.google.com/store/apps/details?id=" + packageName);
                iBrowser.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
                activity.startActivity(iBrowser);
            } catch (Exception ex) {
                MLog.e("IGameCenterJS", "调用浏览器错误: " + ex.getMessage());
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                i.addFlags(268435456);
                activity.startActivity(i);
            }
        }
    }

    public void report(Object msg) {
        // msg is serialized with JsonUtil and passed as the argument of GC.report; the call is
        // posted, so it runs later on the main thread.
        WebUtil.evaluateJS(this.webView, "GC.report(" + JsonUtil.toJson(msg) + ")");
    }

    @JavascriptInterface
    public void closeWebview(String closeConfirmCallback) {
        // One-argument overload: the page's confirm-callback string is passed through to the
        // listener as is.
        MLog.d("IGameCenterJS", "closeWebview: " + closeConfirmCallback);
        if (listener != null) {
            listener.onWebviewClose(webView, closeConfirmCallback);
        }
    }

    public void reportWithCallback(Object msg, WebUtil.JSCallBack callback) {
        // Same script as report, but callback receives the value GC.report returns, or null if
        // evaluation throws.
        WebUtil.evaluateJSWithCallback(this.webView, "GC.report(" + JsonUtil.toJson(msg) + ")", callback);
    }

    public void confirmCloseWebview(WebUtil.JSCallBack callback) {
        MLog.d("IGameCenterJS", "closeWebviewConfirm");
        // Asks the page whether it may close; the result of GC.closeWebviewConfirm() arrives in
        // callback on the main thread.
        WebUtil.evaluateJSWithCallback(webView, "GC.closeWebviewConfirm()", callback);
    }

    private void callAdEvent(JsModel jsParam, String event, String data) {
        // A null model is ignored. Once isTimeout is set, only the timeout event is delivered; any
        // other event is logged and dropped, so the page gets no result after a timeout.
        if (jsParam != null) {
            if (jsParam.isTimeout && !"timeout".equals(event)) {
                MLog.d("IGameCenterJS", "callJSEvent [" + event + "] is timeout: " + jsParam.adUnitId);
            } else {
                jsParam.event = event;
                jsParam.data = data;
                WebUtil.evaluateJS(this.webView, "GC.adCallback(" + gson.toJson(jsParam) + ")");
            }
        }
    }

    public void notifyThirdOAuth(String name, boolean success, String userId, String accessToken, String respData) {
        // Sends nothing when the WebView is null or detached. Example: success true gives event
        // "success", with id, token and data set to userId, accessToken and respData.
        if (this.webView != null && ViewCompat.isAttachedToWindow(webView)) {
            JsonObject jsParam = new JsonObject();
            jsParam.addProperty("name", name);
            jsParam.addProperty("event", success ? "success" : "error");
            jsParam.addProperty("id", userId);
            jsParam.addProperty("token", accessToken);
            jsParam.addProperty("data", respData);
            WebUtil.evaluateJS(this.webView, "GC.thirdOAuthCallback(" + gson.toJson(jsParam) + ")");
        }
    }

    public static void launchMarket(Context context, String packageName) {
        Intent googleMarket = new Intent(Intent.ACTION_VIEW);
        googleMarket.setData(Uri.parse("market://details?id=" + packageName));
        String[] marketPair = DeviceUtils.getMarketComponent(context);
        // When getMarketComponent returns a pair, element 0 is used as the package and element 1
        // as the class, making the intent explicit; otherwise any app handling market URIs may
        // open it.
        if (marketPair != null) {
            googleMarket.setClassName(marketPair[0], marketPair[1]);
        }
        if (DeviceUtils.canResolveIntent(context, googleMarket)) {
            context.startActivity(googleMarket);
        }
    }

    /**
     * 回调JS,支付请求结果
     */
    private void callPayResult(JsPayParam jsParam) {
        // Results are dropped when the WebView is null or not attached. A null jsParam is replaced
        // by an empty JsPayParam with data 30040, so the page still gets a callback.
        if (this.webView != null && ViewCompat.isAttachedToWindow(webView)) {
            if (jsParam == null) {
                jsParam = new JsPayParam();
                jsParam.data = String.valueOf(30040);
            }
            WebUtil.evaluateJS(this.webView, "GC.payCallback(" + gson.toJson(jsParam) + ")");
        }
    }

    private void startPurchase(final JsPayParam jsParam) {
        // Returns without any page callback when the param or its productId is missing.
        if (jsParam == null || TextUtils.isEmpty(jsParam.productId)) return;

        //组装参数
        StringBuilder accountIdBuilder = new StringBuilder();
        accountIdBuilder.append("gc");
        accountIdBuilder.append(',');
        accountIdBuilder.append("v1");
        accountIdBuilder.append(',');
        // userId appears twice, first as its longValue and then in its own string form; a null
        // userId appends the text null in both places.
        accountIdBuilder.append(jsParam.userId == null ? null : jsParam.userId.longValue());
        accountIdBuilder.append(',');
        accountIdBuilder.append(jsParam.userId);
        accountIdBuilder.append(',');
        accountIdBuilder.append(jsParam.gameId);
        accountIdBuilder.append(',');
        accountIdBuilder.append(jsParam.gameUserId);
        accountIdBuilder.append(',');
        accountIdBuilder.append(jsParam.gameProductId);

        String accountId = accountIdBuilder.toString();
        //分割数
        String[] temp = accountId.split(",");
        // The id must split into exactly seven fields. Example: gc,v1,42,42,7,u9,p1 passes. A null
        // field adds the text null and fails, a value with a comma adds a field, and an empty
        // gameProductId leaves a trailing empty piece that split drops, giving six. Failures
        // report error 30050.
        if (temp.length != 7 || accountId.contains("null")) {
            jsParam.event = "error";
            jsParam.data = "30050";
            callPayResult(jsParam);
            return;
        }

        // Only the company, the purchase type inapp and productId are sent here; the game fields
        // travel inside the account id string.
        final PayParam payParam = new PayParam.Builder()
                .setCompanyId(PayCompany.GOOGLE.getId())//渠道ID
                .setPayType("inapp")//支付类型
                .setProductId(jsParam.productId)//商品ID(必须有)
                .build();

        PayCall iggPayCall = new PayCall.Builder()
                .setPayParam(payParam)
                .setActivity(activity)
                .setAccountId(accountId)
                .setListener(new IPayListener() {
                    @Override
                    public void onPayResult(PayParam payParam, Object obj) {

                    }

                    @Override
                    public void onPayFinished(PayParam payParam, boolean success, PayCenterData payCenterData, GoogleAckModel googleAckModel) {
                        LogUtil.d("IGameCenterJS", "onIggPayCenterConfirmed调用");

                        // event follows success, not the code. code stays 0 for any PayCenterData
                        // code not listed, so the page gets data 0; for example, getCode() 20101
                        // is sent as 30043.
                        String event = success ? "success" : "error";
                        int code = 0;
                        String orderId = payCenterData.getPcOrderId();
                        switch (payCenterData.getCode()) {
                            case -123:
                                code = 30049;
                                break;
                            case 20101:
                                code = 30043;
                                break;
                            case 20109:
                                code = 30044;
                                break;
                            case 20001:
                                code = 30041;
                                break;
                            case 20002:
                                code = 30042;
                                break;
                        }
                        //回调 Js 支付结果
                        jsParam.orderId = orderId;
                        jsParam.event = event;
                        jsParam.data = String.valueOf(code);
                        callPayResult(jsParam);
                        LogUtil.d("IGameCenterJS", "支付结果: " + gson.toJson(payParam));
                    }

                    @Override
                    public void onPayFailed(@Nullable PayParam payParam, int code, int subCode, String message) {
                        //错误码转换
                        int errorCode;
                        // code is checked before subCode: code -1 gives 30045 and code -102 gives
                        // 30048 whatever subCode is. Otherwise subCode 1 gives 30046, subCode 7
                        // gives 30047, and anything else 30040.
                        if (-1 == code) {
                            errorCode = 30045;
                        } else if (-102 == code) {
                            errorCode = 30048;
                        } else if (1 == subCode) {
                            errorCode = 30046;
                        } else if (7 == subCode) {
                            errorCode = 30047;
                        } else {
                            errorCode = 30040;
                        }
                        //回调 Js 支付结果
                        jsParam.event = "error";
                        jsParam.data = String.valueOf(errorCode);
                        LogUtil.d("IGameCenterJS", "回调JS,onPayFail,errorCode为:" + errorCode);
                        callPayResult(jsParam);
                    }
                })
                .build();
        // Started once the listener is attached; outcomes reach the page only through the listener
        // methods above.
        iggPayCall.start();
    }
}
