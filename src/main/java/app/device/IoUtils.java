package app.device;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers behind CommonUtils.
 */
public final class IoUtils {

    private IoUtils() {
    }

    /** Closes without throwing; null is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
