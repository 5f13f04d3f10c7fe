// Stand-in for ExoPlayer 2.x (not served at the versions tried): opens a stream.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;
import java.io.InputStream;

/** Stand-in for ExoPlayer 2.x (not served by the registry here): only the members the ad views use; nothing is decoded or played. */
public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    InputStream open(DataSpec dataSpec) throws IOException;
}
