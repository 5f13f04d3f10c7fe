/*
 * Reads the saved active game as JSON from preferences and maps its game object into a GameItem,
 * through one shared instance.
 */
package com.syvitia.android.gamecenter.manager;

import android.content.Context;

import com.syvitia.android.gamecenter.model.GameItem;
import com.syvitia.android.gamecenter.utils.GCSharedPref;

import org.json.JSONException;
import org.json.JSONObject;

public class H5CacheDataManger {
    //唯一实例
    private static final H5CacheDataManger instance = new H5CacheDataManger();

    //私有构造函数
    private H5CacheDataManger() {}

    //全局访问中心
    public static H5CacheDataManger getInstance() {
        return instance;
    }

    /**
     * Never returns null. When the stored string is empty or a key is absent, parsing stops at the
     * JSONException and any fields already set are kept, so an empty store gives a blank GameItem.
     */
    public GameItem loadActiveGame(Context context){
        String activeGameJson = GCSharedPref.getString(context, "active_game", "");
        GameItem gameInfoBean = new GameItem();
        try {
            JSONObject jsonObject = new JSONObject(activeGameJson);
            // The values sit inside a nested game object.
            jsonObject = jsonObject.getJSONObject("game");
            gameInfoBean.setGameId(jsonObject.getString("game_id"));
            gameInfoBean.setName(jsonObject.getString("name"));
            gameInfoBean.setIconUrl(jsonObject.getString("icon_url"));
            gameInfoBean.setGameDesc(jsonObject.getString("game_desc"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gameInfoBean;
    }


}
