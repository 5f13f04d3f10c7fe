/*
 * Runs the analytics pipeline end to end against a local HTTP server. setUp clears the
 * process-wide agent's early, saved, pending and in-flight events, seeds a blacklist into the
 * preferences cache, and starts a server that records each body and answers 503. The first test
 * fires events and reads both the posted batch and the rows still in the database. The other two
 * tests check the blacklist on its own and the helper's batch size with a fake uploader.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.report.event.EventRecord;
import app.report.event.EventUploader;
import app.report.event.NotificationHelper;
import com.android.skyunion.statistics.UpEventBlacklistUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.utils.SPHelper;
import com.sun.net.httpserver.HttpServer;
import com.syvitia.libs.statistics.IGGAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Events fired through EventTracker land in the local event database and reach the backend in
 * batches; the server blacklist (cached config) keeps the events it names from being stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventTrackerUploadTest {
    /**
     * Blocks Blocked_Event as a whole and, for Menu_Click, only the Quit value, as the blacklist
     * test asserts.
     */
    private static final String BLACKLIST =
            "{\"version\":1,\"library\":{\"1\":{\"Blocked_Event\":[]},\"2\":{\"Menu_Click\":[\"Quit\"]}}}";

    private HttpServer server;
    /**
     * Thread-safe queue: the server's handler thread adds each body, and the test thread waits on
     * it with a timeout.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        com.cylerix.android.keepsafe.ui.notificationmanage.NotificationCleanerTest.holdApplication(RuntimeEnvironment.getApplication());
        BaseApp.getInstance().init(RuntimeEnvironment.getApplication());
        // The agent is one per process: drop events that earlier tests left waiting for its init.
        java.lang.reflect.Field early = IGGAgent.class.getDeclaredField("earlyEvents");
        early.setAccessible(true);
        ((List<?>) early.get(IGGAgent.getInstance())).clear();
        // ...and those already saved, and a blacklist load whose main-thread finish was dropped with its test.
        NotificationHelper events = IGGAgent.getInstance().events;
        if (events.cache != null) {
            events.cache.delete(events.cache.queryAll());
        }
        events.pendingEvents.clear();
        events.reportingEvents.clear();
        UpEventBlacklistUtil.getInstance().onLoadError(null);
        SPHelper.mmkvDisabled = true;
        SPHelper.getInstance().putStringMmkv("up_event_black_list", BLACKLIST);
        // Stamps the cached blacklist as updated just now.
        SPHelper.getInstance().putLongMmkv("update_black_list_time", System.currentTimeMillis());
        // Port 0 lets the system pick a free port, which is read back when building the agent's
        // base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(IGGAgent.EVENTS_PATH, exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                posts.add(out.toString(StandardCharsets.UTF_8.name()));
            }
            // Refused, so the batch stays in the database for the test to read.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        // Points the agent's uploads at the local server.
        IGGAgent.reportBaseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void firedEventsAreStoredAndPostedInOneBatch() throws Exception {
        // Seven events go in: Blocked_Event is dropped whole and the Quit value of Menu_Click is
        // dropped, which leaves five.
        EventTracker.onEvent("Home_Show");
        EventTracker.onEvent("Blocked_Event");
        EventTracker.onEvent("Menu_Click", "Quit");
        EventTracker.onEvent("Menu_Click", "Home");
        EventTracker.onEvent("Clean_Click");
        EventTracker.onEvent("Scan_Done");
        EventTracker.onEvent("Boost_Click");
        // Reports within a second of the last upload are posted to the main thread, 0-490 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Waits up to 10 s, because the body arrives on the server's thread after the main looper
        // has posted the upload.
        String body = posts.poll(10, TimeUnit.SECONDS);
        assertNotNull("no batch was posted", body);
        JsonArray batch = JsonParser.parseString(body).getAsJsonArray();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < batch.size(); i++) {
            names.add(batch.get(i).getAsJsonObject().get("event").getAsString());
        }
        assertEquals(5, names.size());
        assertTrue(names.toString(), names.containsAll(List.of("Home_Show", "Menu_Click", "Clean_Click", "Scan_Done", "Boost_Click")));
        assertFalse(names.contains("Blocked_Event"));
        // The kept Menu_Click carries its Home value as sub_behavior_id.
        assertTrue(body.contains("\"sub_behavior_id\":\"Home\""));
        assertFalse(body.contains("Quit"));

        List<String> stored = new ArrayList<>();
        // The 503 leaves the batch in the database, so the stored rows match the posted names one
        // for one.
        for (EventRecord record : IGGAgent.getInstance().events.cache.queryAll()) {
            stored.add(JsonParser.parseString(record.content).getAsJsonObject().get("event").getAsString());
        }
        assertTrue(stored.containsAll(names));
        assertEquals(5, stored.size());
    }

    @Test
    public void blacklistBlocksWholeEventsAndSingleProperties() {
        UpEventBlacklistUtil blacklist = UpEventBlacklistUtil.getInstance();
        assertTrue(blacklist.isBlacklisted("Blocked_Event"));
        assertTrue(blacklist.isBlacklistedPair("Blocked_Event", "Any"));
        assertTrue(blacklist.isBlacklistedPair("Menu_Click", "Quit"));
        assertFalse(blacklist.isBlacklistedPair("Menu_Click", "Home"));
        assertFalse(blacklist.isBlacklisted("Menu_Click"));
    }

    @Test
    public void uploadWaitsForAFullBatchAndSendsTheNextOneAfterSuccess() {
        List<List<String>> sent = new ArrayList<>();
        NotificationHelper helper = new NotificationHelper();
        // A batch of 3 makes the upload wait until three events are saved.
        helper.setMaxCount(3);
        helper.uploader = new EventUploader() {
            @Override
            public boolean isNetworkAvailable() {
                return true;
            }

            @Override
            public String upload(Collection<EventRecord> events, UploadCallback callback) {
                List<String> batch = new ArrayList<>();
                for (EventRecord record : events) {
                    batch.add(record.content);
                }
                sent.add(batch);
                return batch.toString();
            }
        };
        helper.saveEvent("a");
        helper.saveEvent("b");
        // Two events are below the batch size, so nothing is sent yet.
        assertEquals(0, sent.size());
        helper.saveEvent("c");
        helper.saveEvent("d");
        // By the fourth save, a, b and c have gone as one batch and d is waiting.
        assertEquals(List.of(List.of("a", "b", "c")), sent);

        // Success frees the uploader for the next batch; d is still waiting.
        helper.onUploadSuccess(null);
        helper.saveEvent("e");
        // Only d and e are waiting, short of 3, so no second upload yet.
        assertEquals(1, sent.size());
        helper.saveEvent("f");
        // f fills the second batch, which goes out in saving order.
        assertEquals(List.of("d", "e", "f"), sent.get(1));
    }
}
