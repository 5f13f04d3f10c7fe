/*
 * Drives the browser module end to end under Robolectric against a local stub server. Setup
 * initializes the app context and key-value store and points the data layer at the stub, and
 * teardown stops the stub. The one test opens the main screen through the component factory and
 * checks its tiles and title contrast. It then loads a typed address and a search, taps a hot word
 * and a history word, adds a bookmark through the menu, and leaves through the exit screen,
 * checking the cache-clean broadcast. Two helpers move the main looper: idle advances its clock,
 * and waitFor polls a condition in real time.
 */
package com.cylerix.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.skyunion.component.ComponentFactory;
import com.cylerix.android.browser.bean.BookmarkList;
import com.cylerix.android.browser.bean.KeywordList;
import com.cylerix.android.browser.ui.BookmarkActivity;
import com.cylerix.android.browser.ui.BrowserClearActivity;
import com.cylerix.android.browser.ui.BrowserMainActivity;
import com.cylerix.android.browser.ui.BrowserTopListActivity;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.keepsafe.data.net.KtHttpHeaderInterceptor;
import com.cylerix.android.keepsafe.provider.CleanModuleProvider;
import com.cylerix.android.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.base.AppContextHolder;
import app.browser.dialog.MenuDialog;
import app.browser.util.BrowserHelper;
import app.browser.net.BrowserRepository;
import app.storage.KeyValueStore;

