/*
 * Plain data holder with public mutable fields, an icon resource int and icon URL; it has no
 * methods.
 */
package com.cylerix.android.keepsafe.lock.data.model;

public class PermissionModel {
    public boolean granted;
    public String name;
    public String type;
    public String title;
    public boolean checked;
    public int icon;
    public String description;
    public String iconUrl;

}
