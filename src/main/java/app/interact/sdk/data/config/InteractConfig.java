package app.interact.sdk.data.config;

/**
 * Settings of the interact SDK.
 */
public class InteractConfig {
    /** Prints the SDK's log lines when true. */
    public static boolean logEnabled = false;
}