/** The browser opens from the module entry, loads its tiles, a typed URL or search, opens a hot or history word's search, keeps bookmarks, and exits through its exit screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserFlowTest {
    /**
     * A new server starts before each test and is stopped after it; its URL becomes
     * DataManager.baseUrl.
     */
    private StubServer stub;
    private Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        com.pelrivik.android.base.BaseApp.getInstance().init(app);
        AppContextHolder.getInstance().init(app);
        // The store is initialized before it gets its context; the test later reads "keyword" and
        // "bookmark" from it and writes "clean_cache_time" to it.
        KeyValueStore.initMmkv(app);
        KeyValueStore.getInstance().setContext(app);
        stub = StubServer.start();
        // This is set before any screen is built, so the browser's requests in this test go to the
        // stub.
        DataManager.baseUrl = stub.url();
    }

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void opensTypesSearchesAndBookmarks() throws InterruptedException {
        new BrowserApp().initModuleApp(app);
        // Clearing saved keywords makes the search typed below the only history entry, which the
        // index-0 checks rely on.
        BrowserHelper.INSTANCE.clearKeywords();
        // A plain activity acts as the host screen; the provider's start is only recorded by its
        // shadow, so the browser screen is built from that intent below.
        android.app.Activity home = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ComponentFactory.getInstance().getBrowserProvider().openBrowserWithInterceptor(home, new KtHttpHeaderInterceptor());
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(BrowserMainActivity.class.getName(), open.getComponent().getClassName());
        BrowserMainActivity main = Robolectric.buildActivity(BrowserMainActivity.class, open).setup().get();
        RecyclerView tiles = main.findViewById(R.id.recyclerview);
        // The tiles fill in later than setup, so this polls until all four are present.
        waitFor(() -> tiles.getAdapter().getItemCount() == 4);
        // Its title reads clearly on its near-white bar.
        View bar = main.findViewById(R.id.PageHelper);
        java.util.ArrayList<View> title = new java.util.ArrayList<>();
        bar.findViewsWithText(title, "Private browser", View.FIND_VIEWS_WITH_TEXT);
        // 4.5:1 is the WCAG AA minimum contrast for normal text; the title is the first view in
        // the bar with that text.
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(((TextView) title.get(0)).getCurrentTextColor(),
                ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor()) >= 4.5);

        BrowserTopListActivity top = Robolectric.buildActivity(BrowserTopListActivity.class).setup().get();
        EditText box = top.findViewById(R.id.edt_url);
        WebView web = top.findViewById(R.id.browser_webview);
        box.setText("example.com");
        box.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://www.example.com", shadowOf(web).getLastLoadedUrl());
        box.setText("cute cats");
        box.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://www.google.com/search?q=cute+cats", shadowOf(web).getLastLoadedUrl());
        // The typed search must be stored first in the keyword list.
        assertEquals("cute cats", KeyValueStore.getInstance().getObject("keyword", KeywordList.class).getList().get(0));
        // This polls until the repository reports one hot word, so the page built next can show
        // it.
        waitFor(() -> BrowserRepository.Companion.getInstance().fetchHotwords().blockingFirst().data.size() == 1);

        // Back on the search page, "1. cute cats" in the hot list and "cute cats" in the history each search it.
        BrowserTopListActivity hotPage = Robolectric.buildActivity(BrowserTopListActivity.class).setup().get();
        RecyclerView hot = hotPage.findViewById(R.id.recyclerview);
        // findViewHolderForAdapterPosition returns null until the row is laid out, so the count
        // alone is not enough to tap it.
        waitFor(() -> hot.getAdapter().getItemCount() == 1 && hot.findViewHolderForAdapterPosition(0) != null);
        View hotWord = hot.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("1. cute cats", ((TextView) hotWord.findViewById(R.id.tv_keyword)).getText().toString());
        Thread.sleep(600); // taps within 500 ms (wall clock) of the last one are dropped
        hotWord.performClick();
        assertEquals("https://www.google.com/search?q=cute+cats", shadowOf((WebView) hotPage.findViewById(R.id.browser_webview)).getLastLoadedUrl());
        BrowserTopListActivity historyPage = Robolectric.buildActivity(BrowserTopListActivity.class).setup().get();
        RecyclerView history = historyPage.findViewById(R.id.recyclerview_history);
        waitFor(() -> history.findViewHolderForAdapterPosition(0) != null);
        View historyWord = history.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("cute cats", ((TextView) historyWord.findViewById(R.id.tv_keyword)).getText().toString());
        Thread.sleep(600);
        historyWord.performClick();
        assertEquals("https://www.google.com/search?q=cute+cats", shadowOf((WebView) historyPage.findViewById(R.id.browser_webview)).getLastLoadedUrl());

        // Pending main-looper work on the first search page runs before its menu is tapped.
        idle(1000);
        Thread.sleep(600);
        top.findViewById(R.id.iv_menu).performClick();
        idle(1000);
        MenuDialog menu = null;
        // The menu is a fragment of the page, found by type; the last match is kept.
        for (Fragment f : top.getSupportFragmentManager().getFragments()) {
            if (f instanceof MenuDialog) menu = (MenuDialog) f;
        }
        assertNotNull(menu);
        Thread.sleep(600); // the menu ignores a tap within 500 ms (wall clock) of the last one
        menu.getView().findViewById(R.id.tv_add_bookmark).performClick();
        // Saving runs asynchronously, so this polls until a bookmark list exists in the store.
        waitFor(() -> KeyValueStore.getInstance().getObject("bookmark", BookmarkList.class) != null);

        BookmarkActivity marks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        RecyclerView list = marks.findViewById(R.id.recyclerview);
        // One add leaves exactly one bookmark in the list.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cancel Delete", ((TextView) marks.findViewById(R.id.tv_cancel)).getText() + " " + ((TextView) marks.findViewById(R.id.tv_del)).getText());

        // Leaving the browser opens the exit screen, which schedules the web cache clean at the
        // chosen time (here 30 s) and closes itself after its animation.
        ComponentFactory.getInstance().setCleanProvider(new CleanModuleProvider());
        KeyValueStore.getInstance().putIntMmkv("clean_cache_time", 1);
        main.onBackPressed();
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserClearActivity.class.getName(), exit.getComponent().getClassName());
        BrowserClearActivity clear = Robolectric.buildActivity(BrowserClearActivity.class, exit).setup().get();
        // The last entry in the shadow's broadcast list is the most recent broadcast the app sent.
        Intent clean = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("register_clean_web_cache", clean.getAction());
        assertEquals(30000L, clean.getLongExtra("clean_web_cache_time", 0));
        // Advancing the looper 3 s lets the exit screen's delayed finish run.
        idle(3000);
        assertTrue(clear.isFinishing());
    }

    /**
     * This moves the main looper's fake clock forward and runs every task that comes due, without
     * any real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Work on other threads posts its results in real time, so this alternates real sleeps with
     * looper idling. At most 100 rounds of 50 ms give about 5 s. A condition that is true at the
     * first check returns at once with no sleep.
     */
    private static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // On interrupt the loop stops early, and the final assertion decides the outcome.
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the condition is still false after the last round, the test fails here.
        assertTrue(done.getAsBoolean());
    }
}
