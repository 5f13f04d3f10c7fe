/*
 * Thin wrappers around the default greenrobot EventBus: registration is skipped when the
 * subscriber is already registered, and every posted event is logged.
 */
package com.cylerix.android.keepsafe.util;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {

    public static void register(Object subscriber) {
        // Only when isRegistered(subscriber) is false does this log success and register; otherwise nothing
        // is registered.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            Log.e("EventBusUtils", "register: 注册成功");
            EventBus.getDefault().register(subscriber);
        } else {
            // The already-registered case only logs a failure message.
            Log.e("EventBusUtils", "register: 注册失败");
        }
    }

    /**
     * Unlike register, this makes no isRegistered check first.
     */
    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object object) {
        // toString runs before post, so a null event throws here.
        Log.d("EventBusUtils", object.toString());
        EventBus.getDefault().post(object);
    }
}
