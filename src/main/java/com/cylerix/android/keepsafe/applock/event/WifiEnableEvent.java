package com.cylerix.android.keepsafe.applock.event;

/**
 * App lock bus event. Has no fields; only its type carries meaning to receivers.
 */
public class WifiEnableEvent {
}
