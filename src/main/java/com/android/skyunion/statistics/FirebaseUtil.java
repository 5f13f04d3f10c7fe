/*
 * Sends Firebase Analytics events, using either a given context or the application context from
 * BaseApp. Each send catches and prints any exception, so analytics failures do not reach the
 * caller.
 */
package com.android.skyunion.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelrivik.android.base.BaseApp;

public class FirebaseUtil {

    @SuppressLint("MissingPermission")
    public static void logEvent(String eventName, String propertyKey, String propertyValue) {
        // Builds a one-entry Bundle and hands it to the Bundle overload.
        Bundle bundle = new Bundle();
        bundle.putString(propertyKey, propertyValue);
        logEvent(eventName, bundle);
    }

    @SuppressLint("MissingPermission")
    public static void logEvent(String eventName, Bundle bundle) {
        try {
            Context context = BaseApp.getInstance().getContext();
            // With no application context, the event is silently skipped.
            if (context == null) {
                return;
            }
            FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param ctx          Context
     * @param eventName    String
     */
    @SuppressLint("MissingPermission")
    public static void logEvent(Context ctx, String eventName) {
        try {
            // A null ctx falls back to the application context; if that is null too, nothing is
            // logged.
            if (ctx == null) {
                ctx = BaseApp.getInstance().getContext();
            }
            if (ctx == null) {
                return;
            }
            // The event is sent with no parameters.
            FirebaseAnalytics.getInstance(ctx).logEvent(eventName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
