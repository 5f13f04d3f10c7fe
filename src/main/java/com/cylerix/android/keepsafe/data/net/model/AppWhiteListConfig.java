package com.cylerix.android.keepsafe.data.net.model;

import java.io.Serializable;
import java.util.List;

/**
 * Package white list. is_latest means the sent version is current; loacl_version is -1 on a first
 * run.
 */
public class AppWhiteListConfig implements Serializable {
    public long version;
    public boolean is_latest;
    public long loacl_version;
    public List<String> white_list;
}
