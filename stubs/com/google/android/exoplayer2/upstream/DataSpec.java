// Stand-in for ExoPlayer 2.x (not served at the versions tried): the URI to read.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/** Stand-in for ExoPlayer 2.x (not served by the registry here): only the members the ad views use; nothing is decoded or played. */
public final class DataSpec {
    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
