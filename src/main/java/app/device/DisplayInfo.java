/*
 * Reports screen size and converts dp to pixels using the system resources' display metrics. The
 * extra conversion and height overloads ignore their Context or View argument and call the plain
 * versions.
 */
package app.device;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

public class DisplayInfo {
    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        final DisplayMetrics metrics = getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        final DisplayMetrics metrics = getDisplayMetrics();
        return metrics.heightPixels;
    }
    /**
     * dp转像素
     */
    public static int dpToPx(float val) {
        // The cast truncates: at density 1.5, 3 dp gives 4.5 and returns 4.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, val,
                getDisplayMetrics());
    }

    public static int dp2px(float val) {
        return dpToPx(val);
    }

    public static int dpToPxInt(float val) {
        return dpToPx(val);
    }

    public static int dip2px(Context context, float val) {
        return dpToPx(val);
    }

    public static int dp2px(View view, float val) {
        return dpToPx(val);
    }

    public static int dpToPx(View view, float val) {
        return dpToPx(val);
    }

    public static int getScreenHeight(Context context) {
        return getScreenHeight();
    }
}
