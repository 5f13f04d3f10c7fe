package com.cylerix.android.keepsafe.command;

/**
 * Asks the listening screens to reload their data.
 */
public class RefreshEvent {

    private final boolean refresh;

    public RefreshEvent() {
        this(true);
    }

    public RefreshEvent(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }
}
