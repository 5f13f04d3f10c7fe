// Stand-in for the VUID SDK (outside service): nobody is signed in; openPage opens ActionActivity.
package vuid.core.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cloud.tmc.vuid.callback.PageCallback;
import com.cloud.tmc.vuid.callback.TokenCallback;

/**
 * Stand-in for the VUID SDK (device/user id sign-in, an outside service). Nobody is signed in:
 * there is no token or vuid, and a token refresh refreshes nothing. openPage opens the SDK's task
 * page (ActionActivity) on the given URL.
 */
public class VuidManager {
    public interface ExposureListener {
        void onExposure(String adId, String callback);
    }

    /** The SDK's single instance, as Java callers of the Kotlin object reach it. */
    public static final VuidManager INSTANCE = new VuidManager();
    public static TokenCallback tokenCallback;
    public static ExposureListener exposureListener;
    public static String channelType = "";
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getToken() {
        return null;
    }

    public static String getVuid() {
        return "";
    }

    public static void openPage(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setClassName(activity, "com.cloud.tmc.vuid.ui.activity.ActionActivity");
        intent.putExtra("web_url", url);
        activity.startActivity(intent);
    }

    public static void refreshToken(PageCallback callback) {
        if (callback != null) {
            callback.onResult(null, false);
        }
    }

    public static void setTokenCallback(TokenCallback callback) {
        tokenCallback = callback;
    }

    /** A landing page's exposure report: dropped (no one signed in). */
    public static void reportPageExposure(String url, String eventData) {
    }
}
