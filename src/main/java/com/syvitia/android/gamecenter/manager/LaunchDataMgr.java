/*
 * Keeps the list of game ids whose launcher icons were added, stored as one JSON string under
 * LAUNCHER_ICON_DETAIL in preferences. isIconExists parses the list and scans it for a matching
 * id. addIcon parses it, appends an entry and writes the whole list back. Both read the store
 * afresh on each call, through one shared instance.
 */
package com.syvitia.android.gamecenter.manager;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.android.gamecenter.model.SpModelLaunchIconDetail;
import com.syvitia.android.gamecenter.utils.GCSharedPref;
import com.syvitia.android.gamecenter.utils.JsonUtil;
import com.syvitia.android.gamecenter.utils.LogUtil;

public class LaunchDataMgr {

    //唯一实例
    private static final LaunchDataMgr instance = new LaunchDataMgr();

    //私有构造函数
    private LaunchDataMgr() {}

    //全局访问中心
    public static LaunchDataMgr getInstance() {
        return instance;
    }

    /**
     * 判断icon是否已经存在
     */
    public boolean isIconExists(Context context, String gameId) {
        // 读取保存的所有icon数据
        String iconDetailJson = GCSharedPref.getString(context, "LAUNCHER_ICON_DETAIL", "");
        // No stored list means no icon yet, so the first check answers false without parsing.
        if (TextUtils.isEmpty(iconDetailJson)) {
            LogUtil.log("LaunchDataMgr", "existIcon,首次返回false");
            return false;
        }
        SpModelLaunchIconDetail detailModel = JsonUtil.fromJson(iconDetailJson, SpModelLaunchIconDetail.class);
        boolean existIcon = false;
        // A linear scan that stops at the first matching game id; gameId must be non-null because
        // equals is called on it.
        for (SpModelLaunchIconDetail.LaunchIcon iconModel : detailModel.getIcons()) {
            String iconGameId = iconModel.getGameId();
            if (gameId.equals(iconGameId)) {
                existIcon = true;
                break;
            }
        }
        LogUtil.log("LaunchDataMgr", "existIcon,返回" + existIcon);
        return existIcon;
    }

    /**
     * 添加icon记录
     */
    public void addIcon(Context context, String gameId) {
        // 读取保存的所有icon数据
        String iconDetailJson = GCSharedPref.getString(context, "LAUNCHER_ICON_DETAIL", "");
        // On the first add, a new model is created that holds only the new entry.
        if (TextUtils.isEmpty(iconDetailJson)) {// 首次为空
            LogUtil.log("LaunchDataMgr", "addIcon,首次");
            SpModelLaunchIconDetail detailModel = new SpModelLaunchIconDetail();
            detailModel.getIcons().add(new SpModelLaunchIconDetail.LaunchIcon(gameId));
            GCSharedPref.putString(context, "LAUNCHER_ICON_DETAIL", JsonUtil.toJson(detailModel));
        } else {// 不是首次
            LogUtil.log("LaunchDataMgr", "addIcon,查出的数据为:" + iconDetailJson);
            SpModelLaunchIconDetail detailModel = JsonUtil.fromJson(iconDetailJson, SpModelLaunchIconDetail.class);
            // The id is appended without checking for an existing entry, so adding the same game
            // twice stores it twice; isIconExists tells whether it is already present.
            detailModel.getIcons().add(new SpModelLaunchIconDetail.LaunchIcon(gameId));
            String detailModelJson = JsonUtil.toJson(detailModel);
            LogUtil.log("LaunchDataMgr", "准备插入的数据为" + detailModelJson);
            // The rewritten list replaces the previous string in full.
            GCSharedPref.putString(context, "LAUNCHER_ICON_DETAIL", detailModelJson);
        }
    }

}
