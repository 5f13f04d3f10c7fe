/*
 * Records the package of whichever app last changed window state in the static currentPackageName,
 * where other code can read it. It also mirrors whether the accessibility service is connected
 * into the KeyValueStore flag flag_access_service_connected. Only TYPE_WINDOW_STATE_CHANGED events
 * count. Windows from the framework package android, the system UI shade, the package installer's
 * permission screens, input methods and dialogs are skipped, so they don't overwrite the recorded
 * package.
 */
package com.cylerix.android.keepsafe.lock.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.pelrivik.android.base.utils.L;
import com.pelrivik.android.base.utils.L;
import app.storage.KeyValueStore;

public class LockAccessibilityService extends AccessibilityService {
    /**
     * 当前包名
     */
    public static String currentPackageName;

    /**
     * 是否忽略此事件
     */
    private boolean shouldIgnoreEvent(String packageName, CharSequence className) {
        // With no class name, none of the patterns below can be tested, so the event is kept and
        // its package gets recorded.
        if (className == null) {
            return false;
        }
        // 响应系统下拉通知栏，通知栏对应的activity包含statusbar字符串
        if (("com.android.systemui").equals(packageName) && (TextUtils.indexOf(className, "statusbar") >= 0 || TextUtils.indexOf(className, "FrameLayout") >= 0)) {
            return true;
        }
        // Runtime permission prompts drawn by the package installer are skipped too; they are
        // matched by permission.ui in the class name.
        if (("com.google.android.packageinstaller").equals(packageName)
                && TextUtils.indexOf(className, "permission.ui") >= 0) {
            return true;
        }
        // 响应软键盘
        if (TextUtils.indexOf(className, "android.inputmethodservice") >= 0) {
            return true;
        }
        // 响应各种对话框
        if (TextUtils.indexOf(className, "android.app.Dialog") >= 0) {
            return true;
        }

        return false;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                CharSequence packageName = event.getPackageName();
                if (!TextUtils.isEmpty(packageName)) {
                    // Windows owned by the framework package itself are dropped before the
                    // class-name checks run.
                    if ("android".contentEquals(packageName)) {
                        return;
                    }
                    // 应当忽略此事件
                    if (shouldIgnoreEvent(packageName.toString(), event.getClassName())) {
                        return;
                    }
                    // currentPackageName is static, so the value persists across events and is
                    // visible to other classes. An empty or null package name leaves it unchanged.
                    if (!packageName.toString().equals(currentPackageName)) {
                        currentPackageName = packageName.toString();
                    }
                    L.log("service access pkgName >>> " + currentPackageName + "  className >>> " + event.getClassName());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the flag here pairs with setting it in onServiceConnected, so the stored value
        // follows the service's lifetime.
        KeyValueStore.getInstance().putBoolean("flag_access_service_connected", false);
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onInterrupt() {
        L.debug("LockAccessibilityService onInterrupt");
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        KeyValueStore.getInstance().putBoolean("flag_access_service_connected", true);
    }
}
