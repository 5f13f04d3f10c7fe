package com.facebook;

/**
 * Stand-in for the Facebook SDK's profile tracker (outside sign-in service): no profile ever
 * changes here, so onCurrentProfileChanged is never called.
 */
public abstract class ProfileTracker {
    private boolean tracking;

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }

    public boolean isTracking() {
        return tracking;
    }
}
