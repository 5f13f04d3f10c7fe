/*
 * Keeps a local table of ad-garbage paths in step with a server config and reads those rows back
 * with translated type names and absolute paths. startUpdate reads the stored version. On a first
 * run (version -1), emitConfig clears the table and loads the bundled JSON asset.
 * requestRemoteConfig then asks the server, and onConfigReceived or onConfigError decides whether
 * importLibrary writes the server library, the bundled one or nothing; importLibrary also records
 * the new version. listCacheTypes and getCacheItems read the rows back for display.
 */
package com.cylerix.android.keepsafe.util;

import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.skyunion.language.LocalManageUtil;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.data.local.helper.AdsGarbageDaoHelper;
import com.cylerix.android.keepsafe.data.local.helper.MulteLanguageDaoHelper;
import com.cylerix.android.keepsafe.data.model.AdsGarbageConfigModel;
import com.cylerix.android.keepsafe.data.model.AdsGarbageModel;
import com.cylerix.android.keepsafe.data.model.AdsGarbageVersion;
import com.blankj.utilcode.util.PathUtils;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdsGarbageHelper {

    /**
     * Shared by the update path, which inserts rows and the version row, and the read path
     * (listCacheTypes, getCacheItems).
     */
    AdsGarbageDaoHelper adsGarbageDao;
    MulteLanguageDaoHelper multeLanguageDao;
    /**
     * The JVM's class initialization creates the single instance on the first getInstance call.
     */
    private static class LazyHolder {
        private static final AdsGarbageHelper instance = new AdsGarbageHelper();
    }

    public static AdsGarbageHelper getInstance() {
        return AdsGarbageHelper.LazyHolder.instance;
    }

    private AdsGarbageHelper() {
        adsGarbageDao = new AdsGarbageDaoHelper();
        multeLanguageDao = new MulteLanguageDaoHelper();
    }

    public void startUpdate(){
        L.debug("AdsGarbageHelper  getSelectLanguage ： " + LocalManageUtil.getSelectedLanguageModel().getUploadLocal());
        AdsGarbageVersion localAppCacheVersion = adsGarbageDao.getAdsGarbageVersion();
        // The stored version is read on the caller's thread; emitConfig and requestRemoteConfig
        // then run on an io thread. The chain emits once, and both subscriber callbacks are empty,
        // so a failure inside emitConfig or the map step ends the chain without any trace.
        Observable.<AdsGarbageConfigModel>create(emitter -> emitConfig(localAppCacheVersion, emitter))
                .map(localAdsGarbageConfigModel -> requestRemoteConfig(localAppCacheVersion, localAdsGarbageConfigModel))
                .subscribeOn(Schedulers.io()).subscribe(result -> {
                }, throwable -> {
                });
    }

    public void emitConfig(AdsGarbageVersion localAdsGarbageVersion, ObservableEmitter<AdsGarbageConfigModel> emitter){
        long localVersion = localAdsGarbageVersion.getVersion();
        // A stored version of -1 means nothing has been imported yet, so any rows already present
        // are removed before the bundled asset is imported.
        if (localVersion == -1){
            if (adsGarbageDao.listCacheType().size() > 0) {
                adsGarbageDao.deleteALL();
            }
        }
        AdsGarbageConfigModel localAdsGarbageConfigModel;
        // On a first run the bundled asset supplies both the library and the version, and
        // loacl_version = -1 marks the model so later steps import it. Otherwise the model only
        // carries the stored version.
        if (localVersion == -1){
            localAdsGarbageConfigModel = getLocalAdsGarbageConfig();
            localAdsGarbageConfigModel.loacl_version = localVersion;
        }else {
            localAdsGarbageConfigModel = new AdsGarbageConfigModel();
            localAdsGarbageConfigModel.version = localVersion;
        }
        emitter.onNext(localAdsGarbageConfigModel);
    }

    public Boolean requestRemoteConfig(AdsGarbageVersion localAdsGarbageVersion,
                                              AdsGarbageConfigModel localAdsGarbageConfigModel
    ) {

        // On a first run loacl_version is -1, so version 0 is requested even though the asset
        // model has its own version; otherwise the stored version is sent.
        long localVersion = localAdsGarbageConfigModel.loacl_version ==-1 ? 0 : localAdsGarbageConfigModel.version;
        DataManager.getInstance().getAdsGarbageConfig(localVersion).map(responseModel -> onConfigReceived(localAdsGarbageConfigModel, localAdsGarbageVersion, responseModel))
                .subscribe(isUpdated -> {
                    L.debug(isUpdated ? "AdsGarbageHelper  getAppCacheConfig 有新版本更新成功"
                            : "AdsGarbageHelper getAppCacheConfig 已是最新版本");
                    // Written only when the request succeeds, whether or not anything was
                    // imported.
                    SPHelper.getInstance().putLong("last_update_ads_garbage_path_config_time_new", System.currentTimeMillis());
                }, e -> onConfigError(localAdsGarbageConfigModel, localAdsGarbageVersion, e));

        // Returned before the inner request finishes; the outer chain ignores this value.
        return true;
    }

    /**
     * Returns true only when the server library was imported.
     */
    public Boolean onConfigReceived(AdsGarbageConfigModel request,
                                           AdsGarbageVersion localAdsGarbageVersion,
                                           AdsGarbageConfigModel responseModel
    ) {
        //检测返回的新版+请求版本
        if (responseModel.is_latest) {
            // When the server has nothing newer, only a first run imports anything, and it uses
            // the bundled asset; false is returned because no server data was used.
            if (request.loacl_version == -1) {
                L.debug("AdsGarbageHelper  已是最新版本 直接导入本地json文件");
                importLibrary(request,localAdsGarbageVersion);
            }
            return false;
        }
        L.debug("AdsGarbageHelper  服务端有更新版本 更新本地数据库 version " + responseModel.version);
        importLibrary(responseModel,localAdsGarbageVersion);
        return true;
    }

    public void onConfigError(
            AdsGarbageConfigModel localAdsGarbageConfigModel,
            AdsGarbageVersion localAdsGarbageVersion,
            Throwable e
    ) {
        // On a failed request a first run still falls back to the bundled asset, because
        // emitConfig has already emptied the table; later runs keep what is stored.
        if (localAdsGarbageConfigModel.loacl_version == -1) {
            L.debug("AdsGarbageHelper  已是最新版本 直接导入本地json文件");
            importLibrary(localAdsGarbageConfigModel,localAdsGarbageVersion);
        }
        L.debug("AdsGarbageHelper  getAppCacheConfig  err:" + e.getMessage());
    }


    /**
     * The library maps package to type to paths. The package key is stored in the cacheType field
     * and the inner key in adsGarbageType, which is why listCacheTypes and getCacheItems group
     * rows by package. Each path is inserted as a new row with no lookup first.
     */
    private void importLibrary(AdsGarbageConfigModel request, AdsGarbageVersion version) {
        for (Map.Entry<String, ArrayMap<String, List<String>>> entry : request.library.entrySet()) {
            String appPkg = entry.getKey();
            L.debug("AppCachePathHelper  pkg  >> " + appPkg);

            for (Map.Entry<String, List<String>> it : entry.getValue().entrySet()) {
                String cacheType = it.getKey();

                for (String cachePath : it.getValue()) {
                    AdsGarbageModel appCacheModel = new AdsGarbageModel();
                    appCacheModel.setCacheType(appPkg);
                    appCacheModel.setAdsGarbageType(cacheType);
                    appCacheModel.setPath(cachePath);
                    adsGarbageDao.insertAppCache(appCacheModel);
                }
                // with several ads garbage types only the first one is imported
                if (entry.getValue().entrySet().size() > 1) {
                    break;
                }
            }
        }


        // The version object is changed in place. A row is inserted when none existed (-1) and
        // updated otherwise; for example, a first run with asset version 5 inserts a row holding
        // 5.
        if (version.getVersion() == -1L) {
            version.setVersion(request.version);
            adsGarbageDao.insertAdsGarbageVersion(version);
        } else {
            version.setVersion(request.version);
            adsGarbageDao.updateAdsGarbageVersion(version);
        }
        L.debug("AdsGarbageHelper  配置更新完成");
    }

    /**
     * Returns null after printing a stack trace on any failure, such as a missing asset, invalid
     * JSON, or a missing is_latest, version or library key.
     */
    public AdsGarbageConfigModel getLocalAdsGarbageConfig() {
        try {
            L.debug("AdsGarbageHelper   getLocalAdsGarbageConfig 加载本地缓存配置: start");
            InputStream is = BaseApp.getInstance().getContext().getAssets().open("ads_garbage_library.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];

            for (int n; (n = is.read(b)) != -1; ) {
                // All bytes are collected first and decoded once with the platform default charset.
                out.write(b, 0, n);
            }
            is.close();

            AdsGarbageConfigModel model = new AdsGarbageConfigModel();
            JSONObject json = new JSONObject(out.toString());
            model.is_latest = json.getBoolean("is_latest");
            model.version = json.getLong("version");
            // fastjson rebuilds the nested maps as ArrayMaps, matching the type that importLibrary
            // iterates.
            model.library = JSON.parseObject(json.getJSONObject("library").toString(), new TypeReference<ArrayMap<String, ArrayMap<String, List<String>>>>() {
            });
            L.debug("AdsGarbageHelper   getLocalAdsGarbageConfig 加载本地缓存配置: end  version = " + model.version);
            return model;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public List<String> listCacheTypes() {
        return adsGarbageDao.listCacheType();
    }

    /**
     * Reads the rows for one type key and attaches the type name translated for the selected
     * language; that name is looked up once and shared by all rows.
     */
    public List<AdsGarbageModel> getCacheItems(String cacheType) {
        String langCode = LocalManageUtil.getSelectedLanguageModel().getUploadLocal();

        String basePath = PathUtils.getExternalStoragePath();

        //显示翻译后的appType
        String cacheTypeName = multeLanguageDao.queryByMulteLanguageKey(langCode, cacheType);
        //查询缓存
        List<AdsGarbageModel> adsGarbageList = adsGarbageDao.queryAppCacheByCacheType(cacheType);

        for (AdsGarbageModel appCache : adsGarbageList) {
            File file = new File(appCache.getPath());
            // A path that does not exist as given is treated as relative to external storage. For
            // example, with base /storage/emulated/0, /ads/cache becomes
            // /storage/emulated/0/ads/cache; the strings are joined with no separator added.
            if (!file.exists()) {
                appCache.setPath(basePath + appCache.getPath());
            }
            appCache.setCacheTypeName(cacheTypeName);
        }
        return adsGarbageList;
    }
}
