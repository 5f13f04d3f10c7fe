package com.cylerix.android.keepsafe.data.net.model;

import java.io.Serializable;

/**
 * Version check answer: is_lastest when the app is current, else the newest version, its notes and
 * how the update is offered (force_type, update_type; 0 means not at all).
 */
public class VersionModel implements Serializable {
    public boolean is_lastest;
    public String version;
    public String comment;
    public int force_type;
    public int update_type;
}
