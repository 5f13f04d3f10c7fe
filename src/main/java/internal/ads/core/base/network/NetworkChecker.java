package internal.ads.core.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.config.AppContext;

/**
 * Connectivity check of the ad SDK, on the SDK's application context.
 */
public final class NetworkChecker {

    private NetworkChecker() {
    }

    /** False without a context or without a connected network. */
    public static boolean isNetworkAvailable() {
        Context context = AppContext.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
