package com.cloud.tmc.vuid.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.storage.screen.ScreenUtils;

/**
 * Status bar size, colour and icon mode.
 */
public class StatusBarUtil {

    public static int getStatusBarHeight() {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Context context) {
        return getStatusBarHeight();
    }

    public static int getNavigationBarHeight(Activity activity) {
        return ScreenUtils.getNavigationBarHeight(activity);
    }

    public static void setStatusBarColor(Window window, int color) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Dark background: light icons; light background: dark icons.
     */
    public static void setStatusBarMode(Activity activity, boolean darkBackground) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (darkBackground) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Sets the colour and the system UI flags; alpha is applied to the colour (0 keeps it as is).
     */
    public static void setStatusBar(Context context, Window window, int color, int alpha, int systemUiFlags) {
        int c = alpha <= 0 ? color : (color & 0x00FFFFFF) | (Math.min(alpha, 255) << 24);
        setStatusBarColor(window, c);
        window.getDecorView().setSystemUiVisibility(systemUiFlags);
    }

    /** A light status bar colour takes dark icons. */
    public static void setLightStatusBar(Activity activity, boolean isLightColor) {
        setStatusBarMode(activity, !isLightColor);
    }
}
