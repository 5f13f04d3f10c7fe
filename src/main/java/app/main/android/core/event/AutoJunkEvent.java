package app.main.android.core.event;

/**
 * Posted when automatic junk cleaning is switched on or off.
 */
public class AutoJunkEvent {

    private final boolean enabled;

    public AutoJunkEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
