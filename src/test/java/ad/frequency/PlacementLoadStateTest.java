/*
 * Feeds outcomes straight into PlacementLoadState and reads back getScore, isBad, isGood and the
 * flag. These cover the partly filled ring, wrap-around over the oldest slot, and clearing the
 * flag at 50.
 */
package ad.frequency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The four-slot ring of load outcomes behind the waterfall tier moves: 25 points per success. */
public class PlacementLoadStateTest {

    @Test
    public void scoreCountsSuccessesAmongLastFour() {
        PlacementLoadState state = new PlacementLoadState();
        // Two successes and a failure score 2 × 25 = 50, but isBad stays false until four outcomes
        // are held. The fourth, a success, brings 75, and isBad turns true.
        state.recordSuccess();
        state.recordSuccess();
        state.recordFailure();
        assertEquals(50, state.getScore());
        assertFalse("needs four outcomes", state.isBad());
        state.recordSuccess();
        assertEquals(75, state.getScore());
        assertTrue(state.isBad());
    }

    @Test
    public void fifthOutcomeOverwritesTheOldestSlot() {
        PlacementLoadState state = new PlacementLoadState();
        for (int i = 0; i < 4; i++) {
            state.recordSuccess();
        }
        assertEquals(100, state.getScore());
        // Each failure overwrites the oldest success: 100 → 75, and after four failures 0, where
        // isGood holds.
        state.recordFailure();
        assertEquals(75, state.getScore());
        state.recordFailure();
        state.recordFailure();
        state.recordFailure();
        assertEquals(0, state.getScore());
        assertTrue(state.isGood());
    }

    @Test
    public void reachingFiftyClearsTheFlag() {
        PlacementLoadState state = new PlacementLoadState();
        state.setFlagged(true);
        // One success scores 25 and the flag stays set. The second reaches 50 and clears it.
        state.recordSuccess();
        assertTrue(state.isFlagged());
        state.recordSuccess();
        assertFalse(state.isFlagged());
    }
}
