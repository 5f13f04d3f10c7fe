/*
 * A bottom banner view that, when tapped, sends analytics events and launches the H5 game center,
 * configured from Constants and the IGGAgent app settings. Before starting, each tap installs a
 * new global GameCenter.callBack. That callback creates an InitGameHelper on app init and routes
 * the page's ad requests and results to it, so a helper from an earlier launch is no longer
 * reached.
 */
package com.cylerix.android.keepsafe.widget

import android.content.Context
import android.content.pm.ApplicationInfo
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.cylerix.android.keepsecure.R
import com.cylerix.android.keepsafe.constants.Constants
import com.cylerix.android.keepsafe.ui.game.GameAccelerateActivity
import com.android.pelrivik.statistics.UpEventUtil
import com.cylerix.android.keepsafe.util.InitGameHelper
import com.syvitia.android.gamecenter.GameCallBack
import com.syvitia.android.gamecenter.GameCenter
import com.syvitia.android.gamecenter.model.AppInitModel
import com.syvitia.android.gamecenter.web.model.JsAdParam
import com.syvitia.libs.statistics.IGGAgent
import kotlinx.android.synthetic.main.layout_function_bottom_game_center.view.*

class H5GameView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    init {
        LayoutInflater.from(context)
                .inflate(R.layout.layout_function_bottom_game_center, this)

        gameCenterLayout?.setOnClickListener {

            // The Gameturbo event is sent only when the view is hosted by GameAccelerateActivity;
            // the enter event below is sent on every tap.
            if (context is GameAccelerateActivity) {
                UpEventUtil.reportEvent("Gameturbo_GameCenter_Click")
            }
            UpEventUtil.reportEvent("GameCenter_Enter_Click")
            val builder = GameCenter.Builder()
            builder.setEnv(Constants.GAME_CENTER_ENV)
            builder.setAppId("YOUR_APP_ID") // 你的AppID
            builder.setGoogleServerClientId(context.getString(R.string.default_web_client_id)) // Google登录的clientID
            builder.setNavBarVisible(true)      //导航条是否显示
            builder.setTabBarVisible(true)      //底部Tab是否显示
            // WebView debugging is on only when the app's manifest marks it debuggable, that is,
            // when the flag bit is set.
            builder.setDebugWebView((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
            builder.setAppKey(IGGAgent.getAppKey(context))
            builder.setLanguage(IGGAgent.getLanguage(context))
            builder.setChannel(IGGAgent.getChannel(context))
            // The banner opens the game center itself: no game is picked (game ID 0).
            builder.setGameId(0L)
            builder.addFlags(Constants.GAME_CENTER_FLAGS)
            // The page's ad calls (showAd, loadAd) reach InitGameHelper, made when its JS bridge starts.
            GameCenter.callBack = object : GameCallBack {
                // Stays null until onAppInit, so ad calls that arrive earlier are dropped by the
                // safe calls.
                var helper: InitGameHelper? = null
                override fun onAppInit(appInitModel: AppInitModel) { helper = InitGameHelper(appInitModel) }
                override fun onAd(adParam: JsAdParam?) { helper?.showOrLoadAd(adParam) }
                override fun onUrl(url: String?) {}
                // Whether or not the ad opened, the outcome is ignored and loadAd runs with false.
                override fun onAdResult(adParam: JsAdParam?, isOpenSuccess: Boolean) { helper?.loadAd(adParam, false) }
            }
            builder.start(context)
        }
    }
}
