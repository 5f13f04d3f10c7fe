package common.util.display;

import app.device.DisplayInfo;

/**
 * dp to pixels as a float, for views that animate or draw with it. The int form is
 * app.toolkit.display.DimenUtil.
 */
public class DimenUtil {

    public static float dpToPx(float dp) {
        return dp * DisplayInfo.getDisplayMetrics().density;
    }
}
