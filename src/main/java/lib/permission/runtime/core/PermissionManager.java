/*
 * Checks and requests one runtime permission at a time, answering through PermissionCallback with
 * a PermissionResult. check reads the grant through the application context and the rationale flag
 * through the activity on top of ActivityStack. request uses that same activity to register a
 * one-shot launcher in its ActivityResultRegistry. openSettings sends the user to the system
 * details page of this app.
 */
package lib.permission.runtime.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.base.AppContextHolder;
import lib.base.core.app.ActivityStack;
import lib.permission.runtime.core.callback.PermissionCallback;
import lib.permission.runtime.core.model.PermissionResult;

/**
 * Runtime permissions: check one, request one through the current activity, open the app's
 * settings page.
 */
public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();
    /**
     * Suffix that gives each registered launcher a distinct registry key; it is only ever
     * incremented.
     */
    private int requests;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public PermissionResult check(String permission) {
        Context context = AppContextHolder.getInstance().getContext();
        boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        Activity activity = ActivityStack.getInstance().currentActivity();
        // With no activity on top, the rationale is reported as false.
        return new PermissionResult(permission, granted,
                activity != null && ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
    }

    /** Asks the system through the current activity; the callback gets the user's answer. */
    public void request(String permission, PermissionCallback callback) {
        Activity activity = ActivityStack.getInstance().currentActivity();
        // Already granted, or no ComponentActivity to host the prompt: the answer comes at once
        // from a fresh check, with no prompt. For example, a plain Activity on top and a missing
        // permission give onDenied immediately.
        if (check(permission).isGranted() || !(activity instanceof ComponentActivity)) {
            PermissionResult result = check(permission);
            if (result.isGranted()) callback.onGranted(result); else callback.onDenied(result);
            return;
        }
        // A one-element array lets the lambda reach the launcher that register is about to return.
        final ActivityResultLauncher<String>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "runtime_permission_" + (requests++), new ActivityResultContracts.RequestPermission(), granted -> {
                    // Launchers registered directly on the registry are not tied to a lifecycle,
                    // so each one removes itself once it has its answer.
                    launcher[0].unregister();
                    PermissionResult result = new PermissionResult(permission, granted,
                            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
                    if (granted) callback.onGranted(result); else callback.onDenied(result);
                });
        launcher[0].launch(permission);
    }

    public void openSettings() {
        Context context = AppContextHolder.getInstance().getContext();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // NEW_TASK is required because the application context is not an activity.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
