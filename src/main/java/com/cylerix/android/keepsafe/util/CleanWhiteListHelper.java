/*
 * Keeps two whitelists in the local database up to date by the same steps: one of storage paths
 * and one of app package names. A stored version of -1 means the table was never filled, so the
 * bundled asset JSON is read and its version is sent to the server; otherwise the stored version
 * is sent. If the server says the sent version is latest, only a first run saves the bundled list;
 * otherwise the server's list and version are saved. syncAllWhiteLists allows each list one
 * attempt per day by comparing today's date string with the date saved after the last success.
 * Network work runs on the RxJava io scheduler and blocks that thread until the server answers.
 */
package com.cylerix.android.keepsafe.util;

import android.content.res.AssetManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.cylerix.android.keepsafe.constants.Constants;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.data.local.helper.AppCleanWhiteListDaoHelper;
import com.cylerix.android.keepsafe.data.local.helper.WhiteListDaoHelper;
import com.cylerix.android.keepsafe.data.model.AppWhiteListModel;
import com.cylerix.android.keepsafe.data.model.AppWhiteListVersion;
import com.cylerix.android.keepsafe.data.model.WhiteListModel;
import com.cylerix.android.keepsafe.data.model.WhiteListVersion;
import com.cylerix.android.keepsafe.data.net.model.AppWhiteListConfig;
import com.cylerix.android.keepsafe.data.net.model.WhiteListConfig;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class CleanWhiteListHelper {
    /**
     * DAO helpers owned by the single instance; each pipeline uses only its own one.
     */
    WhiteListDaoHelper whiteListDaoHelper = new WhiteListDaoHelper();
    AppCleanWhiteListDaoHelper appWhiteListDaoHelper = new AppCleanWhiteListDaoHelper();

    private CleanWhiteListHelper() {
    }

    /**
     * Holder idiom: the instance is built when LazyHolder is first loaded on the first getInstance
     * call, and JVM class initialisation makes that thread-safe.
     */
    public static CleanWhiteListHelper getInstance() {
        return LazyHolder.instance;
    }

    private static class LazyHolder {
        private static final CleanWhiteListHelper instance = new CleanWhiteListHelper();
    }


    /**
     * 读取assets中的本地白名单文件，失败时返回null
     */
    private WhiteListConfig readLocalWhiteListConfig() {
        WhiteListConfig config = null;
        try {
            L.d("CleanWhiteListHelper  getLocalWhiteListConfig start");
            AssetManager rs = BaseApp.getInstance().getContext().getAssets();
            StringBuffer sb = new StringBuffer();
            // The asset is read in 4 KB chunks, and try-with-resources closes the stream before
            // parsing starts.
            try (InputStream in = rs.open("whitelist_config.json")) {
                byte[] b = new byte[4 * 1024];
                int len = -1;
                while ((len = in.read(b)) != -1) {
                    sb.append(new String(b, 0, len));
                }
            }
            config = new WhiteListConfig();
            // Only version and white_list are read. A missing key, bad JSON or an unreadable asset
            // ends in the catch block, which returns null.
            JSONObject jsonObject = new JSONObject(sb.toString());
            config.version = jsonObject.getLong("version");
            // fastjson turns the JSON array text into a List<String> through the anonymous
            // TypeReference.
            config.white_list = JSON.parseObject(jsonObject.getJSONArray("white_list").toString(), new TypeReference<List<String>>() {
            });
            L.d("CleanWhiteListHelper  getLocalWhiteListConfig end  version = " + config.version);
        } catch (Exception e) {
            L.d("CleanWhiteListHelper  getLocalWhiteListConfig err = " + e.getMessage());
            return null;
        }

        return config;
    }

    /**
     * 同步应用级白名单
     */
    private void syncAppWhiteList() {
        // The version row is read on the calling thread before the chain is built. The same object
        // is passed through and later updated in place by saveAppWhiteListConfig.
        final AppWhiteListVersion whiteListVersion = appWhiteListDaoHelper.getWhiteListVersion();
        // subscribeOn(Schedulers.io()) moves the emit, the asset read and the blocking server call
        // off the caller's thread. The error consumer is empty, so a failed sync ends quietly
        // without writing the date, and a later call on the same day tries again.
        Observable.create((ObservableOnSubscribe<AppWhiteListConfig>) subscriber -> {
            emitAppWhiteListConfig(whiteListVersion, subscriber);
        })
                .map((Function<AppWhiteListConfig, Boolean>) appWhiteListConfig -> fetchAppWhiteList(whiteListVersion, appWhiteListConfig))
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<Boolean>) result -> {
                    L.d(result ? "CleanWhiteListHelper  syncAppWhiteList 有新版本更新成功"
                            : "AppCachePathHelper getAppCachePath 已是最新版本");
                    // Written after any success, whether or not a new version arrived;
                    // syncAllWhiteLists compares it with today's date.
                    SPHelper.getInstance().putString("last_update_app_white_list_config_time_new", TimeUtil.nowDate());
                }, (Consumer<Throwable>) throwable -> {
                });
    }

    /**
     * 按本地版本发送白名单配置
     */
    public void emitWhiteListConfig(WhiteListVersion whiteListVersion, ObservableEmitter<WhiteListConfig> subscriber) {
        WhiteListConfig whiteListConfig;
        // -1 marks a table that has never been filled.
        long version = whiteListVersion.getVersion();
        //未初始化 读取本地json
        if (version == -1) {
            // On a first run the bundled list travels along so the handlers can save it if the
            // server calls it latest or cannot be reached; loacl_version keeps the -1 for those
            // checks.
            whiteListConfig = readLocalWhiteListConfig();
            whiteListConfig.loacl_version = version;
        } else {
            // Later runs send just the stored version with no list, since in that case only the
            // server's list is ever saved.
            whiteListConfig = new WhiteListConfig();
            whiteListConfig.version = version;
        }
        // A single item is emitted, and the map step turns it into the sync result.
        subscriber.onNext(whiteListConfig);
    }

    /**
     * 同步路径白名单
     */
    public void syncWhiteList() {
        // Read before the chain so the same version object reaches saveWhiteListConfig.
        final WhiteListVersion whiteListVersion = whiteListDaoHelper.getWhiteListVersion();
        Observable.create((ObservableOnSubscribe<WhiteListConfig>) subscriber -> {
            emitWhiteListConfig(whiteListVersion, subscriber);
        })
                .map((Function<WhiteListConfig, Boolean>) whiteListConfig -> fetchWhiteListRemote(whiteListVersion, whiteListConfig))
                .subscribeOn(Schedulers.io())
                .subscribe((Consumer<Boolean>) result -> {
                    L.d(result ? "CleanWhiteListHelper  syncWhiteList 有新版本更新成功"
                            : "AppCachePathHelper getAppCachePath 已是最新版本");
                    SPHelper.getInstance().putString("last_update_white_list_config_time_new", TimeUtil.nowDate());
                }, (Consumer<Throwable>) throwable -> {
                });
    }

    /**
     * 同步白名单
     */
    public void syncAllWhiteLists() {
        // The lock covers only the date checks and the scheduling; the syncs themselves run later
        // on the io scheduler, outside it.
        synchronized (this) {
            try {
                String lastUpdateTime = SPHelper.getInstance().getString("last_update_white_list_config_time_new", "");
                // Any date string different from the saved one, including the empty default on a
                // first run, starts a sync. The two lists are gated independently.
                if (!TimeUtil.nowDate().equals(lastUpdateTime)) {
                    L.d("CleanWhiteListHelper  syncWhiteList");
                    syncWhiteList();
                } else {
                    L.d("CleanWhiteListHelper  syncWhiteList cd时间未到");
                }

                String lastAppUpdateTime = SPHelper.getInstance().getString("last_update_app_white_list_config_time_new", "");
                if (!TimeUtil.nowDate().equals(lastAppUpdateTime)) {
                    L.d("CleanWhiteListHelper  syncAppWhiteList");
                    syncAppWhiteList();
                } else {
                    L.d("CleanWhiteListHelper  syncAppWhiteList cd时间未到");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Returns true when the server sent a newer list and false when the sent version was already
     * latest. On error, doOnError imports the bundled list on a first run, then blockingFirst
     * rethrows the error, which reaches the subscriber's empty error handler.
     */
    public Boolean fetchWhiteListRemote(final WhiteListVersion whiteListVersion, WhiteListConfig localWhiteListConfig) {
        // The local version goes to the server, and this method waits for the answer and
        // handles it.
        return DataManager.getInstance().getWhitelistConfig(localWhiteListConfig.version)
                .map((Function<WhiteListConfig, Boolean>) responseWhiteList -> handleWhiteListResponse(localWhiteListConfig, whiteListVersion, responseWhiteList))
                .doOnError((Consumer<Throwable>) throwable -> handleWhiteListError(localWhiteListConfig, whiteListVersion, throwable))
                .blockingFirst();
    }

    public Boolean handleWhiteListResponse(WhiteListConfig localWhiteListConfig, WhiteListVersion whiteListVersion, WhiteListConfig _responseWhiteList) {
        // Example: stored -1 and asset version 5, the server says latest, the asset paths are
        // saved with version 5, and the result is false. Stored 5, the server sends 6 with
        // is_latest false, its paths are inserted, the version row is updated to 6, and the result
        // is true.
        if (_responseWhiteList.is_latest) {
            if (localWhiteListConfig.loacl_version == -1) {
                L.d("CleanWhiteListHelper syncWhiteList  已是最新版本 直接导入本地json文件");
                saveWhiteListConfig(localWhiteListConfig, whiteListVersion);
            }
            return false;
        } else {
            L.d("CleanWhiteListHelper syncWhiteList  服务端有更新版本 更新本地数据库 version " + _responseWhiteList.version);
            saveWhiteListConfig(_responseWhiteList, whiteListVersion);
        }
        return true;
    }

    public void handleWhiteListError(WhiteListConfig localWhiteListConfig, final WhiteListVersion whiteListVersion, Throwable t) {
        L.d("CleanWhiteListHelper  syncWhiteList  err:" + t.getMessage());
        // Only a first run recovers from a failed request, by importing the bundled list so data
        // exists offline; otherwise stored data is left as it is.
        if (localWhiteListConfig.loacl_version == -1) {
            L.d("CleanWhiteListHelper syncWhiteList  已是最新版本 直接导入本地json文件");
            saveWhiteListConfig(localWhiteListConfig, whiteListVersion);
        }
    }


// ------------------------------------------- 应用级白名单 ----------------------------------------------------------


    public void emitAppWhiteListConfig(AppWhiteListVersion appWhiteListVersion, ObservableEmitter<AppWhiteListConfig> subscriber) {
        AppWhiteListConfig appWhiteListConfig;
        // Same rule as emitWhiteListConfig: -1 loads app_whitelist_config.json, and any other
        // value sends only the stored version.
        long version = appWhiteListVersion.getVersion();
        //未初始化 读取本地json
        if (version == -1) {
            appWhiteListConfig = readLocalAppWhiteListConfig();
            appWhiteListConfig.loacl_version = version;
        } else {
            appWhiteListConfig = new AppWhiteListConfig();
            appWhiteListConfig.version = version;
        }
        subscriber.onNext(appWhiteListConfig);
    }

    /**
     * Mirrors fetchWhiteListRemote for package names and returns true only when the server sent a
     * newer list.
     */
    public Boolean fetchAppWhiteList(final AppWhiteListVersion appWhiteListVersion, AppWhiteListConfig localWhiteListConfig) {
        return DataManager.getInstance().getAppWhitelistConfig(localWhiteListConfig.version)
                .map((Function<AppWhiteListConfig, Boolean>) responseWhiteList -> handleAppWhiteListResponse(localWhiteListConfig, appWhiteListVersion, responseWhiteList))
                .doOnError((Consumer<Throwable>) throwable -> handleAppWhiteListError(localWhiteListConfig, appWhiteListVersion, throwable))
                .blockingFirst();
    }

    public Boolean handleAppWhiteListResponse(AppWhiteListConfig localWhiteListConfig, AppWhiteListVersion appWhiteListVersion, AppWhiteListConfig _responseWhiteList) {
        // Same decision as handleWhiteListResponse, but saves package names instead of paths.
        if (_responseWhiteList.is_latest) {
            if (localWhiteListConfig.loacl_version == -1) {
                L.d("CleanWhiteListHelper syncAppWhiteList  已是最新版本 直接导入本地json文件");
                saveAppWhiteListConfig(localWhiteListConfig, appWhiteListVersion);
            }
            return false;
        } else {
            L.d("CleanWhiteListHelper syncAppWhiteList  服务端有更新版本 更新本地数据库 version " + _responseWhiteList.version);
            saveAppWhiteListConfig(_responseWhiteList, appWhiteListVersion);
        }
        return true;

    }

    public void handleAppWhiteListError(AppWhiteListConfig localWhiteListConfig, final AppWhiteListVersion appWhiteListVersion, Throwable t) {
        L.d("CleanWhiteListHelper  syncAppWhiteList  err:" + t.getMessage());
        if (localWhiteListConfig.loacl_version == -1) {
            L.d("CleanWhiteListHelper syncAppWhiteList  已是最新版本 直接导入本地json文件");
            saveAppWhiteListConfig(localWhiteListConfig, appWhiteListVersion);
        }
    }


    /**
     * 读取assets中的本地应用白名单文件，失败时返回null
     */
    private AppWhiteListConfig readLocalAppWhiteListConfig() {
        AppWhiteListConfig config = null;
        try {
            L.d("CleanWhiteListHelper  getLocalAppWhiteListConfig start");
            AssetManager rs = BaseApp.getInstance().getContext().getAssets();
            StringBuffer sb = new StringBuffer();
            // Same chunked read as the path whitelist, from app_whitelist_config.json.
            try (InputStream in = rs.open("app_whitelist_config.json")) {
                byte[] b = new byte[4 * 1024];
                int len = -1;
                while ((len = in.read(b)) != -1) {
                    sb.append(new String(b, 0, len));
                }
            }
            config = new AppWhiteListConfig();
            JSONObject jsonObject = new JSONObject(sb.toString());
            config.version = jsonObject.getLong("version");
            config.white_list = JSON.parseObject(jsonObject.getJSONArray("white_list").toString(), new TypeReference<List<String>>() {
            });
            L.d("CleanWhiteListHelper  getLocalAppWhiteListConfig end  version = " + config.version);
        } catch (Exception e) {
            L.d("CleanWhiteListHelper  getLocalAppWhiteListConfig err = " + e.getMessage());
            return null;
        }

        return config;

    }

    private void saveWhiteListConfig(WhiteListConfig config, WhiteListVersion version) {
        WhiteListModel model;
        // Each entry is stored with Constants.ROOT_PATH in front, so the list holds paths relative
        // to that root.
        for (String path : config.white_list) {
            model = new WhiteListModel();
            model.setPath(Constants.ROOT_PATH + path);
            L.d("CleanWhiteListHelper  updateWhiteListData  >>  path : " + model.getPath());
            whiteListDaoHelper.insertWhiteList(model);
        }

        // -1 means no version row exists yet, so one is inserted; otherwise the existing row is
        // updated. In both cases the in-memory object takes the new version first.
        if (version.getVersion() == -1) {
            version.setVersion(config.version);
            whiteListDaoHelper.insertWhiteListVersion(version);
        } else {
            version.setVersion(config.version);
            whiteListDaoHelper.updateWhiteListVersion(version);
        }
    }

    private void saveAppWhiteListConfig(AppWhiteListConfig config, AppWhiteListVersion version) {
        AppWhiteListModel appWhiteListModel;
        // Package names are stored as given, with no prefix.
        for (String vPkgName : config.white_list) {
            appWhiteListModel = new AppWhiteListModel();
            appWhiteListModel.setPkg_name(vPkgName);
            L.d("CleanWhiteListHelper  updateAppWhiteListData  >>  path : " + appWhiteListModel.getPkg_name());
            appWhiteListDaoHelper.insertWhiteList(appWhiteListModel);
        }

        if (version.getVersion() == -1) {
            version.setVersion(config.version);
            appWhiteListDaoHelper.insertWhiteListVersion(version);
        } else {
            version.setVersion(config.version);
            appWhiteListDaoHelper.updateWhiteListVersion(version);
        }
    }



    public List<String> getAppWhiteList() {
        // Reads straight from the database, not from the asset or from a sync in progress.
        return appWhiteListDaoHelper.queryAllWhiteList();
    }



}
