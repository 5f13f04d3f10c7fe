/*
 * Wraps the backend REST API as a process-wide singleton built on BaseDataManager. The API methods
 * each forward to one ApiInterface call, first turning their argument, or a version wrapped in a
 * small model, into a JSON request body through toRequestBody. Most calls return RxJava
 * Observables for the caller to subscribe to; getSnidSync and request give a blocking path
 * instead. The server root is the static baseUrl, read by the constructor, so it has to be set
 * before the first getInstance call builds the shared instance. The two overrides supply
 * BaseDataManager with the JSON converter factory and the header interceptor.
 */
package com.cylerix.android.keepsafe.data;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.android.skyunion.statistics.model.UpEventBlackListConfig;
import com.cylerix.android.keepsafe.data.model.AdsGarbageConfigModel;
import com.cylerix.android.keepsafe.data.model.AppCacheVersion;
import com.cylerix.android.keepsafe.data.model.AppWhiteListVersion;
import com.cylerix.android.keepsafe.data.model.SetTokenModel;
import com.cylerix.android.keepsafe.data.model.ShareModel;
import com.cylerix.android.keepsafe.data.model.WhiteListVersion;
import com.cylerix.android.keepsafe.data.net.ApiInterface;
import com.cylerix.android.keepsafe.data.net.AppCacheTrashConfigModel;
import com.cylerix.android.browser.net.model.DefaultJsonResponseBodyConverter;
import com.cylerix.android.keepsafe.data.net.KtHttpHeaderInterceptor;
import com.cylerix.android.keepsafe.data.net.model.AdSwtichModel;
import com.cylerix.android.keepsafe.data.net.model.AppWhiteListConfig;
import com.cylerix.android.keepsafe.data.net.model.CheckSiteModel;
import com.cylerix.android.keepsafe.data.net.model.ConfigModel;
import com.cylerix.android.keepsafe.data.net.model.CreateOrderModel;
import com.cylerix.android.keepsafe.data.net.model.FeedbackModel;
import com.cylerix.android.keepsafe.data.net.model.GameListModel;
import com.cylerix.android.keepsafe.data.net.model.I18nTextModel;
import com.cylerix.android.keepsafe.data.net.model.PushSetTokenModel;
import com.cylerix.android.keepsafe.data.net.model.SubscriptionListModel;
import com.cylerix.android.keepsafe.data.net.model.UserLevelModel;
import com.cylerix.android.keepsafe.data.net.model.VersionModel;
import com.cylerix.android.keepsafe.data.net.model.WebListModel;
import com.cylerix.android.keepsafe.data.net.model.WhiteListConfig;
import com.cylerix.android.keepsafe.lock.data.model.HotAppListModel;
import com.google.gson.Gson;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.PropertiesModel;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.net.BaseDataManager;
import com.pelrivik.android.base.net.interceptor.HeaderInterceptor;
import com.pelrivik.android.base.net.model.ResponseModel;

import io.reactivex.Observable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Converter;

public class DataManager extends BaseDataManager {
    /**
     * Field initialisers run only after the super constructor returns, so this relies on the
     * inherited retrofit field being set by then.
     */
    private ApiInterface apiInterface = retrofit.create(ApiInterface.class);

    /**
     * Backend address, from the system property keepsecure.server when given; set it before the
     * first getInstance call to use another server.
     */
    public static String baseUrl = System.getProperty("keepsecure.server", "https://api.example");

    /**
     * Holder idiom: the JVM initialises this class, and so builds the one shared instance, only on
     * the first getInstance call, and class initialisation runs once even when threads call
     * concurrently.
     */
    private static class DataManagerHolder {
        private static DataManager instance = new DataManager();
    }

    public static DataManager getInstance() {
        return DataManagerHolder.instance;
    }

    /**
     * Public, so direct construction builds further instances apart from the shared one, each
     * reading baseUrl at that moment; BaseApp must already hold a context.
     */
    public DataManager() {
        super(BaseApp.getInstance().getContext(), baseUrl);
    }


    public Observable<ResponseModel> updateProperties(PropertiesModel propertiesModel) {
        return apiInterface.updatePropertis(toRequestBody(propertiesModel));
    }

    /**
     * The bare version number is wrapped in AppCacheVersion so it is serialised as a JSON object
     * rather than a plain number.
     */
    public Observable<AppCacheTrashConfigModel> getAppCacheConfig(long version) {
        return apiInterface.getAppCacheConfig(toRequestBody(new AppCacheVersion(version)));
    }


    /**
     * 取验证码
     */
    public Observable<ResponseModel> getVerifyCode(Object object) {
        // Accepts any object; null or an empty string goes out as the body {}.
        return apiInterface.getVerifyCode(toRequestBody(object));
    }

    public Observable<AdSwtichModel> getAdSwitch() {
        return apiInterface.adSwitch();
    }

    /**
     * Sends no request body; the user level arrives wrapped in a ResponseModel.
     */
    public Observable<ResponseModel<UserLevelModel>> checkLogin() {
        return apiInterface.checkLogin();
    }

    public Observable<ConfigModel> getConfig() {
        return apiInterface.config();
    }

    public Observable<CreateOrderModel> verifyOrder(Object object) {
        return apiInterface.verifyOrder(toRequestBody(object));
    }

    public Observable<CreateOrderModel> createOrder(Object object) {
        return apiInterface.createOrder(toRequestBody(object));
    }


