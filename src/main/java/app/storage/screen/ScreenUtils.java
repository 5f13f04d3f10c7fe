/*
 * Finds the navigation bar height for an activity. It returns the framework's
 * navigation_bar_height dimension in pixels when a bar is judged present, and 0 otherwise. From
 * API 17, presence means the real display height differs from the usable height; on older
 * versions, it means there is no hardware menu key and no back key.
 */
package app.storage.screen;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

public class ScreenUtils {

    public static int getNavigationBarHeight(Activity activity) {
        if (hasNavigationBar(activity)) {
            Resources resources = activity.getResources();
            // The dimension is looked up by name in the android package. If the name is not found,
            // the id is 0 and getDimensionPixelSize throws Resources.NotFoundException.
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            return resources.getDimensionPixelSize(id);
        } else {
            return 0;
        }
    }

    public static boolean hasNavigationBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                Point realSize = new Point();
                display.getSize(size);
                display.getRealSize(realSize);
                // The real size includes system decorations and the usable size excludes them. For
                // example, a real height of 2340 against a usable height of 2214 reports a bar.
                return realSize.y != size.y;
            } catch (Exception ex) {
                ex.printStackTrace();
                // If the display cannot be queried, a bar is assumed to be present.
                return true;
            }
        } else {
            boolean menu = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // Without a hardware menu key or a back key, on-screen navigation keys are assumed.
            return !menu && !back;
        }
    }
}
