package app.config;

/**
 * Debug switch: off in release builds, so the shortened debug timings are not used.
 */
public class DebugConfig {

    public static boolean isDebug = false;

    public static boolean isDebug() {
        return isDebug;
    }
}
