// Stand-in for ExoPlayer 2.x (not served at the versions tried): hands out the upstream source.
package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSource;

/** Stand-in for ExoPlayer 2.x (not served by the registry here): only the members the ad views use; nothing is decoded or played. */
public final class CacheDataSourceFactory implements DataSource.Factory {
    private final DataSource.Factory upstream;

    public CacheDataSourceFactory(SimpleCache cache, DataSource.Factory upstream) {
        this.upstream = upstream;
    }

    @Override
    public DataSource createDataSource() {
        return upstream.createDataSource();
    }
}
