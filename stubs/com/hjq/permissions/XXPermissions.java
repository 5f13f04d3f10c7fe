// Stand-in for the XXPermissions library (com.github.getActivity:XXPermissions, not served by Maven
// Central): asks for the listed permissions through the given Activity (the all-files access
// settings screen for MANAGE_EXTERNAL_STORAGE, the runtime permission dialog for the others) and
// reports the result when the Activity gets it back.
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {
    private static final int REQUEST_CODE = 1025;
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... names) {
        permissions.addAll(Arrays.asList(names));
        return this;
    }

    public void request(OnPermissionCallback callback) {
        if (missing(activity, permissions).isEmpty()) {
            callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = new ArrayList<>(permissions);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    static boolean isGranted(Context context, String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            }
            return isGranted(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    && isGranted(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static List<String> missing(Context context, List<String> names) {
        List<String> out = new ArrayList<>();
        for (String name : names) {
            if (!isGranted(context, name)) {
                out.add(name);
            }
        }
        return out;
    }

    /** Headless fragment that starts the request and receives its result for the callback. */
    public static final class RequestFragment extends Fragment {
        List<String> permissions;
        OnPermissionCallback callback;
        private boolean requested;

        @Override
        public void onResume() {
            super.onResume();
            if (requested || permissions == null) {
                return;
            }
            requested = true;
            List<String> runtime = new ArrayList<>(missing(getActivity(), permissions));
            // remove runs on every API level, so MANAGE_EXTERNAL_STORAGE never reaches
            // requestPermissions. From Android 11 on, only the settings screen opens, and the
            // other missing permissions are not asked in that pass and come back denied, whereas
            // XXPermissions itself asks for them too.
            if (runtime.remove(Permission.MANAGE_EXTERNAL_STORAGE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                if (permissions.contains(Permission.MANAGE_EXTERNAL_STORAGE)) {
                    runtime.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                    runtime.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                requestPermissions(runtime.toArray(new String[0]), REQUEST_CODE);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE) {
                finish();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] results) {
            if (requestCode == REQUEST_CODE) {
                finish();
            }
        }

        private void finish() {
            Activity activity = getActivity();
            if (activity == null || callback == null) {
                return;
            }
            List<String> denied = missing(activity, permissions);
            List<String> granted = new ArrayList<>(permissions);
            granted.removeAll(denied);
            OnPermissionCallback result = callback;
            callback = null;
            activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!granted.isEmpty()) {
                result.onGranted(granted, denied.isEmpty());
            }
            if (!denied.isEmpty()) {
                // doNotAskAgain becomes true when any denied runtime permission has no rationale
                // to show. A permission never asked, as in the settings-screen pass, also has
                // none, so it counts as never.
                boolean never = false;
                for (String name : denied) {
                    never |= !Permission.MANAGE_EXTERNAL_STORAGE.equals(name)
                            && !activity.shouldShowRequestPermissionRationale(name);
                }
                result.onDenied(denied, never);
            }
        }
    }
}
