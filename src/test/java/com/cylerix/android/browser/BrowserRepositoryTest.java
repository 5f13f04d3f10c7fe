package com.cylerix.android.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cylerix.android.browser.net.model.BrowserGetHotwordsModel;
import com.cylerix.android.browser.net.model.BrowserNavigationsModel;
import com.cylerix.android.browser.net.model.BrowserSearchModel;
import com.cylerix.android.keepsafe.data.DataManager;
import com.cylerix.android.stubserver.StubServer;
import com.pelrivik.android.base.net.model.ResponseModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.base.AppContextHolder;
import app.browser.net.BrowserRepository;

/** J47: navigation tiles and hot words come from the stub server's browser endpoints. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowserRepositoryTest {
    private StubServer stub;

    @Before
    public void start() throws Exception {
        AppContextHolder.getInstance().init(RuntimeEnvironment.getApplication());
        stub = StubServer.start();
        DataManager.baseUrl = stub.url();
    }

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void navigationsAndHotwordsFollowTheSearches() {
        BrowserRepository repo = BrowserRepository.Companion.getInstance();
        BrowserNavigationsModel nav = repo.fetchNavigations().blockingFirst();
        assertTrue(nav.success);
        assertEquals("https://www.wikipedia.org", nav.data.get(0).url);

        assertTrue(repo.fetchHotwords().blockingFirst().data.isEmpty());
        repo.search(search("cats")).blockingFirst();
        repo.search(search("dogs")).blockingFirst();
        repo.search(search("dogs")).blockingFirst();
        BrowserGetHotwordsModel hot = repo.fetchHotwords().blockingFirst();
        assertEquals("dogs", hot.data.get(0).keyword);
        assertEquals("cats", hot.data.get(1).keyword);

        ResponseModel<Object> blank = repo.search(search(" ")).blockingFirst();
        assertFalse(blank.success);
    }

    private static BrowserSearchModel search(String words) {
        BrowserSearchModel model = new BrowserSearchModel();
        model.search_type = "Google";
        model.keyword = words;
        return model;
    }
}
