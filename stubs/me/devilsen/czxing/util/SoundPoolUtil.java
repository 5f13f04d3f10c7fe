// Stand-in for the czxing scanner library (not served): the scan beep plays nothing.
package me.devilsen.czxing.util;

import android.content.Context;

/** Stand-in for the czxing scanner library: the scan beep; this stand-in plays nothing. */
public class SoundPoolUtil {
    public void loadDefault(Context context) {
    }

    public void play() {
    }

    public void release() {
    }
}
