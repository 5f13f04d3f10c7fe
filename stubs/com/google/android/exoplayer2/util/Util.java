// Stand-in for ExoPlayer 2.x (not served at the versions tried): the user agent.
package com.google.android.exoplayer2.util;

import android.content.Context;

/** Stand-in for ExoPlayer 2.x (not served by the registry here): only the members the ad views use; nothing is decoded or played. */
public final class Util {
    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + android.os.Build.VERSION.RELEASE + ") ExoPlayerLib/2.11.8";
    }
}
