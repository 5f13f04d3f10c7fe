package app.data;

/**
 * Progress of a permission or VIP request: type 0 when the request starts (show loading), 1 when
 * it has finished (refresh and hide loading).
 */
public class PermissionResultEvent {

    private final int type;

    public PermissionResultEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
