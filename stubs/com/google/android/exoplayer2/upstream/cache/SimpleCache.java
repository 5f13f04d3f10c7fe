// Stand-in for ExoPlayer 2.x (not served at the versions tried): one file on disk per key.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.database.ExoDatabaseProvider;

import java.io.File;

/** Stand-in for ExoPlayer 2.x (not served by the registry here): only the members the ad views use; nothing is decoded or played. */
public final class SimpleCache {
    private final File dir;

    public SimpleCache(File dir, LeastRecentlyUsedCacheEvictor evictor, ExoDatabaseProvider databaseProvider) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** The file that holds the bytes cached under key. */
    File fileFor(String key) {
        return new File(dir, Integer.toHexString(key.hashCode()) + ".exo");
    }

    /** Whether bytes [position, position + length) of key are on disk. */
    public boolean isCached(String key, long position, long length) {
        File file = fileFor(key);
        return file.exists() && file.length() >= position + length;
    }
}
