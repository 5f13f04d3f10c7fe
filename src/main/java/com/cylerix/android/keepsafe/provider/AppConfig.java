/*
 * Holds one shared static array of three fully qualified module application class names.
 */
package com.cylerix.android.keepsafe.provider;

public class AppConfig {

    /**
     * 模块
     */
    public static String[] appClassNames = new String[]{
            "com.cylerix.android.battery.BatteryApp", "com.cylerix.android.safebox.SafeboxApp",
            "com.cylerix.android.browser.BrowserApp"
    };
}
