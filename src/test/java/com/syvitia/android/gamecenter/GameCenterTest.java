/*
 * Tests the game center's entry points under Robolectric: the intent the booster banner starts,
 * the page's alert dialog, the offline package download, and the JavaScript bridge the web
 * activity registers as "AGC". Tests that tap the banner start a StubServer and keep the earlier
 * StubServer.PROPERTY value so tearDown can put it back. tearDown also clears the static
 * GameCenter.callBack, which one test sets and which would otherwise carry into later tests.
 * Bridge tests find the page's WebView by walking the decor view, call the interface methods
 * directly, and read the last evaluated script to see what went back to the page.
 */
package com.syvitia.android.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.cylerix.android.keepsafe.ui.game.GameAccelerateActivity;
import com.cylerix.android.keepsecure.R;
import com.cylerix.android.stubserver.StubServer;
import com.syvitia.android.gamecenter.model.AppInitModel;
import com.syvitia.android.gamecenter.utils.DownloadUtil;
import com.syvitia.android.gamecenter.web.GameWebActivity;
import com.syvitia.android.gamecenter.web.IGameCenterJS;
import com.syvitia.android.gamecenter.web.model.JsAdParam;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import com.cylerix.android.keepsafe.TestSetup;


/**
 * The game-center banner in the game booster opens GameWebActivity on the portal, whose host
 * follows the server setting. The page loads in the WebView and its JS bridge reaches the
 * app's handlers (stored data, ads, close).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameCenterTest {

    /**
     * Stays null until tapTheBanner runs; tearDown uses that to skip the stop and the restore.
     */
    private StubServer stub;
    /**
     * A null here means the property was unset, so tearDown clears it; System.setProperty would
     * throw on a null value.
     */
    private String before;

    @Before
    public void setUp() {
        TestSetup.kvStore();
    }

    @After
    public void tearDown() {
        GameCenter.callBack = null;
        // Tests that never tapped the banner have no server to stop.
        if (stub == null) return;
        stub.stop();
        if (before == null) System.clearProperty(StubServer.PROPERTY); else System.setProperty(StubServer.PROPERTY, before);
    }

    /** Starts the stub server, taps the game-center banner in the game booster and returns the intent it started. */
    private Intent tapTheBanner() throws Exception {
        // Read before start() so that tearDown can restore whatever value was there.
        before = System.getProperty(StubServer.PROPERTY);
        stub = StubServer.start();
        GameAccelerateActivity activity = Robolectric.buildActivity(GameAccelerateActivity.class).setup().get();
        // The click on gameCenterLayout is what starts the next activity, which
        // getNextStartedActivity then returns.
        activity.findViewById(R.id.gameCenterLayout).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theBannerOpensThePortalOnTheConfiguredServer() throws Exception {
        com.pelrivik.android.base.utils.SPHelper.getInstance().remove("user_bean_key"); // no signed-in user: no game id
        Intent started = tapTheBanner();
        assertEquals(GameWebActivity.class.getName(), started.getComponent().getClassName());
        // The URL must be the stub server's, showing that the portal host follows the server
        // setting.
        assertEquals(stub.url(), started.getStringExtra("EXTRA_URL"));
        assertTrue(started.getBooleanExtra("EXTRA_NAVBAR", false));
        assertTrue(started.getBooleanExtra("EXTRA_TABBAR", false));
        // The default is true, so a missing extra also fails this check.
        assertFalse(started.getBooleanExtra("EXTRA_DEBUG_WEBVIEW", true)); // a release build: no remote WebView debugging
    }

    /** A signed-in user's numeric id is not taken for a game: the banner opens the portal itself. */
    @Test
    public void aSignedInUsersBannerOpensThePortalNotAGame() throws Exception {
        com.pelrivik.android.base.common.UserModel user = new com.pelrivik.android.base.common.UserModel();
        user.user_id = "100001";
        com.pelrivik.android.base.utils.SPHelper.getInstance().putObject("user_bean_key", user);
        // The finally removes the stored user even when the assertion fails, so later tests see no
        // signed-in user.
        try {
            Intent started = tapTheBanner();
            assertEquals(stub.url(), started.getStringExtra("EXTRA_URL"));
        } finally {
            com.pelrivik.android.base.utils.SPHelper.getInstance().remove("user_bean_key");
        }
    }

    /** A page's alert (onJsAlert) has OK alone: no divider is left beside the lone button. */
    @Test
    public void thePagesAlertShowsOkWithoutAStrayDivider() {
        // Only the OK button gets a text and a listener; the other button arguments are 0 and
        // null.
        android.app.Dialog alert = com.cylerix.common.dialog.DialogUtils.showDialog(RuntimeEnvironment.getApplication(), "Saved", null,
                android.R.string.ok, 0, (dialog, which) -> dialog.dismiss(), null);
        assertEquals(android.view.View.VISIBLE, alert.findViewById(com.cylerix.common.R.id.dialog_btn_ok).getVisibility());
        assertEquals(android.view.View.GONE, alert.findViewById(com.cylerix.common.R.id.dialog_line_cancel).getVisibility());
        assertEquals(android.view.View.GONE, alert.findViewById(com.cylerix.common.R.id.dialog_line_neutral).getVisibility());
    }

    /** A game's offline package sent without a length (chunked) is downloaded whole. */
    @Test
    public void anOfflinePackageSentInChunksIsDownloaded() throws Exception {
        // Every byte is 7 and the size is known, so the file length alone shows whether the whole
        // body arrived.
        byte[] body = new byte[10000];
        java.util.Arrays.fill(body, (byte) 7);
        // Port 0 lets the system pick a free port, which getAddress().getPort() reads back for the
        // URL.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.zip", exchange -> {
            // A response length of 0 makes the JDK server send the body with chunked transfer
            // encoding.
            exchange.sendResponseHeaders(200, 0); // no Content-Length
            try (java.io.OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
        try {
            java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "game/g.zip");
            // The progress listener is ignored; the length is checked straight after this call
            // returns.
            DownloadUtil.Companion.downloadFile("http://127.0.0.1:" + server.getAddress().getPort() + "/game.zip", file.getPath(), (progress, complete) -> { });
            assertEquals(body.length, file.length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void thePageLoadsAndItsBridgeReachesTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // Collects the adUnitId of each ad request that reaches the app's handler.
        List<String> ads = new ArrayList<>();
        GameCenter.callBack = new GameCallBack() {
            @Override public void onAppInit(AppInitModel appInitModel) { }
            @Override public void onAd(JsAdParam adParam) { ads.add(adParam.adUnitId); }
            @Override public void onUrl(String url) { }
            @Override public void onAdResult(JsAdParam adParam, boolean isOpenSuccess) { }
        };
        // The intent is built directly with prod env and app id 42, so no stub server or banner is
        // involved.
        Intent intent = new GameCenter.Builder().setEnv(GameCenter.envProd).setAppId("42").buildIntent(app);
        ActivityController<GameWebActivity> controller = Robolectric.buildActivity(GameWebActivity.class, intent).setup();
        WebView page = findWebView(controller.get().getWindow().getDecorView());
        assertEquals(intent.getStringExtra("EXTRA_URL"), shadowOf(page).getLastLoadedUrl());

        // The bridge object is read back under the name "AGC" and called as the page would call
        // it.
        IGameCenterJS js = (IGameCenterJS) shadowOf(page).getJavascriptInterface("AGC");
        js.setData("best_score", "12");
        assertEquals("12", js.getData("best_score"));
        // The JSON argument is parsed, and the handler receives adUnitId "7".
        js.showAd("{\"adUnitId\":\"7\"}");
        assertEquals(1, ads.size());
        assertEquals("7", ads.get(0));
        // No pay channel is registered (no billing here), so the page hears that the purchase failed
        js.pay("{\"productId\":\"coins\",\"userId\":1,\"gameId\":\"g\",\"gameUserId\":\"u\",\"gameProductId\":\"p\"}");
        // The answer to the page is sent through the main looper, so it must run before the last
        // script is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String paid = shadowOf(page).getLastEvaluatedJavascript();
        // On failure the assertion message is the script itself, which shows what the page
        // actually got.
        assertTrue(paid, paid.startsWith("GC.payCallback(") && paid.contains("\"data\":\"30040\""));
        js.closeWebview();
        assertTrue(controller.get().isFinishing());
    }

    /** The banner registers the app's handler: a page's timed ad load comes back to the page through InitGameHelper. */
    @Test
    public void thePagesAdCallsReachInitGameHelper() throws Exception {
        WebView page = findWebView(Robolectric.buildActivity(GameWebActivity.class, tapTheBanner()).setup().get().getWindow().getDecorView());
        IGameCenterJS js = (IGameCenterJS) shadowOf(page).getJavascriptInterface("AGC");
        // Advancing the looper by two seconds lets the delayed work for the timeout of 1 run
        // before the page's last script is read.
        js.loadAd("{\"adUnitId\":\"7\",\"adType\":\"2\",\"timeout\":1}");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        String last = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(last, last.startsWith("GC.adCallback(") && last.contains("\"adUnitId\":\"7\""));
    }

    /** A pay request without a user id is answered with an error (30050). */
    @Test
    public void aPayRequestWithoutAUserIdIsAnsweredWithAnError() {
        Intent intent = new GameCenter.Builder().setEnv(GameCenter.envProd).setAppId("42").buildIntent(RuntimeEnvironment.getApplication());
        WebView page = findWebView(Robolectric.buildActivity(GameWebActivity.class, intent).setup().get().getWindow().getDecorView());
        IGameCenterJS js = (IGameCenterJS) shadowOf(page).getJavascriptInterface("AGC");
        // Unlike the pay call in thePageLoadsAndItsBridgeReachesTheApp, this JSON has no userId
        // field.
        js.pay("{\"productId\":\"coins\",\"gameId\":\"g\",\"gameUserId\":\"u\",\"gameProductId\":\"p\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String answer = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(answer, answer.startsWith("GC.payCallback(") && answer.contains("\"data\":\"30050\""));
    }

    /**
     * Depth-first search in child order: it returns the first WebView found, or null when there is
     * none. Callers use the result without a null check.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
