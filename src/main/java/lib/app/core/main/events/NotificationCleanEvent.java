package lib.app.core.main.events;

/**
 * Posted when notification cleaning or protection is switched off; type tells which screen sent
 * it (0 notification cleaning, 1 information protection).
 */
public class NotificationCleanEvent {

    private final int type;

    public NotificationCleanEvent() {
        this(0);
    }

    public NotificationCleanEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
