package app.ads.interstitial;

import android.content.Context;
import android.text.TextUtils;

import com.pelrivik.android.base.common.UserHelper;
import com.pelrivik.android.base.utils.SPHelper;
import com.pelrivik.android.base.utils.TimeUtil;

import app.storage.KeyValueStore;
import app.storage.NetworkUtil;

/**
 * User state and connectivity checks used across the screens.
 */
public class NetworkUtils {

    /**
     * Gives the preference store its context when the key-value store is not ready yet.
     */
    public static void init(Context context) {
        SPHelper.getInstance().init(context.getApplicationContext());
    }

    public static boolean isVip() {
        return UserHelper.isVip();
    }

    public static boolean isVipUser() {
        return UserHelper.isVip();
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserHelper.getUserId());
    }

    public static boolean isAvailable() {
        return NetworkUtil.isNetworkAvailable();
    }

    public static boolean isConnected() {
        return NetworkUtil.isConnected();
    }

    /**
     * True unless the date stored under the key (TimeUtil.nowDate) is today.
     */
    public static boolean shouldRunToday(String key) {
        return !TimeUtil.nowDate().equals(KeyValueStore.getInstance().getString(key, ""));
    }
}
