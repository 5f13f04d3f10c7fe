/*
 * Drives NotificationHelper with maxCount 3 and an uploader that records each batch's event
 * contents and returns without ever calling back. Because of that, the tests move batches along
 * themselves by passing reportingEvents to onUploadSuccess or onUploadError. pendingEvents holds
 * events not yet sent, and the network flag controls isNetworkAvailable.
 */
package app.report.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Report batching: events go up in batches of maxCount, one batch at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationHelperTest {
    /**
     * One entry per upload call, each holding that batch's contents in order.
     */
    private final List<List<String>> uploads = new ArrayList<>();
    private boolean network = true;
    private NotificationHelper helper;

    @Before
    public void setUp() {
        helper = new NotificationHelper();
        helper.setMaxCount(3);
        helper.uploader = new EventUploader() {
            @Override
            public boolean isNetworkAvailable() {
                return network;
            }

            @Override
            public String upload(Collection<EventRecord> events, UploadCallback callback) {
                List<String> batch = new ArrayList<>();
                for (EventRecord record : events) {
                    batch.add(record.content);
                }
                uploads.add(batch);
                return "sent";
            }
        };
    }

    private void save(String... events) {
        for (String event : events) {
            helper.saveEvent(event);
        }
    }

    @Test
    public void uploadsOnlyOnceAFullBatchIsPending() {
        save("a", "b");
        // Two of three events are below maxCount, so nothing is sent yet.
        assertTrue(uploads.isEmpty());
        save("c");
        assertEquals(1, uploads.size());
        assertEquals(List.of("a", "b", "c"), uploads.get(0));
        // A sent batch leaves pendingEvents completely.
        assertTrue(helper.pendingEvents.isEmpty());
    }

    @Test
    public void nextBatchWaitsForTheRunningOne() {
        save("a", "b", "c", "d", "e", "f");
        // Six events fill two batches, but only the first goes out while it is still reporting.
        assertEquals(1, uploads.size());
        // Reporting success on the running batch starts the next one, d to f.
        helper.onUploadSuccess(helper.reportingEvents);
        assertEquals(2, uploads.size());
        assertEquals(List.of("d", "e", "f"), uploads.get(1));
    }

    @Test
    public void failedBatchIsSentAgainFirst() {
        save("a", "b", "c");
        // The failed batch is kept. When x, y, z complete a new batch, a, b, c are resent first,
        // and the three new events stay pending.
        helper.onUploadError(helper.reportingEvents, new Exception());
        save("x", "y", "z");
        assertEquals(2, uploads.size());
        assertEquals(List.of("a", "b", "c"), uploads.get(1));
        assertEquals(3, helper.pendingEvents.size());
    }

    @Test
    public void nothingIsSentWithoutNetwork() {
        network = false;
        // Without network even a full batch stays queued, so all four events remain pending.
        save("a", "b", "c", "d");
        assertTrue(uploads.isEmpty());
        assertEquals(4, helper.pendingEvents.size());
    }
}
