package com.yanzhenjie.permission;

/**
 * Asked before a permission is requested again after the user has denied it once.
 */
public interface RationaleListener {

    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
