package com.cylerix.android.keepsafe.data.net;

import android.util.ArrayMap;

import java.io.Serializable;
import java.util.List;

/**
 * App cache paths by package. is_latest means the sent version is current; loacl_version is -1 on a
 * first run.
 */
public class AppCacheTrashConfigModel implements Serializable {
    public long version;
    public boolean is_latest;
    public long loacl_version;
    public ArrayMap<String, ArrayMap<String, List<String>>> library;
}
