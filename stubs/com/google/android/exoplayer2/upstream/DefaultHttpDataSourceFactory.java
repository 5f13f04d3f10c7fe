// Stand-in for ExoPlayer 2.x (not served at the versions tried): reads a URL over HttpURLConnection.
package com.google.android.exoplayer2.upstream;

import java.net.HttpURLConnection;
import java.net.URL;

/** Stand-in for ExoPlayer 2.x (not served by the registry here): only the members the ad views use; nothing is decoded or played. */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultHttpDataSourceFactory(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return dataSpec -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(dataSpec.uri.toString()).openConnection();
            connection.setRequestProperty("User-Agent", userAgent);
            return connection.getInputStream();
        };
    }
}
