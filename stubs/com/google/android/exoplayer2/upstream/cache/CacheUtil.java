// Stand-in for ExoPlayer 2.x (not served at the versions tried): copies a resource into the cache.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

/** Stand-in for ExoPlayer 2.x (not served by the registry here): only the members the ad views use; nothing is decoded or played. */
public final class CacheUtil {

    public interface ProgressListener {
        void onProgress(long requestLength, long bytesCached, long newBytesCached);
    }

    public static final CacheKeyFactory DEFAULT_CACHE_KEY_FACTORY = dataSpec -> dataSpec.uri.toString();

    /** Copies the whole resource into the cache, reporting progress (length -1 when unknown). */
    public static void cache(DataSpec dataSpec, SimpleCache cache, CacheKeyFactory keyFactory, DataSource dataSource,
                             ProgressListener listener, AtomicBoolean isCanceled) throws IOException, InterruptedException {
        String key = keyFactory.buildCacheKey(dataSpec);
        long total = 0;
        try (InputStream in = dataSource.open(dataSpec); OutputStream out = new FileOutputStream(cache.fileFor(key))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (isCanceled != null && isCanceled.get()) {
                    throw new InterruptedException();
                }
                out.write(buffer, 0, read);
                total += read;
                if (listener != null) {
                    listener.onProgress(-1, total, read);
                }
            }
        }
    }
}
