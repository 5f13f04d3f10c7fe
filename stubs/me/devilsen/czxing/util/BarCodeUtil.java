// Stand-in for the czxing scanner library (not served): dp to px.
package me.devilsen.czxing.util;

import android.content.Context;

/** Stand-in for the czxing scanner library: unit conversion. */
public class BarCodeUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
