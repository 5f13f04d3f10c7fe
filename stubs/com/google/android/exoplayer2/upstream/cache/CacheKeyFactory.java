// Stand-in for ExoPlayer 2.x (not served at the versions tried): a cache key per DataSpec.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSpec;

/** Stand-in for ExoPlayer 2.x (not served by the registry here): only the members the ad views use; nothing is decoded or played. */
public interface CacheKeyFactory {
    String buildCacheKey(DataSpec dataSpec);
}
