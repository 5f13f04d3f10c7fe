package com.cylerix.android.keepsafe.lock.data.model;

/**
 * Plain holder with public fields and no constructor; every field keeps its default until
 * assigned.
 */
public class PermissionModel {
    public boolean granted;
    public String name;
    public int type;
    public String description;
    public String iconUrl;

}
