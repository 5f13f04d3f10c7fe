package app.interact.common.debug;

import app.config.DebugConfig;

/** Debug builds only: turns on the debug switch (shortened debug timings). */
public class DebugTools {

    public static void init() {
        DebugConfig.isDebug = true;
    }
}
