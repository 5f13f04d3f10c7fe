/*
 * Holds process-wide payment settings: the application context, user id, version code, app id,
 * sign key and a language supplier. init must run with a non-null context before the context,
 * version code or preferences are used, because it also initialises PaySPHelper. Other settings
 * are plain setters read by the signing interceptor and order checks.
 */
package com.syvitia.paysdk.util;

import android.content.Context;

import com.syvitia.common.AppUtil;

public class PayEnvironment {

    // 内置参数
    private Context context;
    /**
     * Defaults to 0, which AccountUtil.checkOrder treats as not logged in.
     */
    private long userId;
    /**
     * versionCode
     */
    private String versionCode;

    /**
     * Public, non-final static field; the private constructor prevents creating other instances.
     */
    public static PayEnvironment INSTANCE = new PayEnvironment();

    public static boolean enabled = true;
    private PayEnvironment() {


    }

    public void init(Context context) {
        // A null context is ignored, and the context and version code remain unset.
        if(context == null) return;
        // The application context is kept rather than the caller's context.
        this.context = AppUtil.getApplicationContext(context);
        this.context.getPackageName();
        // The version code is stored as a string because it is sent as a JSON string field in the
        // request headers.
        this.versionCode = String.valueOf(AppUtil.getVersionCode(this.context)) ;
        // 初始化SP
        PaySPHelper.getInstance().init(this.context);
    }

    public Context getContext() {
        return context;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getVersionCode() {
        return versionCode;
    }

    private String appId;
    private String signKey;

    public String getSignKey() {
        return signKey;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Read on each call to getAppLang, so the language can change at runtime.
     */
    private IggFunc<String> langSupplier;

    public void setLangSupplier(IggFunc<String> f) {
        this.langSupplier = f;
    }

    /**
     * Returns "" when no supplier is set or the supplier returns null, so callers never receive
     * null.
     */
    public String getAppLang() {
        String lang = langSupplier == null ? null : langSupplier.get();
        return lang == null ? "" : lang;
    }


    private OnStartCallBack startCallBack;
    public OnStartCallBack getStartCallBack() {
        return startCallBack;
    }
}
