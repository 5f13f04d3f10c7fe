/*
 * Declares the backend calls as Retrofit methods, each a POST to a fixed path; a Retrofit instance
 * turns them into HTTP requests. Most return an RxJava Observable, which sends its request when
 * subscribed. The /user/snid path also has a Call form that can run synchronously through execute.
 * Methods with a body take an okhttp3 RequestBody that the caller has already encoded, and each
 * reply is converted into the declared model type.
 */
package com.cylerix.android.keepsafe.data.net;

import android.util.ArrayMap;

import com.android.skyunion.statistics.model.UpEventBlackListConfig;
import com.cylerix.android.keepsafe.data.model.AdsGarbageConfigModel;
import com.cylerix.android.keepsafe.data.model.ShareModel;
import com.cylerix.android.keepsafe.data.net.model.AdSwtichModel;
import com.cylerix.android.keepsafe.data.net.model.AppWhiteListConfig;
import com.cylerix.android.keepsafe.data.net.model.CheckSiteModel;
import com.cylerix.android.keepsafe.data.net.model.ConfigModel;
import com.cylerix.android.keepsafe.data.net.model.CreateOrderModel;
import com.cylerix.android.keepsafe.data.net.model.GameListModel;
import com.cylerix.android.keepsafe.data.net.model.I18nTextModel;
import com.cylerix.android.keepsafe.data.net.model.PushSetTokenModel;
import com.cylerix.android.keepsafe.data.net.model.SubscriptionListModel;
import com.cylerix.android.keepsafe.data.net.model.UserLevelModel;
import com.cylerix.android.keepsafe.data.net.model.VersionModel;
import com.cylerix.android.keepsafe.data.net.model.WebListModel;
import com.cylerix.android.keepsafe.data.net.model.WhiteListConfig;
import com.cylerix.android.keepsafe.lock.data.model.HotAppListModel;
import com.pelrivik.android.base.common.UserModel;
import com.pelrivik.android.base.net.model.ResponseModel;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The app backend's endpoints, all POST; the user and device go in the "metadata" header.
 */
public interface ApiInterface {
    /**
     * Observable form of /user/snid. synGetSnid posts to the same path.
     */
    @POST("/user/snid")
    Observable<ResponseModel<UserModel>> getSnid();

    /**
     * Call form of the same /user/snid request, for code that must block on execute() instead of
     * subscribing.
     */
    @POST("/user/snid")
    Call<ResponseModel<UserModel>> synGetSnid();

    @POST("/user/checkLogin")
    Observable<ResponseModel<UserLevelModel>> checkLogin();

    /**
     * Raw ResponseModel with no type argument, so only the common reply fields are typed.
     */
    @POST("/user/updateProperties")
    Observable<ResponseModel> updatePropertis(@Body RequestBody body);

    @POST("/user/verifyCode")
    Observable<ResponseModel> getVerifyCode(@Body RequestBody body);

    @POST("/user/verifyEmail")
    Observable<ResponseModel> verifyEmail(@Body RequestBody body);

    /**
     * Like the other methods without a parameter, this sends a POST with no body.
     */
    @POST("/config")
    Observable<ConfigModel> config();

    @POST("/config/adSwitch")
    Observable<AdSwtichModel> adSwitch();

    @POST("/config/i18nText")
    Observable<I18nTextModel> i18nText();

    /**
     * Declared as a nested ArrayMap instead of a ResponseModel, so the converter must find that
     * map at the top level of the reply.
     */
    @POST("/config/multiLanguage")
    Observable<ArrayMap<String, ArrayMap<String, String>>> getMulteLanguageConfig(@Body RequestBody body);

    @POST("/config/appCache")
    Observable<AppCacheTrashConfigModel> getAppCacheConfig(@Body RequestBody body);

    @POST("/config/appWhitelist")
    Observable<AppWhiteListConfig> getAppWhitelistConfig(@Body RequestBody body);

    @POST("/config/whitelist")
    Observable<WhiteListConfig> getWhitelistConfig(@Body RequestBody body);

    @POST("/config/adsGarbage")
    Observable<AdsGarbageConfigModel> getAdsGarbageConfig(@Body RequestBody body);

    /**
     * Unlike the other config calls, the reply here comes in a ResponseModel wrapper.
     */
    @POST("/config/upEventBlacklist")
    Observable<ResponseModel<UpEventBlackListConfig>> getUpEventBlacklistConfig(@Body RequestBody body);

    @POST("/app/update")
    Observable<ResponseModel<VersionModel>> update();

    @POST("/app/shareInfo")
    Observable<ResponseModel<ShareModel>> getShareInfo();

    @POST("/app/run")
    Observable<ResponseModel> run();

    @POST("/app/feedback")
    Observable<ResponseModel> sendFeedback(@Body RequestBody body);

    @POST("/lock/secretAppList")
    Observable<HotAppListModel> secretapplist(@Body RequestBody body);

    @POST("/game/list")
    Observable<GameListModel> gameList(@Body RequestBody body);

    @POST("/subscription/getItems")
    Observable<SubscriptionListModel> subscriptionGetItems();

    /**
     * createOrder and verifyOrder both reply with CreateOrderModel, whose data holds order_id.
     */
    @POST("/order/create")
    Observable<CreateOrderModel> createOrder(@Body RequestBody body);

    @POST("/order/verify")
    Observable<CreateOrderModel> verifyOrder(@Body RequestBody body);

    @POST("/security/siteCheck")
    Observable<CheckSiteModel> siteCheck(@Body RequestBody body);

    @POST("/security/breachAccount")
    Observable<WebListModel> breachAccount(@Body RequestBody body);

    @POST("/security/wifiRecord")
    Observable<ResponseModel> recordWifiInfo(@Body RequestBody body);

    @POST("/push/setToken")
    Observable<PushSetTokenModel> pushSetToken(@Body RequestBody body);
}