    public Observable<ArrayMap<String, ArrayMap<String, String >>> getMultiLanguageConfig() {
        // The empty string becomes the body {} in toRequestBody; the reply is a two-level ArrayMap
        // keyed by strings at both levels.
        return apiInterface.getMulteLanguageConfig(toRequestBody(""));
    }

    public Observable<ResponseModel<ShareModel>> getShareInfo() {
        return apiInterface.getShareInfo();
    }

    public Observable<ResponseModel<UserModel>> getSnid() {
        return apiInterface.getSnid();
    }

    public Observable<I18nTextModel> getI18nText() {
        return apiInterface.i18nText();
    }

    public Observable<ResponseModel> runRequest() {
        return apiInterface.run();
    }

    public Observable<HotAppListModel> getSecretAppList() {
        // Also posts {} because the empty string is treated like null.
        return apiInterface.secretapplist(toRequestBody(""));
    }

    public Observable<SubscriptionListModel> getSubscriptionItems() {
        return apiInterface.subscriptionGetItems();
    }

    /**
     * Returns an unexecuted Retrofit Call: execute() blocks the calling thread until the reply
     * arrives, while enqueue() runs it asynchronously.
     */
    public Call<ResponseModel<UserModel>> getSnidSync() {
        return apiInterface.synGetSnid();
    }

    public Observable<ResponseModel<VersionModel>> checkUpdate() {
        return apiInterface.update();
    }

    /**
     * Hands the base class a DefaultJsonResponseBodyConverter factory built on the Gson it
     * supplies.
     */
    @Override
    protected Converter.Factory getConverterFactory(Gson gson) {
        return DefaultJsonResponseBodyConverter.create(gson);
    }

    // null or an empty string is sent as an empty JSON object
    private RequestBody toRequestBody(Object object) {
        String json;
        Gson gson = new Gson();
        // && binds tighter than ||, so this reads as null OR (a String that is empty); a non-empty
        // string such as abc is not skipped and Gson serialises it as the quoted JSON string
        // "abc".
        if (object == null || object instanceof String && TextUtils.isEmpty((String) object)) {
            json = "{}";
        } else {
            json = gson.toJson(object);
        }
        // Every body is labelled as UTF-8 JSON regardless of its content.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }


    /**
     * 文本信息反馈接口
     */
    public Observable<ResponseModel> sendFeedback(FeedbackModel feedback) {
        // The feedback model is serialised field by field by Gson into the JSON body.
        return apiInterface.sendFeedback(toRequestBody(feedback));
    }

    /**
     * 站点安全校验
     */
    public Observable<CheckSiteModel> siteCheck(Object object) {
        // Any object is accepted and serialised; null becomes {}.
        return apiInterface.siteCheck(toRequestBody(object));
    }

    /**
     * 更新app白名单
     */
    public Observable<AppWhiteListConfig> getAppWhitelistConfig(long version) {
        // The version is wrapped in AppWhiteListVersion before serialisation.
        return apiInterface.getAppWhitelistConfig(toRequestBody(new AppWhiteListVersion(version)));
    }

    public Observable<GameListModel> getGameList() {
        // Another call whose body is always {}, built from the empty string.
        return apiInterface.gameList(toRequestBody(""));
    }

    /**
     * 取得泄露账号信息接口
     */
    public Observable<WebListModel> breachAccount(Object object) {
        // Serialises the given object as the request body; null yields {}.
        return apiInterface.breachAccount(toRequestBody(object));
    }

    /**
     * wifi记录接口
     */
    public Observable<ResponseModel> recordWifiInfo(Object object) {
        // Same JSON wrapping as the other object-taking calls, so null sends {}.
        return apiInterface.recordWifiInfo(toRequestBody(object));
    }

    /**
     * 邮箱验证
     */
    public Observable<ResponseModel> verifyEmail(Object object) {
        // The caller's object is sent as JSON exactly as Gson renders it.
        return apiInterface.verifyEmail(toRequestBody(object));
    }

    public Observable<PushSetTokenModel> pushSetToken(SetTokenModel setTokenModel) {
        // The token model is serialised by Gson into the request body.
        return apiInterface.pushSetToken(toRequestBody(setTokenModel));
    }

    @Override
    public HeaderInterceptor getHeaderInterceptor() {
        return new KtHttpHeaderInterceptor();
    }

    // 获取上报黑名单数据
    public Observable<ResponseModel<UpEventBlackListConfig>> getUpEventBlacklistConfig(long version) {
        // Reuses AppCacheVersion as the wrapper for this version number.
        return apiInterface.getUpEventBlacklistConfig(toRequestBody(new AppCacheVersion(version)));
    }

    public Observable<WhiteListConfig> getWhitelistConfig(long version) {
        // Wraps the version in WhiteListVersion, unlike the cache-style calls above.
        return apiInterface.getWhitelistConfig(toRequestBody(new WhiteListVersion(version)));
    }

    // 获取各App广告处理规则
    public Observable<AdsGarbageConfigModel> getAdsGarbageConfig(long version) {
        // Again wraps the version in AppCacheVersion before sending.
        return apiInterface.getAdsGarbageConfig(toRequestBody(new AppCacheVersion(version)));
    }

    /**
     * Answers what ServiceRegistry passes on by name: "snid" runs the user-id call and gives its
     * body; any other name gives null. Blocks: call it off the main thread.
     */
    public Object request(String key) throws java.io.IOException {
        // Comparing on the literal means a null key simply yields null instead of throwing; for
        // "snid", execute() throws IOException on network failure, and body() is null when the
        // response is unsuccessful.
        return "snid".equals(key) ? getSnidSync().execute().body() : null;
    }
}
