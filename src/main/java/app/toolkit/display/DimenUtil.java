package app.toolkit.display;

import android.content.res.Resources;
import android.util.TypedValue;

import app.device.DisplayInfo;

/**
 * Size conversions and screen sizes from the system display metrics, so no Context is needed.
 * getScreenWidth, getScreenHeight and dpToPx (truncated to int) come from DisplayInfo.
 */
public class DimenUtil extends DisplayInfo {

    public static float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics());
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dpToPixels(float dp) {
        return dpToPx(dp);
    }

    public static int screenWidth() {
        return getScreenWidth();
    }

    public static float sp(Resources resources, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.getDisplayMetrics());
    }

    /**
     * The status bar height in pixels, or 0 when the system does not define it.
     */
    public static int getStatusHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
