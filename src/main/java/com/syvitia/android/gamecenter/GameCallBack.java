/*
 * Receives game-center events on the host side: app initialization, ad requests and their
 * outcomes, and URLs.
 */
package com.syvitia.android.gamecenter;

import com.syvitia.android.gamecenter.model.AppInitModel;
import com.syvitia.android.gamecenter.web.model.JsAdParam;

public interface GameCallBack {

    /**
     * 应用初始化回调
     */
    void onAppInit(AppInitModel appInitModel);

    /**
     * 广告回调
     */
    void onAd(JsAdParam adParam);

    /**
     * 返回url的回调
     */
    void onUrl(String url);

    /**
     * 调用广告的反馈
     *
     * @param isOpenSuccess 是否拉取成功
     */
    void onAdResult(JsAdParam adParam, boolean isOpenSuccess);
}
