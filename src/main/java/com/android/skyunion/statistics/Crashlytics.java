/*
 * Wraps Firebase Crashlytics: initializes Firebase once, tags reports with the user id, and spaces
 * out log lines and exceptions. Throttled calls compare the current time with lastReportTime,
 * which every immediate send updates. Within the window, the send is reposted through BaseApp with
 * a random delay, not dropped. All state is static.
 */
package com.android.skyunion.statistics;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelrivik.android.base.BaseApp;
import com.pelrivik.android.base.common.UserHelper;
import com.blankj.utilcode.util.ObjectUtils;

import java.util.Random;

public class Crashlytics {
    private static long lastReportTime;
    /**
     * Throttle window: a send is immediate only when more than this many milliseconds have passed
     * since the previous send.
     */
    private static long minReportIntervalMillis = 1000;
    private static boolean initialized;

    /**
     * 初始化 Firebase, 只执行一次
     * @param context context
     */
    public static void initFirebase(Context context) {
        // Once initialization has run, later calls are ignored.
        if (!initialized) {
            FirebaseApp.initializeApp(context);
            initialized = true;
        }
    }

    public static void reportUserId() {
        String userId = UserHelper.getUserId();
        // A null or empty id is not sent, so any id set earlier stays in place.
        if(ObjectUtils.isNotEmpty(userId)){
            FirebaseCrashlytics.getInstance().setUserId(userId);
        }
    }

    public static void logThrottled(int level, String tag, String message) {
        if (System.currentTimeMillis() - lastReportTime > minReportIntervalMillis) {
            logNow(level, tag, message);
        } else {
            // Example: a call 300 ms after the last send is reposted with a delay of 0 to 490 ms.
            // When it runs it sends unconditionally, because logNow does not re-check the window.
            BaseApp.postDelayed(() -> logNow(level, tag, message), randomDelayMillis());
        }
    }

    /**
     * 立即更新Crashlytics的 log, 没有间隔控制
     *
     * @param level   level
     * @param tag     tag
     * @param message message
     */
    static void logNow(int level, String tag, String message) {
        // Updating the timestamp here means every send, deferred or immediate, starts a new
        // window.
        lastReportTime = System.currentTimeMillis();
        FirebaseCrashlytics.getInstance().log(priorityToLabel(level) + "/" + tag + ": " + message);
    }

    public static void recordThrottled(Throwable t) {
        if (System.currentTimeMillis() - lastReportTime > minReportIntervalMillis) {
            recordException(t);
        } else {
            BaseApp.postDelayed(() -> recordException(t), randomDelayMillis());
        }
    }

    /**
     * Bypasses throttling and does not update lastReportTime.
     */
    public static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * 立即更新 Crashlytics 的异常, 没有间隔控制
     *
     * @param t Throwable
     */
    private static void recordException(Throwable t) {
        lastReportTime = System.currentTimeMillis();
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    /**
     * 随机的延迟时间, 用于延迟更新 Crashlytics 日志
     */
    private static long randomDelayMillis() {
        // nextInt(50) yields 0 to 49, and multiplying by 10 gives 0 to 490 ms in steps of 10.
        return new Random().nextInt(50) * 10;
    }

    /**
     * 取不同level的对应的名称
     */
    private static String priorityToLabel(int priority) {
        // Maps android.util.Log priorities to one-letter labels, and unknown values become "V".
        // Example: Log.WARN gives "W/tag: message" in logNow.
        switch (priority) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            case Log.ASSERT:
                return "A";
            default:
                return "V";
        }
    }
}
