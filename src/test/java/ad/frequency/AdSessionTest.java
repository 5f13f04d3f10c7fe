/*
 * Drives AdSession by setting sessionId and sessionStartTime directly. It then reads, in order,
 * the events it queued through EventReporter.drainPending. As asserted, type 1 is queued at a
 * start and type 2 at an end, with the end carrying the id and duration. A rotation crossing
 * today's midnight is split into two sessions. A start before yesterday yields no events at all.
 */
package ad.frequency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import adsdk.mediation.core.base.event.EventReporter;
import com.google.gson.JsonObject;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

/** Session start/end events, and the split of a session at local midnight. */
public class AdSessionTest {

    @Before
    public void clearReports() {
        // Drains until empty, so events left by an earlier test cannot shift the indexes asserted
        // below.
        while (!EventReporter.drainPending().isEmpty()) { }
    }

    @Test
    public void startThenRotateOnSameDayReportsStartAndEnd() {
        AdSession session = new AdSession();
        session.startSession();
        String id = session.sessionId;
        // Moving the start 1000 ms back guarantees a reported duration of at least 1000.
        session.sessionStartTime -= 1000;
        session.rotateSession();

        List<JsonObject> events = EventReporter.drainPending();
        assertEquals(2, events.size());
        assertEquals(1, events.get(0).get("type").getAsInt());
        assertEquals(2, events.get(1).get("type").getAsInt());
        assertEquals(id, events.get(1).get("session_id").getAsString());
        assertTrue(events.get(1).get("session_duration").getAsLong() >= 1000);
        assertEquals("", session.sessionId);
        assertEquals(0L, session.sessionStartTime);
    }

    @Test
    public void sessionOverMidnightIsSplitIntoTwo() {
        AdSession session = new AdSession();
        long todayStart = session.dayStartMillis(System.currentTimeMillis());
        session.sessionId = "old";
        // One minute before today's start. The old session ends at yesterday's last millisecond,
        // so its duration is 60 000 − 1 = 59 999. A new session then starts and is ended in turn,
        // giving three events.
        session.sessionStartTime = todayStart - 60_000L;
        session.rotateSession();

        List<JsonObject> events = EventReporter.drainPending();
        assertEquals(3, events.size());
        assertEquals("old", events.get(0).get("session_id").getAsString());
        assertEquals(59_999L, events.get(0).get("session_duration").getAsLong());
        String newId = events.get(1).get("session_id").getAsString();
        assertNotEquals("old", newId);
        assertEquals(1, events.get(1).get("type").getAsInt());
        assertEquals(newId, events.get(2).get("session_id").getAsString());
        assertEquals(2, events.get(2).get("type").getAsInt());
    }

    @Test
    public void sessionFromTwoDaysBackSendsNothing() {
        AdSession session = new AdSession();
        session.sessionId = "stale";
        // 36 hours before today's start lies before yesterday's start, so nothing is reported, yet
        // the id is still cleared.
        session.sessionStartTime = session.dayStartMillis(System.currentTimeMillis()) - 36 * 3600_000L;
        session.rotateSession();

        assertTrue(EventReporter.drainPending().isEmpty());
        assertEquals("", session.sessionId);
    }
}
