// Stand-in for the XXPermissions library (com.github.getActivity:XXPermissions, not served by Maven
// Central): the permission names the app asks for.
package com.hjq.permissions;

public final class Permission {
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
