package com.syvitia.android.gamecenter.shortcut;

import android.content.Context;

/**
 * State of the launcher-shortcut permission that some vendor systems add below Android 10:
 * GRANTED (0), DENIED (-1), ASK (1), UNKNOWN (2). Stock Android has no such permission, so it is
 * UNKNOWN there, which callers count as granted.
 */
public class ShortcutPermission {
    public static final int GRANTED = 0;
    public static final int DENIED = -1;
    public static final int ASK = 1;
    public static final int UNKNOWN = 2;

    public static int check(Context context) {
        return UNKNOWN;
    }
}
