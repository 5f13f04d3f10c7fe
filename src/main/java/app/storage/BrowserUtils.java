package app.storage;

import android.content.Context;

import com.android.skyunion.component.ComponentFactory;
import com.pelrivik.android.base.utils.CommonUtil;

/**
 * Opens a link in an outside browser, or hands over to the browser module.
 */
public class BrowserUtils {

    public static void openInBrowser(Context context, String url) {
        CommonUtil.openBrowser(context, url);
    }

    /**
     * Goes through the browser module registered with ComponentFactory.
     */
    public static void openBrowser(Context context) {
        ComponentFactory.getInstance().getBrowserProvider().openBrowser(context);
    }
}
