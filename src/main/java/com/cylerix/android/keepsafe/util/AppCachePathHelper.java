/*
 * Builds per-package lists of cache paths from two sources: a table filled from a server or
 * bundled config, and a prebuilt path database copied out of the assets. The constructor copies
 * that database, at most once per schema number, before building the helper that queries it.
 * getPathsForPackage memoizes its lookups, and getAppCaches merges both sources, resolving
 * relative paths and dropping duplicates. startUpdate follows a version handshake: emitConfig
 * chooses the bundled asset on a first run, requestRemoteConfig asks the server, and
 * onConfigReceived or onConfigError passes the chosen library to importLibrary, which writes the
 * rows and the version.
 */
package com.cylerix.android.keepsafe.util;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.android.skyunion.language.LocalManageUtil;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.data.local.helper.AppCacheDaoHelper;
import com.cylerix.android.keepsafe.data.local.helper.MulteLanguageDaoHelper;
import com.cylerix.android.keepsafe.data.model.AppCacheModel;
import com.cylerix.android.keepsafe.data.model.AppCacheVersion;
import com.cylerix.android.keepsafe.data.net.AppCacheTrashConfigModel;
import com.blankj.utilcode.util.PathUtils;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AppCachePathHelper {
    /**
     * Package names are the keys; every value is an empty string.
     */
    private static final Map<String, String> whitelistPackages = new HashMap();
    /**
     * Queried per package by getPathsForPackage; it is created only after copyDatabase has run.
     */
    private LieBaoAppCachePathDbHelper dbHelper;
    /**
     * Memo from package to the paths returned by dbHelper. Only non-empty results are stored, so a
     * package with no paths is queried again on every call.
     */
    private Map<String, List<String>> pathCache;
    AppCacheDaoHelper appCacheDao;
    MulteLanguageDaoHelper multeLanguageDao;
    /**
     * The JVM's class initialization creates the single instance on the first getInstance call.
     */
    private static class LazyHolder {
        private static final AppCachePathHelper instance = new AppCachePathHelper();
    }

    public static AppCachePathHelper getInstance() {
        return AppCachePathHelper.LazyHolder.instance;
    }

    static {
        whitelistPackages.put("com.whatsapp", "");
        whitelistPackages.put("com.twitter.android", "");
        whitelistPackages.put("com.spotify.music", "");
        whitelistPackages.put("com.snapchat.android", "");
        whitelistPackages.put("com.picsart.studio", "");
        whitelistPackages.put("com.lenovo.anyshare.gps", "");
        whitelistPackages.put("com.kiloo.subwaysurf", "");
        whitelistPackages.put("com.instagram.android", "");
        whitelistPackages.put("com.google.android.videos", "");
        whitelistPackages.put("com.google.android.play.games", "");
        whitelistPackages.put("com.google.android.music", "");
        whitelistPackages.put("com.google.android.apps.translate", "");
        whitelistPackages.put("com.google.android.apps.tachyon", "");
        whitelistPackages.put("com.google.android.apps.photos", "");
        whitelistPackages.put("com.google.android.apps.docs", "");
        whitelistPackages.put("com.facebook.orca", "");
        whitelistPackages.put("com.facebook.mlite", "");
        whitelistPackages.put("com.facebook.lite", "");
        whitelistPackages.put("com.facebook.katana", "");
        whitelistPackages.put("com.android.settings", "");
        whitelistPackages.put("com.android.mms", "");
        whitelistPackages.put("io.faceapp", "");
        whitelistPackages.put("com.ubercab", "");
        whitelistPackages.put("com.snaptube.premium", "");
        whitelistPackages.put("com.sec.android.gallery3d", "");
        whitelistPackages.put("com.sec.android.app.voicenote", "");
        whitelistPackages.put("com.sec.android.app.shealth", "");
        whitelistPackages.put("com.sec.android.app.sbrowser", "");
        whitelistPackages.put("com.sec.android.app.popupcalculator", "");
        whitelistPackages.put("com.samsung.android.voc", "");
        whitelistPackages.put("com.vkontakte.android", "");
    }

    private AppCachePathHelper() {
        this.pathCache = new HashMap();
        // copyDatabase runs before dbHelper is built, so the asset database is already in place
        // when the helper is created.
        this.copyDatabase();
        this.dbHelper = new LieBaoAppCachePathDbHelper(BaseApp.getInstance().getContext());
        appCacheDao = new AppCacheDaoHelper();
        multeLanguageDao = new MulteLanguageDaoHelper();
    }


    private void copyDatabase() {
        // Copies only while the stored number is below 8; raising both constants forces a fresh
        // copy over the old file the next time the singleton is built.
        if (SPHelper.getInstance().getInt("app_cache_db_version", 0) < 8) {
            InputStream myInput = null;
            FileOutputStream myOutput = null;

            try {
                myInput = BaseApp.getInstance().getContext().getAssets().open("apppathes.db");
                myOutput = new FileOutputStream(BaseApp.getInstance().getContext().getDatabasePath("apppathes.db"));

                int length;
                byte[] buffer = new byte[1024];
                while((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
                // Stored only after the whole file has been written and flushed, so a failed copy
                // is tried again the next time the constructor runs.
                SPHelper.getInstance().storeInt("app_cache_db_version", 8);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The output is closed before the input, and any close failure only prints a
                // trace.
                try {
                    if (myOutput != null) {
                        myOutput.close();
                    }

                    if (myInput != null) {
                        myInput.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Returns null for a null or empty name. Otherwise it returns the memoized list, or the
     * dbHelper result, which may be null or empty and is then returned without being cached.
     */
    public List<String> getPathsForPackage(String packageName) {
        List<String> paths = null;
        if (TextUtils.isEmpty(packageName)) {
            return null;
        } else {
            paths = this.pathCache.get(packageName);
            if (paths == null) {
                paths = this.dbHelper.queryAppPaths(packageName);
                if (paths != null && !paths.isEmpty()) {
                    this.pathCache.put(packageName, paths);
                }
            }

            return paths;
        }
    }

    /**
     * Merges the table rows for the package with extra paths from dbHelper, translating cache-type
     * names for the selected language and making relative paths absolute.
     */
    public List<AppCacheModel> getAppCaches(String packageName) {
        String basePath = PathUtils.getExternalStoragePath();
        String langCode = LocalManageUtil.getSelectedLanguageModel().getUploadLocal();
        List<AppCacheModel> list = appCacheDao.queryAppCacheByPkg(packageName);
        // A null query result becomes an empty list, so the extra paths can still be appended.
        if (null == list) {
            list = new ArrayList<>();
        }
        // Used as a set of resolved paths; every value is null.
        Map<String, Integer> paths = new HashMap<>();

        for (AppCacheModel appCache : list) {
           //显示翻译后的appType
            appCache.setCacheTypeName(multeLanguageDao.queryByMulteLanguageKey(langCode,appCache.getCacheType()));
            L.debug("AppCachePathHelper >> " + appCache.toCacheString());
            File file = new File(appCache.getPath());
            if (!file.exists()) {
                appCache.setPath(basePath + appCache.getPath());
            }

            // Duplicate table rows are only logged and remain in the returned list.
            if (!paths.containsKey(appCache.getPath())) {
                paths.put(appCache.getPath(), null);
            } else {
                L.debug("重复路径 appCache.getPath() >> " + appCache.getPath());
            }
        }

        List<String> packagePaths = this.getPathsForPackage(packageName);
        if (packagePaths != null) {
            for (String path : packagePaths) {
                // checkPath receives the raw path, while the duplicate test below uses the
                // resolved one. For example, a row at /Android/data/p/cache resolves to base plus
                // that path; the same raw path from dbHelper resolves to the same string and is
                // skipped.
                if (appCacheDao.checkPath(path)) {
                    AppCacheModel appCacheModel = new AppCacheModel();
                    appCacheModel.setPackageName(packageName);
                    // Extra paths get the fixed type key Unknown_Cache, which is translated like
                    // any other key.
                    appCacheModel.setCacheType("Unknown_Cache");
                    //显示翻译后的appType
                    appCacheModel.setCacheTypeName(multeLanguageDao.queryByMulteLanguageKey(langCode,appCacheModel.getCacheType()));
                    appCacheModel.setPath(path);
                    File file = new File(appCacheModel.getPath());
                    if (!file.exists()) {
                        appCacheModel.setPath(basePath + appCacheModel.getPath());
                    }

                    if (!paths.containsKey(appCacheModel.getPath())) {
                        paths.put(appCacheModel.getPath(), null);
                        list.add(appCacheModel);
                    }
                }
            }
        }

        return list;
    }
    public void startUpdate(){
        // The language code is read once on the calling thread and carried through the chain to
        // importLibrary.
        final String langCode = LocalManageUtil.getSelectedLanguageModel().getUploadLocal();
        L.debug("AppCachePathHelper  getSelectLanguage ： " + langCode);
        AppCacheVersion localAppCacheVersion = appCacheDao.getAppCacheVersion();
        // Runs on an io thread; the empty callbacks discard both the result and any error.
        Observable.<AppCacheTrashConfigModel>create(emitter -> emitConfig(localAppCacheVersion, emitter))
                .map(localAppCacheTrashConfigModel -> requestRemoteConfig(localAppCacheVersion, langCode, localAppCacheTrashConfigModel))
                .subscribeOn(Schedulers.io()).subscribe(result -> {
                }, throwable -> {
                });
    }

    public void emitConfig(AppCacheVersion localAppCacheVersion, ObservableEmitter<AppCacheTrashConfigModel> emitter){
        long localVersion = localAppCacheVersion.getVersion();
        AppCacheTrashConfigModel localAppCacheTrashConfigModel;
        // On a first run (-1) the bundled asset is loaded and tagged with loacl_version -1, and no
        // existing rows are removed here. Otherwise the model only carries the stored version.
        if (localVersion == -1){
            localAppCacheTrashConfigModel = getLocalAppCacheConfig();
            localAppCacheTrashConfigModel.loacl_version = localVersion;
        }else {
            localAppCacheTrashConfigModel = new AppCacheTrashConfigModel();
            localAppCacheTrashConfigModel.version = localVersion;
        }
        emitter.onNext(localAppCacheTrashConfigModel);
    }

    public Boolean requestRemoteConfig(AppCacheVersion localAppCacheVersion, String langCode, AppCacheTrashConfigModel localAppCacheTrashConfigModel) {
        // Sends the model's version, which on a first run is the asset's version and otherwise the
        // stored one. For example, with stored -1 and asset version 3, version 3 is sent; if the
        // server answers is_latest, the asset is imported and 3 is recorded.
        DataManager.getInstance().getAppCacheConfig(localAppCacheTrashConfigModel.version)
                .map(request -> onConfigReceived(localAppCacheTrashConfigModel, localAppCacheVersion, langCode, request))
                .subscribe(isUpdated -> {
                    L.debug(isUpdated ? "AppCachePathHelper  getAppCacheConfig 有新版本更新成功"
                            : "AppCachePathHelper getAppCacheConfig 已是最新版本");
                    // Written only when the request succeeds, whether or not anything was
                    // imported.
                    SPHelper.getInstance().putLong("last_update_app_cache_path_config_time_new", System.currentTimeMillis());
                }, e -> onConfigError(localAppCacheTrashConfigModel, localAppCacheVersion, langCode, e));

        // Returned before the inner request finishes; the outer chain ignores this value.
        return true;
    }

    public Boolean onConfigReceived(AppCacheTrashConfigModel localAppCacheTrashConfigModel, AppCacheVersion localAppCacheVersion, String langCode, AppCacheTrashConfigModel request) {
        //检测返回的新版+请求版本
        if (request.is_latest) {
            // When the server has nothing newer, only a first run imports anything, and it uses
            // the bundled asset; false is returned because no server data was used.
            if (localAppCacheTrashConfigModel.loacl_version == -1) {
                L.debug("AppCachePathHelper  已是最新版本 直接导入本地json文件");
                importLibrary(localAppCacheTrashConfigModel, localAppCacheVersion, langCode);
            }
            return false;
        }
        L.debug("AppCachePathHelper  服务端有更新版本 更新本地数据库 version " + request.version);
        // The newer server library is imported and its version replaces the stored one; true
        // reports the update.
        importLibrary(request, localAppCacheVersion, langCode);
        return true;
    }


    /**
     * Reads app_cache_config.json from the assets, turning each chunk of up to 4096 bytes into
     * text with the platform default charset, then parses is_latest, version and the
     * package-to-type-to-paths library. Any exception gives null after a printed trace; the
     * finally block closes the stream even when reading fails.
     */
    public AppCacheTrashConfigModel getLocalAppCacheConfig() {
        try {
            L.debug("AppCachePathHelper  getLocalAppCacheConfig 加载本地缓存配置: start");
            InputStream is = BaseApp.getInstance().getContext().getAssets().open("app_cache_config.json");
            StringBuffer out = new StringBuffer();
            byte[] b = new byte[4096];

            try {
                for(int n; (n = is.read(b)) != -1; ) {
                    out.append(new String(b, 0, n));
                }
            } finally {
                is.close();
            }

            AppCacheTrashConfigModel model = new AppCacheTrashConfigModel();
            JSONObject json = new JSONObject(out.toString());
            model.is_latest = json.getBoolean("is_latest");
            model.version = json.getLong("version");
            model.library = JSON.parseObject(json.getJSONObject("library").toString(), new TypeReference<ArrayMap<String, ArrayMap<String, List<String>>>>() {
            });
            L.debug("AppCachePathHelper  getLocalAppCacheConfig 加载本地缓存配置: end  version = " + model.version);
            return model;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void onConfigError(AppCacheTrashConfigModel localAppCacheTrashConfigModel, AppCacheVersion localAppCacheVersion, String langCode, Throwable e) {
        // A failed request still imports the bundled asset on a first run; later runs keep the
        // stored table and version.
        if (localAppCacheTrashConfigModel.loacl_version == -1) {
            L.debug("AppCachePathHelper  已是最新版本 直接导入本地json文件");
            importLibrary(localAppCacheTrashConfigModel, localAppCacheVersion, langCode);
        }
        L.debug("AppCachePathHelper  getAppCacheConfig  err:" + e.getMessage());
    }


    /**
     * Inserts a row for every path not stored yet, under every cache type of every package. Afterwards it inserts
     * the version row when the stored version is -1, and updates it otherwise.
     */
    private synchronized void importLibrary(AppCacheTrashConfigModel request, AppCacheVersion version, String langCode) {
        // The method is synchronized on the singleton, so two imports cannot interleave their
        // checkPath and insert pairs or their version writes.
        for (Map.Entry<String, ArrayMap<String, List<String>>> entry : request.library.entrySet()) {
            String appPkg = entry.getKey();
            L.debug("AppCachePathHelper  pkg  >> " + appPkg);

            for (Map.Entry<String, List<String>> it : entry.getValue().entrySet()) {
                String cacheType = it.getKey();

                for (String cachePath : it.getValue()) {
                    // two updates can overlap (the daily alarm starts one directly and one after the language table)
                    if (!appCacheDao.checkPath(cachePath)) {
                        continue;
                    }
                    AppCacheModel appCacheModel = new AppCacheModel();
                    appCacheModel.setPackageName(appPkg);
                    appCacheModel.setCacheType(cacheType);
                    appCacheModel.setPath(cachePath);
                    L.debug("AppCachePathHelper  getAppCachePath  >> " + appCacheModel.toCacheString());
                    appCacheDao.insertAppCache(appCacheModel);
                }
            }
        }


        // The version is changed in place, so the caller's object also holds the new value. A row
        // is inserted when none existed (-1) and updated otherwise.
        if (version.getVersion() == -1L) {
            version.setVersion(request.version);
            appCacheDao.insertAppCacheVersion(version);
        } else {
            version.setVersion(request.version);
            appCacheDao.updateAppCacheVersion(version);
        }
    }


}
