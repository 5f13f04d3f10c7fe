/*
 * Both methods are abstract, so a concrete subclass must handle grant and denial.
 */
package lib.permission.runtime.core.callback;

import lib.permission.runtime.core.model.PermissionResult;

/** Answer to PermissionManager.request. */
public abstract class PermissionCallback {
    public abstract void onGranted(PermissionResult result);

    public abstract void onDenied(PermissionResult result);
}
