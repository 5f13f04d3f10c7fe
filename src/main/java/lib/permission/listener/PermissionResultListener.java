package lib.permission.listener;

import java.util.List;

/**
 * Receives the permissions granted after a runtime permission request.
 */
public interface PermissionResultListener {
    void onPermissionsGranted(int requestCode, List<String> grantPermissions);
}
