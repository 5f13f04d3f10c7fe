/*
 * Holds a permission name and a permission text string, each with a getter and setter.
 */
package com.cylerix.android.keepsafe.lock.data.model;

import com.google.gson.annotations.SerializedName;
import com.pelrivik.android.base.net.model.BaseModel;

public class SkipModel extends BaseModel {
    /**
     * The annotation fixes the JSON key Gson uses, so renaming the Java field won't change which
     * key it reads or writes.
     */
    @SerializedName("permissionName")
    private String permissionName;
    @SerializedName("permissionText")
    private String permissionText;

    public String getPermissionName() {
        return permissionName;
    }

    public String getPermissionText() {
        return permissionText;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public void setPermissionText(String permissionText) {
        this.permissionText = permissionText;
    }
}
