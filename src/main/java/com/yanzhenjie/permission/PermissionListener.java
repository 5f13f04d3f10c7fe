package com.yanzhenjie.permission;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Result of a permission request, keyed by the request code the caller passed.
 */
public interface PermissionListener {

    void onSucceed(int requestCode, @NonNull List<String> grantPermissions);

    void onFailed(int requestCode, @NonNull List<String> deniedPermissions);
}
