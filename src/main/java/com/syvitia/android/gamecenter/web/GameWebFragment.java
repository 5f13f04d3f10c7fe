/*
 * Hosts the game-center page in a main WebView and runs games in a popup WebView stacked above it,
 * with each WebView exposed to its page as "AGC" through its own IGameCenterJS bridge. The bridges
 * call back through IGameCenterListener to open and close windows and to start Google or Facebook
 * sign-in; those callbacks post their work through the handler. Opening a game can download and
 * unzip its package on background threads, then load it. Both shouldInterceptRequest overrides
 * serve matching requests from the unpacked folders in the external cache. popupWebView and
 * windowGameCenterJs track the open game, while the time fields feed the usage reports sent
 * through the main bridge. loadArguments needs to run before onViewCreated, because bindViews
 * loads url and builds the bridge from the IDs and flags that loadArguments sets.
 */
package com.syvitia.android.gamecenter.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.android.keepbrowser.hisrecords.util.AddShortCutHelper;
import com.cylerix.android.keepsafe.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.syvitia.android.auth.SocialAuthCallback;
import com.syvitia.android.auth.fb.FacebookAuth;
import com.syvitia.android.auth.google.GoogleAuth;
import com.syvitia.android.auth.model.SocialAuthAccount;
import com.syvitia.android.gamecenter.GameCenterEnvironment;
import com.syvitia.android.gamecenter.configenum.AppType;
import com.syvitia.android.gamecenter.manager.H5CacheDataManger;
import com.syvitia.android.gamecenter.manager.LaunchDataMgr;
import com.syvitia.android.gamecenter.model.GameItem;
import com.syvitia.android.gamecenter.utils.DownloadUtil;
import com.syvitia.android.gamecenter.utils.EncriptUtil;
import com.syvitia.android.gamecenter.utils.GCSharedPref;
import com.syvitia.android.gamecenter.utils.JsonUtil;
import com.syvitia.android.gamecenter.utils.LogUtil;
import com.cloud.tmc.vuid.util.StatusBarUtil;
import com.cylerix.common.dialog.DialogUtils;
import com.syvitia.android.gamecenter.utils.dialog.LanuchIconConfirmDialog;
import com.syvitia.android.gamecenter.web.model.CloseRep;
import com.syvitia.android.gamecenter.web.model.ReportItemBehavior;
import com.syvitia.android.gamecenter.web.model.ReportItemClientBehavior;
import com.syvitia.android.gamecenter.web.model.ReportItemDuration;
import com.syvitia.android.gamecenter.web.model.ReportItemTime;
import com.syvitia.android.gamecenter.web.model.WebViewOptions;
import com.cylerix.android.keepsecure.R;
import com.syvitia.common.BuildCfg;
import com.syvitia.common.DeviceUtil;
import com.syvitia.common.MLog;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class GameWebFragment extends RxFragment implements IGameCenterListener {
    private static final String TAG = GameWebFragment.class.getSimpleName();

    /**
     * Key under which a popup WebView keeps its WebViewOptions; closeTopWebView and the shortcut
     * dialog's cancel path read fullscreen and confirmBack back from this tag.
     */
    private final int optionsTagId = R.id.web_tag_options_id;
    private View progressView;
    private FrameLayout webContainer;
    private FrameLayout adContainer;
    private ProgressBar webLoadingBar;

    /**
     * The game-center page; bindViews adds it at index 0 of the root frame, and onDestroy destroys
     * it last because destroyWebView runs its close callback inside it.
     */
    private WebView mainWebView;

    /**
     * Game WebView most recently made by createGameWebView, or null when no game is open; back
     * handling, mute and pause/resume all act on this one view.
     */
    private WebView popupWebView;

    /**
     * One chrome client and one view client are built lazily in configureWebView and shared by
     * every WebView, so their overrides must go by the view argument they receive.
     */
    private WebChromeClient chromeClient;

    private BrowserWebViewClient webViewClient;

    /**
     * Pending file-chooser answers: the single-Uri form comes from the openFileChooser overloads
     * and the array form from onShowFileChooser; onActivityResult answers each once and nulls it.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageArray;

    /**
     * Bridge of the main page; every report goes through it, even while a game window has its own
     * bridge.
     */
    private IGameCenterJS gameCenterJs;

    /**
     * JS bridge of the popup (game) WebView, if one is open.
     */
    private IGameCenterJS windowGameCenterJs;

    /**
     * Window names passed to onOpenWebview, mapped to their WebViews so onWebviewClose can find a
     * window by name; destroyWebView removes the entry when the view goes.
     */
    private ConcurrentHashMap<String, WebView> webViewMap = new ConcurrentHashMap<>();



    private String googleServerClientId;
    private GoogleAuth googleAuth;

    /**
     * True while the popup game runs unmuted; muting pauses the popup WebView, and onResume only
     * resumes it while this is true. A new game window resets it to true.
     */
    private boolean soundEnabled = true;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the fragment; the bridge callbacks use it to reach the views.
     */
    private Handler handler = new Handler();

    private ImageView closeButton;
    private ImageView moreButton;
    private ImageView muteButton;
    private ViewGroup controlLayout;

    private ViewGroup loadingLayout;
    private ProgressBar loadingProgress;
    private TextView loadingText;
    private ImageView gameIcon;

    private String url;

    /**
     * Second address for the main WebView, loaded once: 1600 ms after a page finishes, or at once
     * in reloadWithIntent. It is nulled as soon as it is taken.
     */
    private String jumpUrl;
    private boolean navBarEnabled;
    private boolean tabBarEnabled;

    private int appType;
    private String appId;
    private String interstitialAdId;
    private String rewardAdId;

    private boolean debugWebView;

    /**
     * Set by the first onPageFinished of any WebView using the shared client; reloadWithIntent
     * uses it to decide whether the same url needs loading again.
     */
    private boolean pageFinished;

    private boolean blockAd;
    private boolean blockRewardAd;
    private boolean blockInterstitialAd;

    private AddShortCutHelper shortCutHelper;

    /**
     * Shortcut being added; while it is set, every onResume calls finishAddShortCut with it.
     */
    private CloseRep.ShortCutData shortCutData;

    /**
     * Subscription of the current download-and-unzip chain, captured in onSubscribe and disposed
     * when the back key closes the game window.
     */
    private Disposable disposable;
    /**
     * Time loadArguments last ran; base of the game-center duration in reportGameCenterTime.
     */
    private long startTime;

    /**
     * Set when a game window opens; reportGameTime subtracts this and the paused time in
     * gameInvalidTime from the current time.
     */
    private long gameStartTime;
    private long gameInvalidTime;

    /**
     * Paused time counted against the game-center duration; onResume adds to it and loadArguments
     * resets it.
     */
    private long centerInvalidTime;

    /**
     * Time of the last onPause, zero before the first pause; onResume and loadArguments both test
     * it against zero.
     */
    private long pauseTime;

    private Map<String, GameItem> gameItemMap = new HashMap<>();

    // Behaviors collected before the page finished loading; reported in onPageFinished
    private volatile List<ReportItemClientBehavior> pendingBehaviors = new ArrayList<>();

    /**
     * Time of the last back press that showed the exit toast; only checkDoubleBackExit reads and
     * writes it.
     */
    private long lastBackPressTime;

    /**
     * Sends the game time report on the calling thread, then destroys the popup, restores portrait
     * and hides the game controls on the UI thread. popupWebView stays set until that runnable
     * runs. With no activity, nothing is reported or closed.
     */
    private void closeGame() {
        if (getActivity() == null) {
            return;
        }
        LogUtil.info(TAG, "\u9996\u9875\u6062\u590d\u5b9a\u65f6\u5668");
        reportGameTime();
        // Posted because closeGame is reached from the shortcut dialog and click listeners as well
        // as the back-key callback; the fields are cleared after destruction so nothing touches
        // the dead view.
        getActivity().runOnUiThread(() -> {
            destroyWebView(popupWebView);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            controlLayout.setVisibility(View.GONE);

            windowGameCenterJs = null;
            popupWebView = null;
        });
    }

    /**
     * A popup game takes the back press first; only with no popup does back move through the main
     * page's history or end the activity.
     */
    private void handleBack() {
        if (!closeTopWebView()) {
            goBackOrFinish();
        }
    }

    /**
     * Posts to the handler so it can be called off the main thread; it hides the download overlay
     * and stops its progress animation.
     */
    private void dismissLoading() {
        LogUtil.debug(TAG, "dismissLoading\u8c03\u7528");
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingProgress.clearAnimation();
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns true only for a second press under 1000 ms after the one that showed the toast.
     * Example: a press at 5000 ms stores 5000, shows the toast and returns false; a press at 5600
     * gives 600 and returns true. A true result leaves the stored time unchanged.
     */
    private boolean checkDoubleBackExit() {
        long current = System.currentTimeMillis();
        long delta = current - lastBackPressTime;
        if (delta < 1000) {
            return true;
        }

        lastBackPressTime = current;
        Toast.makeText(getContext(), R.string.gamect_txt_exit, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Back goes to the game's bridge while a game window is open, otherwise to the main page's
     * bridge.
     */
    private IGameCenterJS getActiveJs() {
        return windowGameCenterJs == null ? gameCenterJs : windowGameCenterJs;
    }

    /**
     * Returns true whenever a popup exists, so the press counts as handled even when it only shows
     * the exit toast; returns false with no popup.
     */
    private boolean closeTopWebView() {
        if (popupWebView != null) {
            boolean fullscreen = false;
            boolean confirmBack = false;
            Object tag = popupWebView.getTag(optionsTagId);
            if (tag instanceof WebViewOptions) {
                try {
                    WebViewOptions options = (WebViewOptions) tag;
                    fullscreen = options.fullscreen;
                    confirmBack = options.confirmBack;
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            // confirmBack windows close only on a second back press within one second
            if (confirmBack && !checkDoubleBackExit()) {
                // First press on a confirmBack window: the toast is shown and the window stays
                // open.
                return true;
            }

            // closeGame only queues the destruction, so the fullscreen flag and the download are
            // dealt with right after, while popupWebView still refers to the game.
            closeGame();

            if (fullscreen) {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            LogUtil.info(TAG, "\u9996\u9875\u6062\u590d\u5b9a\u65f6\u5668");
            // Disposing stops the remaining download, unzip and load steps, so the last step never
            // loads into the destroyed view.
            if (disposable != null) {
                disposable.dispose();
            }

            // The overlay is hidden 120 ms later, and dismissLoading posts once more, so it runs
            // after closeGame's queued runnable.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();

                }
            }, 120);
            return true;
        }

        return false;
    }

    /**
     * Usage time is taken against the active game from H5CacheDataManger, not against the popup
     * itself. Example: opened at 10,000 ms, reported at 70,000 with 15,000 ms paused gives 45,000
     * ms.
     */
    private void reportGameTime() {
        LogUtil.debug(TAG, "report,\u6e38\u620f\u65e0\u6548\u65f6\u95f4\u4e3a" + gameInvalidTime);
        GameItem gameItem = H5CacheDataManger.getInstance().loadActiveGame(getContext());
        long delta = System.currentTimeMillis() - gameStartTime - gameInvalidTime;
        ReportItemTime reportItemTime = new ReportItemTime("game", gameItem.getGameId(), delta);
        LogUtil.debug(TAG, "report,\u4e0a\u62a5\u6e38\u620f\u4f7f\u7528\u65f6\u957f," + delta);
        gameCenterJs.report(reportItemTime);
    }

    /**
     * When offline, even a page with history ends the activity rather than going back.
     */
    private void goBackOrFinish() {
        if (mainWebView.canGoBack() && DeviceUtil.isNetworkConnected(getContext())) {
            mainWebView.goBack();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.verbose(TAG, "report,onPause\u8c03\u7528");
        // Stored so onResume can add the length of this pause to both paused-time counters.
        pauseTime = System.currentTimeMillis();

        if (mainWebView != null) {
            mainWebView.onPause();
        }

        if (popupWebView != null) {
            popupWebView.onPause();
        }

        // Extra WebViews left in the container are paused too; the popup was already paused above.
        setWebViewsActive(false);

    }

    /**
     * Duration = now − startTime − centerInvalidTime; the callback form lets onDestroy wait for
     * the page's reply before tearing WebViews down.
     */
    private void reportGameCenterTime(WebUtil.JSCallBack jsCallBack) {
        LogUtil.debug(TAG, "report,\u6e38\u620f\u4e2d\u5fc3\u65e0\u6548\u65f6\u95f4\u4e3a" + centerInvalidTime);
        long current = System.currentTimeMillis();
        long delta = current - startTime - centerInvalidTime;
        ReportItemDuration reportItemTime = new ReportItemDuration(delta);
        LogUtil.debug(TAG, "report,\u4e0a\u62a5\u6e38\u620f\u4e2d\u5fc3\u4f7f\u7528\u65f6\u957f," + delta);

        gameCenterJs.reportWithCallback(reportItemTime, jsCallBack);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped before the first pause. Example: paused at 100,000 ms, resumed at 130,000 ms
        // adds 30,000 to both counters.
        if (pauseTime != 0) {
            // time spent paused does not count as usage
            long current = System.currentTimeMillis();
            long delta = current - pauseTime;
            LogUtil.verbose(TAG, "report,onResume\u8c03\u7528,\u589e\u52a0\u65e0\u6548\u65f6\u95f4:" + delta);
            gameInvalidTime += delta;
            centerInvalidTime += delta;
        }

        // Completes a shortcut started from the menu or from the back-key dialog; Long.parseLong
        // throws NumberFormatException on a game ID that is not numeric.
        if (shortCutData != null) {
            shortCutHelper.finishAddShortCut(getActivity(), Long.parseLong(shortCutData.getGameId()), shortCutData.getName(),
                    shortCutData.getIcon());
        }

        if (mainWebView != null) {
            mainWebView.onResume();
        }

        // A muted game stays paused across resumes; only unmuting resumes it.
        if (popupWebView != null && soundEnabled) {
            popupWebView.onResume();
        }

        setWebViewsActive(true);

    }

    /**
     * False before bindViews and after onDestroy's callback has cleared mainWebView.
     */
    public boolean isMainWebViewVisible() {
        return mainWebView != null && mainWebView.getVisibility() == View.VISIBLE;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gamect_fragment_game, container, false);
    }

    /**
     * White status bar with dark icons, with the layout extended beneath the bar.
     */
    protected void setupStatusBar() {
        StatusBarUtil.setStatusBar(getContext(), getActivity().getWindow(), Color.WHITE, 0,
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown runs in the report's callback, so the main page is still alive to receive the
        // report.
        reportGameCenterTime(new WebUtil.JSCallBack() {
            @Override
            public void onResult(String data) {
                if (webContainer != null) {
                    int count = webContainer.getChildCount();
                    for (int ix = 0; ix < count; ix++) {
                        View view = webContainer.getChildAt(ix);
                        if (view instanceof WebView) {
                            destroyWebView((WebView)view);
                        }
                    }
                }

                // Destroyed after the container's WebViews because destroyWebView runs the close
                // callback inside mainWebView.
                destroyWebView(mainWebView);
                mainWebView = null;
            }
        });
    }

    /**
     * A deep-link launch queues an "invite_shareurl" behavior, which the shared client's
     * onPageFinished reports once a page has loaded; other launches only log.
     */
    private void handleDeepLink(Intent intent) {
        boolean deepLink = intent.getBooleanExtra("EXTRA_DEEPLINK", false);
        String gameId = intent.getStringExtra("EXTRA_GAMEID");

        if (deepLink) {
            LogUtil.verbose(TAG, "\u6765\u81ea\u6df1\u5ea6\u94fe\u63a5\uff0cgameId\u4e3a" + gameId);
            ReportItemClientBehavior reportItemClientBehavior = new ReportItemClientBehavior("invite_shareurl");
            pendingBehaviors.add(reportItemClientBehavior);
        } else {
            LogUtil.verbose(TAG, "\u975e\u6df1\u5ea6\u94fe\u63a5");
        }
    }

    /**
     * Pauses or resumes each WebView child of the container except the popup, whose state follows
     * the mute setting and is handled by onPause and onResume themselves.
     */
    private void setWebViewsActive(boolean active) {
        if (webContainer != null) {
            int count = webContainer.getChildCount();

            for (int ix = 0; ix < count; ix++) {
                View c = webContainer.getChildAt(ix);
                // The main WebView sits in the root frame, not in webContainer, so only leftover
                // windows are reached here.
                if (c instanceof WebView && c != popupWebView) {
                    if (active) {
                        ((WebView) c).onResume();
                    } else {
                        ((WebView) c).onPause();
                    }
                }
            }
        }
    }


    /**
     * Defaults when an extra is missing: navigation bar off, tab bar on, app type BUSINESS_APP,
     * block flags off; an empty appId becomes "100001". Callers must run it before bindViews.
     */
    public void loadArguments(Intent intent) {
        url = intent.getStringExtra("EXTRA_URL");

        LogUtil.debug(TAG, "mUrl\u7684\u503c\u4e3a" + url);
        jumpUrl = intent.getStringExtra("EXTRA_URL_JUMP");
        navBarEnabled = intent.getBooleanExtra("EXTRA_NAVBAR", false);
        tabBarEnabled = intent.getBooleanExtra("EXTRA_TABBAR", true);
        debugWebView = intent.getBooleanExtra("EXTRA_DEBUG_WEBVIEW", false);
        appId = intent.getStringExtra("EXTRA_APP_ID");
        appType = intent.getIntExtra("EXTRA_APP_TYPE", AppType.BUSINESS_APP.ordinal());
        googleServerClientId = intent.getStringExtra("EXTRA_GOOGLE_SERVER_CLIENT_ID");

        interstitialAdId = intent.getStringExtra("EXTRA_AD_INTERSTITIAL_ID");
        rewardAdId = intent.getStringExtra("EXTRA_AD_REWARD_ID");
        blockAd = intent.getBooleanExtra("EXTRA_BLOCK", false);
        interstitialAdId = intent.getStringExtra("EXTRA_AD_INTERSTITIAL_ID");
        rewardAdId = intent.getStringExtra("EXTRA_AD_REWARD_ID");
        blockAd = intent.getBooleanExtra("EXTRA_BLOCK", false);
        blockRewardAd = intent.getBooleanExtra("EXTRA_BLOCKREWARD", false);
        blockInterstitialAd = intent.getBooleanExtra("EXTRA_BLOCKINTERSTITIAL", false);
        if (TextUtils.isEmpty(appId)) {
            appId = "100001";
        }

        // Example: paused at 100, loadArguments at 120 gives −20; a resume at 150 adds 50, leaving
        // 30, the paused time after startTime.
        startTime = System.currentTimeMillis();
        // onResume adds the whole pause; the part before this start is taken off here
        centerInvalidTime = pauseTime == 0 ? 0 : pauseTime - startTime;
    }

    /**
     * Layout first, then the status bar, then views, the main WebView and its first load through
     * bindViews.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        setupStatusBar();
        bindViews(view);

    }

    /**
     * Closing the main WebView ends the activity; closing the popup clears the popup fields; any
     * other window is only destroyed.
     */
    private void closeWindow(WebView view) {
        MLog.debug(TAG, "onCloseWindow: " + view);
        destroyWebView(view);

        if (view != mainWebView) {
            if (popupWebView == view) {
                popupWebView = null;
                windowGameCenterJs = null;
            }
        } else {
            getActivity().finish();
        }
    }

    /**
     * Finds the views, builds the main WebView and its bridge and loads url, then wires the
     * control buttons and checks the activity's intent for a deep link.
     */
    public void bindViews(View view){
        loadingLayout = (ViewGroup)view.findViewById(R.id.vgLoading);
        loadingProgress = (ProgressBar)view.findViewById(R.id.pbLoading);
        loadingText = (TextView)view.findViewById(R.id.tvLoading);
        gameIcon = (ImageView)view.findViewById(R.id.ivGameIcon);

        // Starts with the download overlay hidden; onOpenWebview shows it.
        dismissLoading();

        closeButton = (ImageView)view.findViewById(R.id.ivClose);
        moreButton = (ImageView)view.findViewById(R.id.ivMore);
        muteButton = (ImageView)view.findViewById(R.id.ivWebMute);

        controlLayout = (ViewGroup)view.findViewById(R.id.vgControl);
        controlLayout.setVisibility(View.GONE);

        shortCutHelper = new AddShortCutHelper(getActivity());

        // In debug builds on KitKat or later, WebView contents can be inspected from a desktop
        // debugger.
        if (BuildCfg.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        webLoadingBar = (ProgressBar) view.findViewById(R.id.browser_loadingBar);

        progressView = view.findViewById(R.id.progress_view);
        webContainer = (FrameLayout) view.findViewById(R.id.fl_container);
        adContainer = (FrameLayout) view.findViewById(R.id.fl_ab);
        progressView.setVisibility(View.VISIBLE);

        ViewGroup contentFrame = (ViewGroup) view.findViewById(R.id.fl_root);
        // The bridge is built before configuring, and it reads the ad IDs and flags from
        // loadArguments.
        mainWebView = createWebView(0, true);
        gameCenterJs = createGameCenterJs(mainWebView);
        configureWebView(mainWebView,true);
        WebUtil.addJsInterface(mainWebView, gameCenterJs, "AGC");
        // Index 0 puts the page beneath the frame's other children, such as the progress and
        // loading overlays.
        contentFrame.addView(mainWebView, 0);
        mainWebView.loadUrl(url);

        // swallow clicks while the loading overlay is shown
        loadingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Goes straight to closeGame, without the confirmBack check that the back key applies.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeGame();
            }
        });

        // Pausing the popup WebView is what silences the game; the icon shows the new state, and
        // with no game open the tap does nothing.
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWebView != null) {
                    if (soundEnabled) {
                        muteButton.setImageResource(R.drawable.vector_drawable_ic_sound_02);
                        popupWebView.onPause();
                    } else {
                        muteButton.setImageResource(R.drawable.vector_drawable_ic_sound_01);
                        popupWebView.onResume();
                    }
                    soundEnabled = !soundEnabled;
                }
            }
        });

        // Builds the dialog from the active game in H5CacheDataManger.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameItem gameItem = H5CacheDataManger.getInstance().loadActiveGame(getContext());
                GameControlDialog dialog = new GameControlDialog(getContext(), new GameControlDialog.OperationCallBack() {
                    @Override
                    public void onAddShortcut() {
                        // The data is kept in shortCutData so onResume can finish adding the
                        // shortcut after returning from the system's shortcut flow.
                        shortCutData = new CloseRep.ShortCutData();
                        shortCutData.setGameId(gameItem.getGameId());
                        shortCutData.setName(gameItem.getName());
                        shortCutData.setIcon(gameItem.getIconUrl());
                        shortCutHelper.loadIconAndAddShortCut(getActivity(), Long.parseLong(shortCutData.getGameId()),
                                shortCutData.getName(), shortCutData.getIcon());
                    }

                    @Override
                    public void onShare() {
                        // Builds a Firebase dynamic link to the game's page keyed by its game ID,
                        // with Android parameters and a minimum app version, then shares the
                        // decoded link through a chooser.
                        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance().createDynamicLink();
                        Uri uri = Uri.parse("https://portal.example/opengame/" + gameItem.getGameId());
                        builder.setLink(uri);
                        builder.setDomainUriPrefix("https://links.example");
                        DynamicLink.AndroidParameters.Builder androidParams = new DynamicLink.AndroidParameters.Builder("com.example.launcher");
                        androidParams.setMinimumVersion(10000008);
                        builder.setAndroidParameters(androidParams.build());
                        String url = builder.buildDynamicLink().getUri().toString();
                        String decode = URLDecoder.decode(url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
                        intent.putExtra(Intent.EXTRA_TEXT, decode);
                        startActivity(Intent.createChooser(intent, "Share"));
                    }
                }, gameItem.getIconUrl(), gameItem.getName(), gameItem.getGameDesc());
                dialog.show();
            }
        });

        handleDeepLink(getActivity().getIntent());

    }

    /**
     * Full-size, top-aligned layout with the given top margin; returns null if the WebView cannot
     * be built, since every Throwable is caught.
     */
    private WebView createWebView(int topMargin, boolean isMainWebView) {
        WebView webView = null;
        try {
            webView = new WebView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.TOP;
            layoutParams.topMargin = topMargin;
            webView.setLayoutParams(layoutParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return webView;
    }

    /**
     * Canonical paths are compared, so "../" parts and symbolic links resolve first. Example: base
     * /c/game/Foo with "img/a.png" returns /c/game/Foo/img/a.png; "../x" resolves to /c/game/x,
     * fails the prefix test and throws IOException.
     */
    private static File resolveInside(String basePath, String relativePath) throws IOException {
        File base = new File(basePath).getCanonicalFile();
        File target = new File(base, relativePath).getCanonicalFile();
        // The separator is added so a sibling such as /c/game/Foo2 does not pass as inside
        // /c/game/Foo.
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Path outside of " + base.getPath() + ": " + relativePath);
        }
        return target;
    }

    /**
     * Applies WebUtil's settings and attaches the shared clients, building each client on first
     * use.
     */
    private void configureWebView(WebView webView, boolean isMainWebView) {
        WebUtil.configure(webView, isMainWebView, debugWebView);

        webView.setFocusableInTouchMode(true);

        if (BuildCfg.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setAlwaysDrawnWithCacheEnabled(true);
        }

        if (chromeClient == null) {
            chromeClient = new BrowserWebChromeClient();
        }

        if (webViewClient == null) {
            webViewClient = new BrowserWebViewClient() {
                // Runs for every WebView using the shared client, the main page and game windows
                // alike.
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    System.currentTimeMillis();

                    // Queued behaviors are sent through the main bridge once any page finishes,
                    // then the queue is emptied.
                    Iterator<ReportItemClientBehavior> iterator = pendingBehaviors.iterator();
                    while (iterator.hasNext()) {
                        ReportItemClientBehavior item = iterator.next();
                        LogUtil.debug(TAG, "\u6df1\u5ea6\u94fe\u63a5,\u7f13\u5b58\u4e0a\u62a5");
                        gameCenterJs.report(item);
                    }
                    pendingBehaviors.clear();

                    // Destroys every WebView child of the container except the last one and the
                    // one that just finished. Example: with A, B, C where B finishes, the loop
                    // covers A and B, destroys A, skips B and leaves C.
                    if (view != null) {
                        int childCount = webContainer.getChildCount();

                        if (childCount > 1) {
                            for (int ix = 0; ix < childCount - 1; ix++) {
                                View c = webContainer.getChildAt(ix);
                                if (c instanceof WebView && c != view) {
                                    destroyWebView((WebView)c);
                                }
                            }
                        }
                    }

                    pageFinished = true;

                    // Taken and cleared before posting, so the jump address loads only once, 1600
                    // ms after this finish.
                    final String jump = jumpUrl;
                    jumpUrl = null;

                    if (!TextUtils.isEmpty(jump)) {
                        mainWebView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mainWebView.loadUrl(jump);
                            }
                        }, 1600);
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    LogUtil.info("TAG_WEB_INTERRUPT","onReceivedError\u8c03\u7528,failingUrl\u4e3a" + failingUrl);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                // Used only below API 21; the file path is the text after "<gameName>/" in the
                // URL. Example: game "Foo" and ".../Foo/img/a.png" map to <external
                // cache>/game/Foo/img/a.png with suffix "png".
                @Nullable
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                    if (Build.VERSION.SDK_INT < 21) {
                        LogUtil.debug("TAG_WEB_INTERRUPT", "shouldInterceptRequest:" + url);
                        GameItem gameItem = H5CacheDataManger.getInstance().loadActiveGame(getContext());
                        try{
                            WebResourceResponse response;
                            String suffix;
                            FileInputStream fileInputStream;
                            String[] res;
                            res = url.split("\\.");
                            String gameName = gameItem.getName();
                            // Throws when the URL has no "<gameName>/" part; the catch then falls
                            // through to the default handling.
                            String folderName = url.split(gameName + "/")[1];
                            // Dots in the host count too, so any URL with a dot passes this test.
                            if (res.length > 1) {
                                // serve the file from the unpacked game in the external cache
                                suffix = res[res.length - 1];
                                String gameDir = getContext().getExternalCacheDir().getAbsolutePath() + "/game/" + gameName;
                                String gameCachePath = gameDir + "/" + folderName;
                                LogUtil.debug("TAG_WEB_INTERRUPT", "gameCachePath\u4e3a:" + gameCachePath);
                                fileInputStream = new FileInputStream(resolveInside(gameDir, folderName));
                                response = new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix), "utf-8", fileInputStream);
                                LogUtil.debug("TAG_WEB_INTERRUPT", "suffix\u4e3a:" + suffix);
                                return response;
                            }
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The default returns null, so the WebView fetches from the network.
                        WebResourceResponse response = super.shouldInterceptRequest(view, url);
                        LogUtil.info("TAG_WEB_INTERRUPT", "\u6ca1\u62e6\u622a\u6210:" + url);
                        return response;
                    } else {
                        return super.shouldInterceptRequest(view, url);
                    }
                }

                // Used from API 21; the URL is decoded before matching, so escaped characters in a
                // path match the file names on disk.
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    if (Build.VERSION.SDK_INT >= 21) {
                        String url = request.getUrl().toString();
                        url = URLDecoder.decode(url);
                        GameItem gameItem = H5CacheDataManger.getInstance().loadActiveGame(getContext());
                        LogUtil.debug("TAG_WEB_INTERRUPT", "shouldInterceptRequest:" + JsonUtil.toJson(request));
                        // In the test environment, game-center pages are taken from a different
                        // host.
                        boolean isTestEnv = GameCenterEnvironment.getInstance().isTestEnv();

                        try{
                            WebResourceResponse response;
                            String suffix;
                            FileInputStream fileInputStream;
                            String folderName;
                            String[] res;
                            String devHost = (isTestEnv) ? "http://10.0.2.237" : "https://h5.portal.example";
                            if (url.startsWith("https://res.cdn.example/")) {
                                // game resources: served from the unpacked game in the external cache
                                URL u = new URL(url);
                                // When there is no query, getQuery returns null and the replace
                                // looks for "?null", so the URL stays as it was.
                                String query = u.getQuery();
                                url = u.toString().replace("?" + query, "");
                                res = url.split("\\.");

                                String gameName = gameItem.getName();
                                String gameId = gameItem.getGameId();
                                // Strips "<protocol>://<host>/<gameId>/". Example:
                                // ".../123/js/main.js?v=2" loses "?v=2" and gives "js/main.js"
                                // with suffix "js", read from game/<name>/js/main.js.
                                folderName = url.replace(u.getProtocol() + "://" + u.getHost() + "/" + gameId + "/", "");
                                if (res.length > 1) {
                                    suffix = res[res.length - 1];
                                    String gameDir = getContext().getExternalCacheDir().getAbsolutePath() + "/game/" + gameName;
                                    String gameCachePath = gameDir + "/" + folderName;
                                    LogUtil.debug("TAG_WEB_INTERRUPT", "gameCachePath\u4e3a:" + gameCachePath);
                                    fileInputStream = new FileInputStream(resolveInside(gameDir, folderName));
                                    response = new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix), "utf-8", fileInputStream);
                                    LogUtil.debug("TAG_WEB_INTERRUPT", "suffix\u4e3a:" + suffix + ";mimeType\u4e3a" + MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix));
                                    return response;
                                }
                            } else if (url.startsWith(devHost)) {
                                // game center pages: served from the offline package in the external cache
                                URL u = new URL(url);
                                // Same query stripping; the path after the page host is looked up
                                // under gccenter/offline in the external cache.
                                String query = u.getQuery();
                                url = u.toString().replace("?" + query, "");
                                res = url.split("\\.");
                                folderName = url.replace(devHost + "/", "");
                                if (res.length > 1) {
                                    suffix = res[res.length - 1];
                                    String gcDir = getContext().getExternalCacheDir().getAbsolutePath() + "/gccenter/offline";
                                    String gcCachePath = gcDir + "/" + folderName;
                                    LogUtil.debug("TAG_WEB_INTERRUPT", "gcCachePath\u4e3a:" + gcCachePath);
                                    fileInputStream = new FileInputStream(resolveInside(gcDir, folderName));
                                    // MimeTypeMap returns null for an unknown extension; every
                                    // file is served with a utf-8 charset.
                                    response = new WebResourceResponse(MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix), "utf-8", fileInputStream);
                                    LogUtil.debug("TAG_WEB_INTERRUPT", "suffix\u4e3a:" + suffix + ";mimeType\u4e3a" + MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix));
                                    return response;
                                }
                            }
                        }catch (Exception e) {
                            // A missing file, a path outside the folder or a bad URL all end here
                            // and fall back to the network.
                            e.printStackTrace();
                        }
                        WebResourceResponse response = super.shouldInterceptRequest(view, request);
                        LogUtil.info("TAG_WEB_INTERRUPT", "\u6ca1\u62e6\u622a\u6210:" + url);
                        return response;
                    } else {
                        return super.shouldInterceptRequest(view, request);
                    }
                }
            };
        }

        // Set on every WebView, including ones whose clients already exist.
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Reuses the cached GoogleAuth, so the bridge bound when it was built receives the result;
     * onActivityResult drops it, so the next login builds a new one.
     */
    private void startGoogleLogin(IGameCenterJS gameCenterJs) {
        GoogleAuth googleAuth = getGoogleAuth(gameCenterJs);
        if (googleAuth != null) {
            googleAuth.signIn();
        }
    }

    /**
     * The fragment is passed as the listener, so every bridge sends its window and sign-in
     * requests here.
     */
    private IGameCenterJS createGameCenterJs(WebView webView) {
        return new IGameCenterJS(getActivity(), adContainer, webView, appId, interstitialAdId,
                rewardAdId, navBarEnabled, tabBarEnabled, appType, blockAd, blockRewardAd,blockInterstitialAd, this);
    }

    /**
     * Acts only on ACTION_DOWN while the main WebView exists; the menu and back keys are consumed,
     * and any other key returns false.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {

        int action = event.getAction();

        if (mainWebView != null && action == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    // Runs the page's open_menu function in the main WebView even while a game is
                    // open.
                    mainWebView.loadUrl("javascript:open_menu()");
                    return true;
                case KeyEvent.KEYCODE_BACK:
                    // the page decides what back does: close, or offer a home screen shortcut first
                    getActiveJs().confirmCloseWebview(new WebUtil.JSCallBack() {
                        // The reply is JSON parsed into CloseRep; a null result goes back at once,
                        // "close" goes back, "shortcut" may offer a home-screen icon, and any
                        // other action does nothing.
                        @Override
                        public void onResult(String data) {
                            String action = "";
                            LogUtil.debug(TAG, "\u540e\u9000,js\u8fd4\u56dedata\u4e3a:" + data);
                            CloseRep rep = JsonUtil.fromJson(data, CloseRep.class);
                            if (rep != null) {
                                action = rep.getAction();
                                switch (action) {
                                    case "close":
                                        handleBack();
                                        break;
                                    case "shortcut":
                                        // The preference defaults to true, so the dialog may show
                                        // until it is turned off.
                                        boolean dialogShow = GCSharedPref.getBoolean(getContext(), "SHORTCUT_ICON_DIALOG_SHOW",true);
                                        LogUtil.debug(TAG, "sp\u5f39\u7a97\u662f\u5426\u663e\u793a:" + dialogShow);
                                        CloseRep.ShortCutData shortCutData = rep.getData();
                                        GameWebFragment.this.shortCutData = shortCutData;
                                        // The reply's data is stored before this check, so
                                        // onResume still receives it even when the icon exists and
                                        // the press goes back.
                                        boolean exist = LaunchDataMgr.getInstance().isIconExists(getContext(), shortCutData.getGameId());
                                        if (exist) {
                                            LogUtil.debug(TAG, "icon\u5df2\u7ecf\u5b58\u5728\u4e86");
                                            handleBack();
                                            return;
                                        }
                                        // When the dialog is allowed but the reply's confirm flag
                                        // is false, this press does nothing more.
                                        if (dialogShow) {

                                            if (rep.getData().isConfirm()) {
                                                LogUtil.debug(TAG, "\u5f00\u59cb\u5f39\u7a97");
                                                LanuchIconConfirmDialog lanuchIconConfirmDialog = new LanuchIconConfirmDialog(getActivity(), new LanuchIconConfirmDialog.OnOperationListener() {
                                                    // Starts adding the shortcut; onResume finishes it
                                                    // from the stored data.
                                                    @Override
                                                    public void onConfirm() {
                                                        shortCutHelper.loadIconAndAddShortCut(getActivity(), Long.parseLong(GameWebFragment.this.shortCutData.getGameId()),
                                                                GameWebFragment.this.shortCutData.getName(), GameWebFragment.this.shortCutData.getIcon());
                                                    }

                                                    // Declining closes the game instead, clearing
                                                    // fullscreen first; with no game open it does
                                                    // nothing.
                                                    @Override
                                                    public void onCancel() {
                                                        if(popupWebView == null) {
                                                            return;
                                                        }

                                                        boolean fullscreen = false;
                                                        Object tag = popupWebView.getTag(optionsTagId);
                                                        if (tag instanceof WebViewOptions) {
                                                            try {
                                                                WebViewOptions options = (WebViewOptions) tag;
                                                                fullscreen = options.fullscreen;
                                                            } catch (Exception e){
                                                                e.printStackTrace();
                                                            }
                                                        }

                                                        if (fullscreen) {
                                                            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                                        }

                                                        closeGame();

                                                    }
                                                });
                                                lanuchIconConfirmDialog.setData(shortCutData);
                                                lanuchIconConfirmDialog.show();
                                            }

                                        } else {
                                            LogUtil.debug(TAG, "\u52fe\u9009\u4e0d\u518d\u663e\u793a\uff0c\u5c31\u4e0d\u5904\u7406\u4e86");
                                            handleBack();
                                        }

                                        break;
                                    default:
                                        break;

                                }
                            } else {
                                // A reply that does not parse is treated like "close".
                                handleBack();
                            }
                        }
                    });
                    // Back is consumed right away; what it does is settled later in the callback.
                    return true;
                default:
                    break;
            }
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Request 10000 comes from launchFileChooser; every other code goes to Google sign-in.
        if (requestCode == 10000) {
            if (uploadMessage == null && uploadMessageArray == null) {
                return;
            }
            Uri result = null;
            // A cancelled pick or missing data leaves result null, and null is still delivered so
            // the page's chooser call ends.
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            // The array callback wins when both are set; each callback is answered once and then
            // cleared.
            if (uploadMessageArray != null) {
                handleFileChooserResult(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        } else {
            // If no GoogleAuth exists yet, one is built here with no bridge; after passing on the
            // result, the cached instance is dropped.
            GoogleAuth googleAuth = getGoogleAuth(null);
            if (googleAuth != null) {
                googleAuth.onActivityResult(requestCode, resultCode, data);
                this.googleAuth = null;
            }
        }
    }

    /**
     * Examples: same url after a finished load with a jump loads only the jump; same url
     * containing "playGame" reloads it; same url otherwise loads nothing; a new url, or one still
     * loading, is loaded.
     */
    public void reloadWithIntent(Intent newIntent) {
        String oldUrl = url;
        loadArguments(newIntent);

        if (url != null && mainWebView != null) {
            if (url.equals(oldUrl) && pageFinished) {
                if (!TextUtils.isEmpty(jumpUrl)) {
                    String jump = jumpUrl;
                    jumpUrl = null;
                    mainWebView.loadUrl(jump);
                } else if (url.contains("playGame")) {
                    mainWebView.loadUrl(url);
                }
            } else {
                // Timers were already reset by loadArguments, and the deep-link check runs after
                // the load for either branch.
                mainWebView.loadUrl(url);
            }
        }

        handleDeepLink(newIntent);
    }

    /**
     * Built lazily and only when a server client ID was passed in; without one it returns null and
     * sign-in does not start.
     */
    private GoogleAuth getGoogleAuth(IGameCenterJS gameCenterJs) {
        if (googleAuth == null && !TextUtils.isEmpty(googleServerClientId)) {
            googleAuth = new GoogleAuth(getActivity(), googleServerClientId,
                    new OAuthCallback("google", gameCenterJs, progressView));
        }

        return googleAuth;
    }

    /**
     * Multiple picks come as ClipData; a non-null data string replaces them with that single Uri.
     * Example: three images with no data string give three Uris. A cancel delivers null.
     */
    @TargetApi(21)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;
        if (requestCode == 10000 && uploadMessageArray != null) {
            if (resultCode == Activity.RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            uploadMessageArray.onReceiveValue(results);
            uploadMessageArray = null;
        }
    }

    /**
     * Chrome client shared by every WebView; it opens and closes windows, shows alerts, tracks
     * load progress and starts file pickers.
     */
    private class BrowserWebChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            closeWindow(window);
        }

        /**
         * Every request for a new window becomes a game window; createGameWebView returns it
         * through the message's transport, without options, so fullscreen stays as it was.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            WebView newWebView = createGameWebView(resultMsg, null);
            MLog.debug(TAG, "onCreateWindow: " + view + " - " + newWebView);
            return true;
        }

        /**
         * Non-cancelable dialog; the page's alert call stays blocked until OK confirms the result.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            Dialog dialog = DialogUtils.showDialog(view.getContext(), message, null,
                    android.R.string.ok, 0, (dialogInterface, i) -> {
                        dialogInterface.dismiss();
                        result.confirm();
                    }, null);
            dialog.setCancelable(false);
            dialog.show();
            return true;
        }

        /**
         * Progress from any WebView drives the same bar; reaching 100 also hides the first-load
         * progress view.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (webLoadingBar == null) {
                return;
            }

            if (newProgress < 100) {
                webLoadingBar.setProgress(newProgress);
                webLoadingBar.setVisibility(View.VISIBLE);

            } else {
                webLoadingBar.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);

            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * Keeps the callback for onActivityResult and always opens an image picker, whatever the
         * accept types; returning true means the fragment will answer the callback.
         */
        @Override
        @Keep
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            uploadMessageArray = filePathCallback;
            launchFileChooser();
            return true;
        }

        @Keep
        protected void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadMessage = valueCallback;
            launchFileChooser();
        }

        private void launchFileChooser() {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // Request code 10000 is the one onActivityResult checks for.
            startActivityForResult(Intent.createChooser(intent, "Image Chooser"), 10000);
        }

        @Keep
        protected void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            uploadMessage = valueCallback;
            launchFileChooser();
        }

        @Keep
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadMessage = valueCallback;
            launchFileChooser();
        }

    }

    /**
     * The bridge is attached before the transport hands the view to the page, so "AGC" exists once
     * the new window loads. The new view replaces popupWebView and windowGameCenterJs.
     */
    private WebView createGameWebView(@Nullable Message message, @Nullable WebViewOptions options) {
        WebView newWebView = createWebView(0, false);
        windowGameCenterJs = createGameCenterJs(newWebView);
        configureWebView(newWebView, false);
        WebUtil.addJsInterface(newWebView, windowGameCenterJs, "AGC");
        // Only onCreateWindow passes a message; its object holds the transport that the page is
        // waiting on.
        if (message != null) {
            ((WebView.WebViewTransport)message.obj).setWebView(newWebView);
            message.sendToTarget();
        }

        // Options are kept as a tag for later back handling, and the window's fullscreen flag is
        // set or cleared to match.
        if (options != null) {
            try {
                newWebView.setTag(optionsTagId, options);
                if (options.fullscreen) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A new game starts unmuted, with the icon reset to match.
        soundEnabled = true;
        muteButton.setImageResource(R.drawable.vector_drawable_ic_sound_01);
        popupWebView = newWebView;

        // Added later on the container's queue, last among its children, so it draws above them;
        // onPageFinished treats the last child specially.
        webContainer.post(() -> {
            webContainer.addView(newWebView);
            newWebView.requestFocus();
        });
        return newWebView;
    }

    /**
     * Posted, so the download thread can call it directly; progress is a fraction of one.
     */
    private void showGameLoading(double progress) {
        LogUtil.debug(TAG, "showGameLoading\u8c03\u7528,progress\u4e3a" + progress );
        handler.post(new Runnable() {
            @Override
            public void run() {
                GameItem gameItem = H5CacheDataManger.getInstance().loadActiveGame(getContext());
                loadingLayout.setVisibility(View.VISIBLE);
                // Example: 0.456 becomes 45, shown on the bar and in the text.
                int progressInt = (int) (progress*100);
                loadingProgress.setProgress(progressInt);

                Context context = getContext();
                // The overlay is shown before this check; the text and icon are skipped once the
                // fragment has no context.
                if (context == null) {
                    return;
                }

                String loadingTxt = context.getString(R.string.sdk_downloading, "" + progressInt);
                loadingText.setText(loadingTxt);

                // Reloads the active game's icon on every progress update.
                Glide.with(context).load(gameItem.getIconUrl())
                        .centerCrop()
                        .into(gameIcon);
            }
        });
    }

    /**
     * Posted from the download thread once the file is fetched, replacing the percentage text
     * while the package is unzipped.
     */
    private void showUnzipLoading() {
        LogUtil.debug(TAG, "showUnzipLoading\u8c03\u7528");
        handler.post(new Runnable() {
            @Override
            public void run() {
                loadingText.setText(R.string.sdk_startgame);
            }
        });

    }

    /**
     * Posted so sign-in starts on the handler's thread, whichever thread the bridge calls from.
     */
    @Override
    public void onThirdOAuth(String provider, IGameCenterJS callback) {
        handler.post(() -> {
            if ("google".equals(provider)) {
                startGoogleLogin(callback);
            } else if ("facebook".equals(provider)) {
                startFacebookLogin(callback);
            }
        });
    }

    /**
     * A new FacebookAuth is built for each login, with the requesting bridge bound to its
     * callback.
     */
    private void startFacebookLogin(IGameCenterJS gameCenterJs) {
        FacebookAuth facebookAuth = new FacebookAuth(getContext(), 360, 360,
                new OAuthCallback("facebook", gameCenterJs, progressView));
        facebookAuth.signIn();
    }

    /**
     * Sends a sign-in outcome to one bridge as notifyThirdOAuth, with the provider name, and shows
     * the given view while sign-in runs.
     */
    private static class OAuthCallback implements SocialAuthCallback {

        private final String provider;
        private final IGameCenterJS js;
        private final View loadingView;

        public OAuthCallback(String provider, IGameCenterJS js, View loadingView) {
            this.provider = provider;
            this.js = js;
            this.loadingView = loadingView;
        }

        /**
         * The same view is hidden again in onFinish.
         */
        @Override
        public void onStart() {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Failure carries no user data, only the error string.
         */
        private void notifyError(String error) {
            notifyResult(false, null, null, error);
        }

        private void notifyResult(boolean success, String userId, String email, String errorCode) {
            if (js != null) {
                js.notifyThirdOAuth(provider, success, userId, email, errorCode);
            }
        }

        /**
         * A null account is reported as a failure with the same code as onError.
         */
        @Override
        public void onSuccess(SocialAuthAccount account) {
            if (account != null) {
                notifyResult(true, account.getUserId(), account.getToken(), null);
            } else {
                notifyError(String.valueOf(30031));
            }
        }

        @Override
        public void onFinish() {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(Object reason) {
            notifyError(String.valueOf(30031));
        }

        /**
         * ApiException failures append the status code after "30030."; all other exceptions get
         * the plain code.
         */
        @Override
        public void onException(Exception exception) {
            if (exception instanceof ApiException) {
                notifyError("30030." + ((ApiException) exception).getStatusCode());
            } else {
                notifyError(String.valueOf(30031));
            }
        }

    }

    /**
     * Unpacks a downloaded game package.
     *
     * @param srcPath path of the zip file
     * @param destPath folder to unpack into
     * @param gameId password of an encrypted package
     * @throws ZipException if unpacking fails
     */
    private void unzipGame(String srcPath, String destPath, String gameId) throws ZipException {
        // destPath receives every entry of the archive.
        ZipFile zipFile = new ZipFile(srcPath);
        // The caller passes the game ID as text, so an encrypted package must use it as its
        // password.
        if (zipFile.isEncrypted()) {
            zipFile.setPassword(gameId.toCharArray());
        }
        zipFile.extractAll(destPath);
    }

    /**
     * Opens a game window requested by the page.
     * @param url address loaded when the game has no offline package
     * @param name window name, used to close it later
     * @param options window options
     */
    @Override
    public void onOpenWebview(String url, String name, WebViewOptions options) {
        // Posted so the window is built on the handler's thread, whichever thread the bridge calls
        // from.
        handler.post(new Runnable() {
            @Override
            public void run() {

                // A click is reported only for games that have an offline package and a non-zero
                // ID, and before the network check, so it is sent even when offline.
                if (!TextUtils.isEmpty(options.encryptedOfflineUrl) && options.gid != 0) {
                    ReportItemBehavior reportItemBehavior = new ReportItemBehavior("click", "" + options.gid);
                    gameCenterJs.report(reportItemBehavior);
                }

                // Offline, no window opens at all.
                if (!DeviceUtil.isNetworkConnected(getContext())) {
                    ToastUtils.showToast(R.string.gamect_network_error);
                    return;
                }

                if (getActivity() == null) {
                    return;
                }

                // Game timing starts here; paused time builds up again from zero.
                gameStartTime =System.currentTimeMillis();
                gameInvalidTime = 0;

                // Orientation changes only for the two known values; any other keeps the current
                // one.
                if (options.orientation == WebViewOptions.ORIENTATION_LANDSCAPE) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else if (options.orientation == WebViewOptions.ORIENTATION_PORTRAIT) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                // The active game from H5CacheDataManger supplies the name and ID used below.
                GameItem gameItem = H5CacheDataManger.getInstance().loadActiveGame(getContext());
                gameItemMap.put(gameItem.getGameId(), gameItem);
                // Made before deciding how to load, so the window exists even if decryption fails
                // below.
                WebView webView = createGameWebView(null, options);

                if (webView != null) {

                    LogUtil.info(TAG, "\u9996\u9875\u5173\u95ed\u5b9a\u65f6\u5668");
                    String gcCacheBase64Data = options.encryptedOfflineUrl;
                    String isItRefresh = "-1";
                    // No offline package: the game loads straight from url.
                    if (TextUtils.isEmpty(gcCacheBase64Data)) {
                        LogUtil.info(TAG, "1.\u79bb\u7ebf\u5305\u5730\u5740\u4e3a\u7a7a");
                        controlLayout.setVisibility(View.VISIBLE);
                        webView.loadUrl(url);
                    } else {
                        // The package address is decrypted with the device ID; an empty result
                        // stops here with an error toast.
                        String downLoadAddress = EncriptUtil.decrypt(gcCacheBase64Data, DeviceUtil.getDeviceId(getContext()));
                        if (TextUtils.isEmpty(downLoadAddress)) {
                            LogUtil.info(TAG, "\u89e3\u5bc6\u64cd\u4f5c\u51fa\u95ee\u9898");
                            ToastUtils.showToast(R.string.err_txt_url);
                            return;
                        }
                        controlLayout.setVisibility(View.VISIBLE);
                        LogUtil.debug(TAG, "1.\u79bb\u7ebf\u5305\u5730\u5740\u4e3a:" + downLoadAddress);
                        String gameName = gameItem.getName();
                        final String gameCachePath = getContext().getExternalCacheDir().getAbsolutePath() + "/game/" + gameName;
                        LogUtil.debug(TAG, "\u79bb\u7ebf\u5305\u89e3\u538b\u5730\u5740\u4e3a:" + gameCachePath);
                        // the package is downloaded again unless it is unpacked and its stored data is unchanged
                        File ziped = new File(gameCachePath);
                        // Stored under the game's name by the unzip step after a successful
                        // unpack.
                        String oldBase64Data = "";
                        if (ziped.exists()) {
                            LogUtil.debug(TAG, "2.\u79bb\u7ebf\u5305\u89e3\u538b\u5730\u5740\u5b58\u5728");
                            oldBase64Data = GCSharedPref.getString(getContext(), gameName, "");
                            // Example: same stored string and an existing folder set "0", so the
                            // game loads from its unpacked files without a download.
                            if (oldBase64Data.equals(gcCacheBase64Data)) {
                                LogUtil.debug(TAG, "2.1.base64\u4e00\u81f4");
                                isItRefresh = "0";
                            } else {
                                LogUtil.debug(TAG, "2.2.base64\u4e0d\u4e00\u81f4");
                            }
                        } else {
                            LogUtil.debug(TAG, "2.\u79bb\u7ebf\u5305\u89e3\u538b\u5730\u5740\u4e0d\u5b58\u5728");
                        }

                        if (!isItRefresh.equals("0")) {
                            LogUtil.info(TAG, "3.\u9700\u8981\u4e0b\u8f7d");
                            String filePath = gameCachePath + ".zip";
                            showGameLoading(0);
                            // Download on an io thread, unzip on a new thread, then load on the
                            // main thread; bindToLifecycle ends the chain with the fragment, and a
                            // failure in any step goes to onError.
                            Observable.just("")
                                    .observeOn(Schedulers.io())
                                    .compose(GameWebFragment.this.bindToLifecycle())
                                    .doOnNext(new Consumer<String>() {
                                        @Override
                                        public void accept(String ignored) throws IOException {
                                            // Reports "clickdown", then "down" and the elapsed
                                            // time once downloadFile returns, before the unzip
                                            // text is shown.
                                            gameCenterJs.report(new ReportItemBehavior("clickdown", "" + options.gid));
                                            long start = System.currentTimeMillis();
                                            LogUtil.debug(TAG, "\u4e0b\u8f7d\u5f00\u59cb");
                                            DownloadUtil.Companion.downloadFile(downLoadAddress, filePath, new DownloadUtil.Companion.DownLoadListener() {
                                                @Override
                                                public void onProgress(double progress, boolean isFinished) {
                                                    showGameLoading(progress);
                                                    LogUtil.debug(TAG, "\u4e0b\u8f7d\u8fdb\u5ea6\u4e3a" + progress + "\u662f\u5426\u5b8c\u6210:" + isFinished);
                                                }
                                            });
                                            gameCenterJs.report(new ReportItemBehavior("down", "" + options.gid));
                                            LogUtil.debug(TAG, "\u4e0b\u8f7d\u7ed3\u675f,gameid\u4e3a:" + options.gid);
                                            long costTime = System.currentTimeMillis() - start;
                                            ReportItemTime reportItemTime = new ReportItemTime("down", "" + options.gid, costTime);
                                            LogUtil.debug(TAG, "\u4e0b\u8f7d\u7ed3\u675f\u4e0a\u62a5");
                                            gameCenterJs.report(reportItemTime);
                                            showUnzipLoading();
                                        }
                                    })
                                    .observeOn(Schedulers.newThread())
                                    .doOnNext(new Consumer<String>() {
                                        @Override
                                        public void accept(String ignored) throws ZipException {
                                            // The package is unzipped over the cache folder, and
                                            // the data string is stored only after a successful
                                            // unzip, so a failed unzip forces a new download next
                                            // time.
                                            unzipGame(filePath, gameCachePath, "" + options.gid);
                                            LogUtil.debug(TAG, "\u89e3\u538b\u7ed3\u675f");
                                            GCSharedPref.putString(getContext(), gameName, gcCacheBase64Data);
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnNext(new Consumer<String>() {
                                        // The entry page is built from the game ID, so the
                                        // resource interceptor strips "<host>/<gameId>/" and
                                        // serves index.html from the unpacked folder.
                                        @Override
                                        public void accept(String ignored) {
                                            boolean netWork = DeviceUtil.isNetworkConnected(getContext());
                                            LogUtil.debug(TAG, "netWork\u4e3a:" + netWork);
                                            String gameUrl = "https://res.cdn.example" + "/" + gameItem.getGameId() + "/" +"index.html" ;
                                            LogUtil.debug(TAG, "\u52a0\u8f7d\u5730\u5740\u4e3a:" + gameUrl);
                                            dismissLoading();

                                            webView.loadUrl(gameUrl);
                                            gameCenterJs.report(new ReportItemBehavior("start", "" + options.gid));

                                        }
                                    })
                                    .subscribe(new Observer<String>() {
                                        // Kept so the back key can stop the chain while it runs.
                                        @Override
                                        public void onSubscribe(@io.reactivex.annotations.NonNull Disposable d) {
                                            disposable = d;
                                        }

                                        @Override
                                        public void onNext(@io.reactivex.annotations.NonNull String ignored) {

                                        }

                                        // Any failure shows a network-error toast and hides the
                                        // overlay, while the empty window stays open.
                                        @Override
                                        public void onError(@io.reactivex.annotations.NonNull Throwable e) {
                                            LogUtil.info(TAG, "onError:" + e.getMessage());
                                            ToastUtils.showToast(R.string.gamect_network_error);
                                            e.printStackTrace();
                                            dismissLoading();
                                        }

                                        @Override
                                        public void onComplete() {
                                            LogUtil.info(TAG, "onComplete");
                                        }
                                    });


                        } else {
                            LogUtil.debug(TAG, "3.\u4e0d\u9700\u8981\u4e0b\u8f7d");
                            // Same entry page as after a download, so the intercepted requests
                            // read the existing unpacked files.
                            String gameUrl = "https://res.cdn.example" + "/" + gameItem.getGameId() + "/" +"index.html" ;
                            LogUtil.debug(TAG, "\u52a0\u8f7d\u5730\u5740\u4e3a:" + gameUrl);
                            webView.loadUrl(gameUrl);
                            gameCenterJs.report(new ReportItemBehavior("start", "" + options.gid));
                        }
                    }

                    // Only named windows go in the map, so only they can be closed by name.
                    if (!TextUtils.isEmpty(name)) {
                        webViewMap.put(name, webView);
                    }
                }
            }
        });



    }

    /**
     * Closes a window requested by the page, either the given WebView or the one opened under the given name.
     * @param webView window to close when no name is given
     * @param name name given in openGame
     */
    @Override
    public void onWebviewClose(WebView webView, String name) {
        // With no name, the given view is closed; a name with no map entry closes nothing.
        if (TextUtils.isEmpty(name)) {
            if (webView != null) {
                closeWindow(webView);
            }
        } else {
            WebView view = webViewMap.get(name);
            if (view != null) {
                closeWindow(view);
            }
        }

    }

    /**
     * Hides the load bar, removes the view's name from the map, tells the main page through
     * GC.closeWebviewCallback, then destroys the view.
     */
    private void destroyWebView(WebView webView) {
        if (webLoadingBar != null) {
            webLoadingBar.setVisibility(View.GONE);
        }

        if (webView != null) {
            // An unnamed view leaves this empty, so the page receives GC.closeWebviewCallback("").
            String foundKey = "";
            Set<Map.Entry<String, WebView>> entries = webViewMap.entrySet();
            // Matched by identity, with the whole map scanned; if a view sits under several names,
            // only the last key found is removed.
            for (Map.Entry<String, WebView> entry : entries) {
                if (entry.getValue() == webView) {
                    foundKey = entry.getKey();
                }
            }

            if (!TextUtils.isEmpty(foundKey)) {
                webViewMap.remove(foundKey);
            }

            // Example: a window opened as "g1" runs GC.closeWebviewCallback("g1") in the main
            // page; errors here are caught so the view is still destroyed.
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("GC.closeWebviewCallback(\"")
                        .append(foundKey).append("\")");
                WebUtil.evaluateJS(mainWebView, builder.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Runs even when mainWebView is the view being destroyed, after its own callback was
            // evaluated.
            WebUtil.destroyWebView(webView);
        }
    }



}
