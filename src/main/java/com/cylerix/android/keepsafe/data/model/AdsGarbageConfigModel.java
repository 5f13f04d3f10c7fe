package com.cylerix.android.keepsafe.data.model;

import android.util.ArrayMap;

import java.io.Serializable;
import java.util.List;

/**
 * Per-app ad junk rules. is_latest means the sent version is current; loacl_version is -1 on a
 * first run.
 */
public class AdsGarbageConfigModel implements Serializable {
    public long version;
    public boolean is_latest;
    public long loacl_version;
    public ArrayMap<String, ArrayMap<String, List<String>>> library;
}
