// Stand-in for the analytics SDK (outside service): an event with its params; report() is dropped.
package analytics.sdk.event;

import android.os.Bundle;

/**
 * Stand-in for the analytics SDK's event (an outside service): an event named with its id, given
 * its parameters; report() is accepted and dropped.
 */
public class TrackEvent {
    private final String name;
    private final int id;
    private Bundle params;

    public TrackEvent(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public TrackEvent withBundle(Bundle params, Object extra) {
        this.params = params;
        return this;
    }

    public void report() {
    }
}
