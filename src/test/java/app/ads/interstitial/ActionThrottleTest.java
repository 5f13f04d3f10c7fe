/*
 * Checks that the shared throttle keeps a separate window for requests and for loads: the first
 * check of each is not throttled, a check 5 ms later is throttled, and after another 600 ms only
 * the 500 ms request window has ended while the 5 s load window still holds.
 */
package app.ads.interstitial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Request limits: each action has its own window (request 500 ms, load 5 s). */
public class ActionThrottleTest {

    @Test
    public void requestWindowEndsBeforeLoadWindow() throws Exception {
        ActionThrottle t = ActionThrottle.INSTANCE;
        assertFalse(t.isRequestThrottled());
        assertFalse(t.isLoadThrottled());
        Thread.sleep(5);
        assertTrue(t.isRequestThrottled());
        assertTrue(t.isLoadThrottled());
        Thread.sleep(600);
        assertFalse(t.isRequestThrottled());
        assertTrue(t.isLoadThrottled());
    }
}
