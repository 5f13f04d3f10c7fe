// Stand-in for ExoPlayer 2.x (not served at the versions tried): holds nothing.
package com.google.android.exoplayer2.database;

import android.content.Context;

/** Stand-in for ExoPlayer 2.x (not served by the registry here): only the members the ad views use; nothing is decoded or played. */
public final class ExoDatabaseProvider {
    public ExoDatabaseProvider(Context context) {
    }
}
